/*
 * Immutable value holding one booking entry: doctor fields, start and end strings, integer model
 * and status codes.
 */
package com.briveno.mingxintai.model.bean

data class VisitorBookInfoBean(
    val id: String,
    val doctor_id: String,
    val doctor_name: String,
    val doctor_header: String,
    val doctor_work_age: String,
    val start: String,
    val end: String,
    val model: Int,
    val status: Int
)
