/*
 * A tree node with optional children that stores a page number and a father node, both unset by
 * default.
 */
package com.briveno.mingxintai.ui.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class FootBeanNode( override val childNode: MutableList<BaseNode>? = null ) : BaseNode() {
    var page = 0
    var father:BaseNode? = null
}
