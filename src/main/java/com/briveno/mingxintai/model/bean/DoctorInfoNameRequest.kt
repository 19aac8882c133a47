package com.briveno.mingxintai.model.bean

/**
 * 搜索请求
 */
data class DoctorInfoNameRequest(
    val name: String,
    val size: Int,
    val page: Int
)
