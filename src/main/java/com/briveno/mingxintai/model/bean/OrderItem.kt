package com.briveno.mingxintai.model.bean

/**
 * 订单项实体类
 *
 */
data class OrderItem(
    val order_id: Int,
    val order_doctor_name: String,
    val order_doctor_id: Int,
    val order_doctor_headerimg: String,
    val order_doctor_title: String,
    val order_doctor_good_at: String,
    val order_type: Int,
    val order_type_name: String,
    val order_status: Int,
    val order_doctor_unionid: String,
    val consult_start_time: Long,
    val consult_end_time: Long
)
