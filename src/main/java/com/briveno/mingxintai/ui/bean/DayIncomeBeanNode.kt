/*
 * A mutable tree node for one income record, with children optionally given at construction; page
 * starts at 1 and hasFoot at false.
 */
package com.briveno.mingxintai.ui.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class DayIncomeBeanNode( override val childNode: MutableList<BaseNode>? = null ) : BaseNode() {
    var nick:String?= null
    var create_time:String? = null
    var name:String? = null
    var amount:Int = 0
    var product:String? = null
    var visitor_id:String? = null
    var page = 1
    var hasFoot = false
}
