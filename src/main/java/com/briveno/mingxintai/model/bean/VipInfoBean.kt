/*
 * Groups a membership card record with its linked doctor's details and integer counts for phone,
 * video and underline, each paired with a res_ counterpart.
 */
package com.briveno.mingxintai.model.bean

data class VipInfoBean(
    val id: String,
    val doctor_id: String,
    val doctor_name: String,
    val doctor_image: String,
    val doctor_work_age: String,
    val card_id: String,
    val card_name: String,
    val level: Int,
    val phone: Int,
    val video: Int,
    val underline: Int,
    val res_phone: Int,
    val res_video: Int,
    val res_underline: Int,
    val start: String,
    val expiration: String,
    val add_number: Int
)
