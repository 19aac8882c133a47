package com.briveno.mingxintai.model.bean

/**
 * 请求日程
 * doctor_id    string    医生 ID
dates    Array.<string>    查询的日期数组
 */
data class DoctorSchedulesRequest(
    val doctor_id: String,
    val dates: ArrayList<String>
)
