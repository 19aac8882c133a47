/*
 * Holds one booking: visitor details, start and end, model, status and date.
 */
package com.briveno.mingxintai.model.bean

/**
 * Only visitor_gender is var and can be changed.
 */
data class DoctorBookInfoBean(
    val id : String,
    val visitor_id : String,
    val visitor_name : String,
    var visitor_gender : Int,
    val visitor_header : String,
    val start : String,
    val end : String,
    val model : Int,
    val status : Int, // 状态
    val date : String//时间
)
