/*
 * Binds OrderItem rows to one layout, item_orderinfo by default, showing the doctor's avatar,
 * specialty, name, title and consult window, plus a call button. Taps on the button reach the host
 * through the child-click listener registered in init. Two fields pick the button's look:
 * order_status 2 gives gray text, background and icon, while any other status gives blue.
 * order_type 1 selects the voice label and icon, and any other value selects video.
 */
package com.briveno.mingxintai.adapter

import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.OrderItem
import com.briveno.mingxintai.util.DateUtils

class OrderInfoAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_orderinfo) : BaseQuickAdapter<OrderItem, BaseViewHolder>(layoutResId) {

    private var bitmapTransform: RequestOptions? = RequestOptions.bitmapTransform(CircleCrop())

    init {
        addChildClickViewIds(R.id.tvCall)
    }

    override fun convert(helper: BaseViewHolder, item: OrderItem) {
        // The shared circle-crop options make each avatar load as a circular image.
        Glide.with(context).load(item.order_doctor_headerimg).apply(bitmapTransform!!).into(helper.getView(R.id.ivUserImage))
        helper.setText(R.id.tvDoctorIntro,item.order_doctor_good_at)
        helper.setText(R.id.tvDoctorName,item.order_doctor_name)
        // Any <br/> markup in the title becomes a space, so "A<br/>B" is shown as "A B" on one
        // line.
        helper.setText(R.id.tvDoctorTitle,item.order_doctor_title.replace("<br/>"," "))
        // The start time shows month, day and time and the end only its time, for example "03.15
        // 14:00 - 14:30" after the label.
        helper.setText(R.id.tvDate,"日期 ："+ DateUtils.getSecondDateStr(item.consult_start_time,"MM.dd HH:mm") + " - " + DateUtils.getSecondDateStr(item.consult_end_time,"HH:mm"))
        var textCall = helper.getView<TextView>(R.id.tvCall)
        // Status 2 greys out the whole button; every other status is drawn in the active blue
        // style.
        if (item.order_status == 2){
            textCall.setTextColor(context.resources.getColor(R.color.colorGrayText))
            textCall.background = context.getDrawable(R.drawable.call_bg_gray)
            if (item.order_type == 1){
                textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_call_gray,0,0,0)
                textCall.compoundDrawablePadding = 11
                textCall.text = "语音咨询"
            }else{
                textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_call_gray,0,0,0)
                textCall.compoundDrawablePadding = 11
                textCall.text = "视频咨询"
            }
        }else{
            // Each branch sets colour, background, icon, padding and text, so nothing carries over
            // from a recycled row.
            textCall.setTextColor(context.resources.getColor(R.color.colorBlueText))
            textCall.background = context.getDrawable(R.drawable.call_bg)
            if (item.order_type == 1){
                textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_call,0,0,0)
                textCall.compoundDrawablePadding = 11
                textCall.text = "语音咨询"
            }else{
                textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_call,0,0,0)
                textCall.compoundDrawablePadding = 11
                textCall.text = "视频咨询"
            }
        }
    }
}
