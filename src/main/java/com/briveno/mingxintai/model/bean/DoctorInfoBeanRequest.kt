package com.briveno.mingxintai.model.bean

/**
 * 获取医生详情请求
 */
data class DoctorInfoBeanRequest(
    val attribute: String,
    val value: String
)
