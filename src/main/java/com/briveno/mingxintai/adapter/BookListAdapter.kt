/*
 * Renders each VisitorBookInfoBean as an appointment row: doctor avatar, name and years in
 * practice, a status label, the consultation mode and the start time. Status decides which action
 * buttons appear, and the cancel button also depends on how far away the start time is. Taps on
 * those buttons and on the mode icon go to the adapter's child-click listener, and LoadMoreModule
 * adds the adapter library's paging support.
 */
package com.briveno.mingxintai.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.VisitorBookInfoBean
import com.briveno.mingxintai.util.DateUtils

class BookListAdapter(layoutResId: Int = R.layout.appointment_item) :
    BaseQuickAdapter<VisitorBookInfoBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    /**
     * One circle-crop option set is built per adapter and reused for every avatar load.
     */
    private var bitmapTransform: RequestOptions? = RequestOptions.bitmapTransform(CircleCrop())
    init {
        addChildClickViewIds(
            R.id.appoint_again_tv,
            R.id.doctor_share_tv,
            R.id.appoint_evalute_tv,
            R.id.appoint_cancle_tv,
            R.id.appoint_way_img
        )
    }

    override fun convert(helper: BaseViewHolder, item: VisitorBookInfoBean) {
        helper.setText(R.id.doctor_name_tv, item.doctor_name)
        helper.setText(R.id.doctor_info_tv, "从业${item.doctor_work_age}年")
        Glide.with(context)
            .load(item.doctor_header)
            .apply(bitmapTransform!!)
            .into(helper.getView<ImageView>(R.id.img))
        // status 1 is not started, 2 in progress, 3 ended and 4 cancelled. setGone removes a view
        // from the layout, while setVisible(false) only hides it and keeps its space; other status
        // values set none of these views.
        when (item.status) {
            1 -> {//未开始
                helper.setText(R.id.status_tv, "未开始")
                helper.setGone(R.id.appoint_again_tv, true)
                helper.setGone(R.id.doctor_share_tv, true)
                helper.setGone(R.id.appoint_evalute_tv, true)
                // start is in seconds, so it is compared with the current time in seconds, and
                // cancelling is offered only when more than 86,400 s (24 h) remain. For example, a
                // start 100,000 s ahead shows the button, and one 80,000 s ahead hides it.
                if (item.start.toLong() - System.currentTimeMillis() / 1000 > 24 * 60 * 60) {
                    helper.setVisible(R.id.appoint_cancle_tv, true)
                } else {
                    helper.setVisible(R.id.appoint_cancle_tv, false)
                }
            }
            2 -> {//咨询中
                helper.setText(R.id.status_tv, "进行中")
                helper.setGone(R.id.appoint_again_tv, true)
                helper.setGone(R.id.doctor_share_tv, true)
                helper.setGone(R.id.appoint_evalute_tv, true)
                helper.setGone(R.id.appoint_cancle_tv, true)
            }
            3 -> {//已结束
                helper.setText(R.id.status_tv, "已结束")
                helper.setVisible(R.id.appoint_again_tv, true)
                helper.setGone(R.id.doctor_share_tv, true)
                helper.setVisible(R.id.appoint_evalute_tv, true)
                helper.setGone(R.id.appoint_cancle_tv, true)
            }
            4 -> {//已取消
                helper.setText(R.id.status_tv, "已取消")
                helper.setVisible(R.id.appoint_again_tv, true)
                helper.setGone(R.id.doctor_share_tv, true)
                helper.setGone(R.id.appoint_evalute_tv, true)
                helper.setGone(R.id.appoint_cancle_tv, true)
            }
        }
        // model 1 is audio, 2 video and 3 offline; offline rows hide the mode icon, which
        // otherwise shows a phone or video background.
        when (item.model) {
            1 -> {//音频咨询
                helper.setText(R.id.appointment_way_tv, "咨询方式：音频咨询")
                helper.setBackgroundResource(R.id.appoint_way_img, R.mipmap.icon_phone)
                helper.setVisible(R.id.appoint_way_img, true)
            }
            2 -> {//视频咨询
                helper.setText(R.id.appointment_way_tv, "咨询方式：视频咨询")
                helper.setBackgroundResource(R.id.appoint_way_img, R.mipmap.icon_video)
                helper.setVisible(R.id.appoint_way_img, true)
            }
            3 -> {
                helper.setText(R.id.appointment_way_tv, "咨询方式：线下咨询")
                helper.setVisible(R.id.appoint_way_img, false)
            }
        }
        // The start seconds are multiplied by 1000 to get milliseconds, then formatted as
        // year.month.day hour:minute.
        helper.setText(
            R.id.appointment_time_tv,
            "咨询时间：" + DateUtils.getDateStr(item.start.toLong() * 1000, "yyyy.MM.dd HH:mm")
        )
    }
}
