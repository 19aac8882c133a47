/*
 * Pairs a date with its number of appointment slots.
 */
package com.briveno.mingxintai.model.bean

data class DoctorAddSchedule(
    val date : String,//日期
    val number : Int// 号源
)
