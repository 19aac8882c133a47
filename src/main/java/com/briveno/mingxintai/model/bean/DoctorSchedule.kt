package com.briveno.mingxintai.model.bean

/**
 * 医生日程
 */
data class DoctorSchedule(
    val id: String,
    val start: String,
    val end: String,
    val mode: Int,
    val date: String,
    val used: Boolean
)
