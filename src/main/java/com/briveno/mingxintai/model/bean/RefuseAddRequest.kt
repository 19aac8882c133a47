package com.briveno.mingxintai.model.bean

/**
 * 拒绝加号申请请求
 */
data class RefuseAddRequest(
    val id: String,
    val reason: String
)
