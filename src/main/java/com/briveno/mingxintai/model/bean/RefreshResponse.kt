package com.briveno.mingxintai.model.bean

/**
 * token/refresh 的返回：新的 access_token 和 refresh_token
 */
data class RefreshResponse(
    val errcode: Int,
    val errmsg: String,
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String
)
