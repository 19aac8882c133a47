package com.briveno.mingxintai.model.bean

/**
 * 患者订单实体类
 *
 */
data class PatientOrder(
    val id: Int,
    val name: String,
    val openid: String,
    val head_img_url: String,
    val order_doct_name: String,
    val order_doct_id: Int,
    val order_type: Int,
    val order_date: String,
    val order_fulltime: String,
    val order_status: Int,
    val create_time: String,
    val order_type_name: String,
    val vip_status: Int,
    val consult_start_time: Long,
    val consult_end_time: Long,
    val unionid: String
)
