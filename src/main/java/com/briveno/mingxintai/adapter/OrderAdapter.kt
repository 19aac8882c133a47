/*
 * Binds order records to list rows and supports load-more paging through LoadMoreModule. Each row
 * shows the id, price, creation date, doctor and product. A status branch then decides whether the
 * refund view or the status text is visible. Taps on the refund and delete views go to the
 * adapter's child click listener.
 */
package com.briveno.mingxintai.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.OrderInfoBean
import com.briveno.mingxintai.util.DateUtils

class OrderAdapter(layoutResId: Int = R.layout.order_item) :
    BaseQuickAdapter<OrderInfoBean, BaseViewHolder>(layoutResId, null), LoadMoreModule {

    init {
        // Registering these ids routes taps on those views to the child click listener rather than
        // the row click.
        addChildClickViewIds(R.id.order_refund_tv, R.id.delete_img)
    }

    override fun convert(helper: BaseViewHolder, item: OrderInfoBean) {
        helper.setText(R.id.order_number_tv, item.id)
        helper.setText(R.id.price_tv, "\uffe5${item.amount.toFloat() / 100}")
        helper.setText(
            R.id.order_create_time_tv,
            DateUtils.getDateStr(item.create.toLong() * 1000, "yyyyMMdd")
        )
        helper.setText(R.id.order_doctor_tv, item.doctor_name)
        helper.setText(R.id.order_way_tv, item.product_name)
        // Each status from 0 to 3 shows exactly one of the refund view and the status text. Any
        // other status leaves both views as they are.
        when (item.status) {
            0 -> {
                helper.setGone(R.id.order_refund_tv, true)
                helper.setVisible(R.id.order_status_tv, true)
                helper.setText(R.id.order_status_tv, "待支付")
            }
            1 -> {
                // Paid orders of product type 4 or 5 show a finished status instead of the refund
                // option.
                if (item.product_type == 4 || item.product_type == 5) {
                    helper.setGone(R.id.order_refund_tv, true)
                    helper.setVisible(R.id.order_status_tv, true)
                    helper.setText(R.id.order_status_tv, "已完成")
                } else {
                    helper.setVisible(R.id.order_refund_tv, true)
                    helper.setGone(R.id.order_status_tv, true)
                }
            }
            2 -> {
                helper.setGone(R.id.order_refund_tv, true)
                helper.setVisible(R.id.order_status_tv, true)
                helper.setText(R.id.order_status_tv, "已取消")
            }
            3 -> {
                helper.setGone(R.id.order_refund_tv, true)
                helper.setVisible(R.id.order_status_tv, true)
                helper.setText(R.id.order_status_tv, "已退款")
            }

        }
    }

}
