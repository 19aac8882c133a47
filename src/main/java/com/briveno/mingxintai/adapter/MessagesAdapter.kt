/*
 * Renders a mixed message list, choosing a layout for each item by its view type. The init block
 * registers two type-to-layout pairs. convert then casts each item to the wrapper class for its
 * type and fills that layout's views. An item's reported type must match its concrete class, or
 * the cast in convert throws.
 */
package com.briveno.mingxintai.adapter

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.AppointmentInfoWrapper
import com.briveno.mingxintai.model.bean.ConsultMsgInfoWrapper
import com.briveno.mingxintai.model.bean.MessageMultiItem

class MessagesAdapter(data: MutableList<MessageMultiItem>?) :
    BaseMultiItemQuickAdapter<MessageMultiItem, BaseViewHolder>(data) {

    private var bitmapTransform = RequestOptions.bitmapTransform(CircleCrop())

    /**
     * Each item type maps to its own layout, and convert handles only these two types.
     */
    init {
        addItemType(MessageMultiItem.APPOINTMENT_MSG, R.layout.item_msg_appointment)
        addItemType(MessageMultiItem.CONSULT_MSG, R.layout.item_msg_consult)
    }

    override fun convert(helper: BaseViewHolder, item: MessageMultiItem) {
        when (helper.itemViewType) {
            MessageMultiItem.APPOINTMENT_MSG -> {
                // The cast holds only if items reporting APPOINTMENT_MSG are
                // AppointmentInfoWrapper instances; otherwise it throws ClassCastException.
                val info = item as AppointmentInfoWrapper
                // Type 0 picks the first label, and every other value, including unknown codes,
                // picks the second.
                helper.setText(
                    R.id.type_tv,
                    if (info.type == 0) "预约成功" else "加号成功"
                )
                // When doctorInfo is null, null is passed as the text.
                helper.setText(R.id.doctor_name_tv, info.doctorInfo?.name)
                helper.setText(
                    R.id.consult_type_tv, when (info.consultType) {
                        0 -> "音频咨询"
                        1 -> "视频咨询"
                        2 -> "临时视频咨询"
                        3 -> "临时音频咨询"
                        else -> "音频咨询"
                    }
                )
                helper.setText(R.id.consult_time_tv, info.appointmentTime)
            }
            MessageMultiItem.CONSULT_MSG -> {
                val info = item as ConsultMsgInfoWrapper
                helper.setText(R.id.doctor_name_tv, info.consultName)
                helper.setText(R.id.consult_content, info.getlastMsg())
            }
        }
    }
}
