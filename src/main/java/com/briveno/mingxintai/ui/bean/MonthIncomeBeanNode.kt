/*
 * A month row in an expandable income list, with the days list as its children.
 */
package com.briveno.mingxintai.ui.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * 月收入（可展开，子节点为当月的日收入 days）
 */
class MonthIncomeBeanNode : BaseExpandNode() {
    var month: Int = 0
    var amount: Int = 0
    var days: MutableList<BaseNode>? = null
    /**
     * Returns days itself, so a null days leaves the node with no children to expand.
     */
    override val childNode: MutableList<BaseNode>?
        get() = days
}
