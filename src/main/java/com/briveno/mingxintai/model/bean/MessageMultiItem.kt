/*
 * Tags a list entry with an itemType for a multi-type adapter; the two constants name possible
 * values.
 */
package com.briveno.mingxintai.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

open class MessageMultiItem(override val itemType: Int) : MultiItemEntity{
    companion object {
        val APPOINTMENT_MSG = 1   //预约消息
        val CONSULT_MSG = 2   //问诊详情消息
    }
}
