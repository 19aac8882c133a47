package com.briveno.mingxintai.model.bean

/**
 * 获取医生信息响应
 */
data class DoctorInfoResponse(
    val errcode: Int,
    val errmsg: String,
    var info: DoctorInfoBean
)
