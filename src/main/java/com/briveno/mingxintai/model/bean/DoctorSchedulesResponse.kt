package com.briveno.mingxintai.model.bean

/**
 * 医生日程
 * doctor_id    string    医生id
schedules    Array    日程数组
add_no_schedules    Array    未加号日程数组
 *
 */
data class DoctorSchedulesResponse(
    val doctor_id: String,
    val schedules: ArrayList<DoctorSchedule>,
    val add_no_schedules: ArrayList<DoctorAddSchedule>
)
