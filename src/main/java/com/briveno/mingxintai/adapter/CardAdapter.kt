/*
 * Renders each VipInfoBean as a membership card row: the doctor's avatar and details, the
 * consultations the card includes, what remains, the validity window and the days left. Counts of
 * audio, video and offline consultations are joined into text lists that skip any zero count.
 */
package com.briveno.mingxintai.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.VipInfoBean
import com.briveno.mingxintai.util.DateUtils

class CardAdapter(layoutResId: Int = R.layout.card_item) :
    BaseQuickAdapter<VipInfoBean, BaseViewHolder>(layoutResId) {

    private var bitmapTransform: RequestOptions? = RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: VipInfoBean) {
        Glide.with(context)
            .load(item.doctor_image).apply(bitmapTransform!!)
            .into(helper.getView<ImageView>(R.id.img))
        helper.setText(
            R.id.create_time_tv,
            DateUtils.getDateStr(item.start.toLong() * 1000, "yyyy/MM/dd HH:mm")
        )
        helper.setText(R.id.doctor_name_tv, item.doctor_name)
        helper.setText(R.id.doctor_info_tv, "从业${item.doctor_work_age}年")
        helper.setText(R.id.card_type_title, item.card_name+" 包含：")
        // Each count above zero adds a part, with a full-width comma placed only before later
        // parts. For example, phone 2, video 0 and underline 1 give "2次音频咨询，1次线下咨询", and all zeros
        // leave an empty string.
        var cardType = ""
        var remainder = ""
        if (item.phone > 0) {
            cardType = "${item.phone}次音频咨询"
        }
        if (item.video > 0) {
            cardType += if (!cardType.isNullOrEmpty()) {
                "，${item.video}次视频咨询"
            } else {
                "${item.video}次视频咨询"
            }
        }
        if (item.underline > 0) {
            cardType += if (!cardType.isNullOrEmpty()) {
                "，${item.underline}次线下咨询"
            } else {
                "${item.underline}次线下咨询"
            }
        }
        // The remaining counts in the res_ fields are joined by the same rule.
        if (item.res_phone > 0) {
            remainder = "${item.res_phone}次音频咨询"
        }
        if (item.res_video > 0) {
            remainder += if (!remainder.isNullOrEmpty()) {
                "，${item.res_video}次视频咨询"
            } else {
                "${item.res_video}次视频咨询"
            }
        }
        if (item.res_underline > 0) {
            remainder += if (!remainder.isNullOrEmpty()) {
                "，${item.res_underline}次线下咨询"
            } else {
                "${item.res_underline}次线下咨询"
            }
        }
        helper.setText(R.id.card_type_info, cardType)
        helper.setText(R.id.card_remainder_times_info, remainder)
        // Validity shows the start and expiration, both converted from seconds to milliseconds, as
        // one dash-separated range.
        helper.setText(
            R.id.card_validity_time_info, DateUtils.getDateStr(
                item.start.toLong() * 1000,
                "yyyy/MM/dd HH:mm"
            ) + "-" + DateUtils.getDateStr(
                item.expiration.toLong() * 1000,
                "yyyy/MM/dd HH:mm"
            )
        )
        // Whole days come from integer division of the seconds until expiration, truncated toward
        // zero. For example, 90,000 s left gives 1, and 3,600 s past gives 0, which still shows
        // 0天. Only a gap of a full day or more in the past gives a negative value and the expired
        // text.
        val day = (item.expiration.toLong() - System.currentTimeMillis() / 1000) / (24 * 60 * 60)
        if (day < 0) {
            helper.setText(R.id.card_remainder_day_info, "已过期")
        } else {
            helper.setText(R.id.card_remainder_day_info, "${day}天")
        }
    }
}
