package com.briveno.mingxintai.model.bean

import java.util.ArrayList

/**
 * 医生信息
 */
data class DoctorInfoBean(
    val id: String,
    val name: String,
    val image: String,
    val gender: Int,
    val phone: String,
    val birthday: String,
    val title: String,
    val direction: String,
    val domain: String,
    val brief: String,
    val address: String,
    val work_start: String,
    val work_age: String,
    val times: Int,
    val duration: Int,
    val followers: Int,
    val min_price: Int,
    var tags: ArrayList<String>
)
