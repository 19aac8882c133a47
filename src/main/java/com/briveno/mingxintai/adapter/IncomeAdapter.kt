/*
 * Builds a two-level income list of month nodes that expand to show day entries. getItemType maps
 * each node class to a view type, and the providers registered in init render type 1 for months
 * and type 2 for days. The month row turns its arrow to show expansion. A day row can show a
 * footer text whose clicks reach the child-click listener.
 */
package com.briveno.mingxintai.adapter

import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.ui.bean.DayIncomeBeanNode
import com.briveno.mingxintai.ui.bean.FootBeanNode
import com.briveno.mingxintai.ui.bean.MonthIncomeBeanNode
import com.briveno.mingxintai.util.DateUtils

/**
 * 收入列表适配器（按月分组，展开显示每日收入）
 */
class IncomeAdapter : BaseNodeAdapter() {


    init {
        addNodeProvider(MonthProvider())
        addNodeProvider(DayProvider())
        addChildClickViewIds(R.id.foot_tv)
    }


    /**
     * The numbers returned here must equal each provider's itemViewType; any unrecognised node
     * class gives -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return if (node is MonthIncomeBeanNode) {
            1
        } else if (node is DayIncomeBeanNode) {
            2
        } else if (node is FootBeanNode) {
            3
        } else {
            -1
        }
    }


    class MonthProvider(override val itemViewType: Int = 1, override val layoutId: Int = R.layout.item_doctor_income_month) : BaseNodeProvider() {

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as MonthIncomeBeanNode
            helper.setText(R.id.month_tv,"${entity.month}月")
                .setText(R.id.month_income_tv,"收入：${entity.amount.toFloat()/100}")
            // The arrow turns to 90 degrees over 500 ms only when the month is expanded and has at
            // least one day; otherwise it returns to 0. days must be non-null when expanded, or
            // the !! throws.
            if (entity.isExpanded) {
                if (entity.days!!.size>0) {
                    ViewCompat.animate(helper.getView(R.id.more_indicate))
                        .setDuration(500)
                        .setInterpolator(DecelerateInterpolator())
                        .rotation(90f)
                        .start()
                }else{
                    ViewCompat.animate(helper.getView(R.id.more_indicate))
                        .setDuration(500)
                        .setInterpolator(DecelerateInterpolator())
                        .rotation(0f)
                        .start()
                }
            }else{
                ViewCompat.animate(helper.getView(R.id.more_indicate))
                    .setDuration(500)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(0f)
                    .start()
            }
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            super.onClick(helper, view, data, position)

        }
    }

    class DayProvider(override val itemViewType: Int = 2, override val layoutId: Int = R.layout.item_doctor_income_day) :
        BaseNodeProvider() {

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as DayIncomeBeanNode

            // create_time must be non-null and numeric, because !! and toLong() throw otherwise;
            // DateUtils formats it with the month-day pattern.
            helper.setText(R.id.create_time_tv, DateUtils.getSecondDateStr(entity.create_time!!.toLong(),"MM月dd日"))
                .setText(R.id.user_name_tv, entity.name)
                .setText(R.id.product_tv, entity.product)
                .setText(R.id.day_income_tv, "+${entity.amount.toFloat()/100}")

            // setGone(..., true) hides the footer, so only entries with hasFoot show foot_tv.
            if (entity.hasFoot) {
                helper.setGone(R.id.foot_tv, false)
            } else {
                helper.setGone(R.id.foot_tv, true)
            }
        }

    }

}
