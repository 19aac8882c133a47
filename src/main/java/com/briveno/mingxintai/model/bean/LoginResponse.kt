/*
 * Holds a login reply: error code, message, tokens, expiry and user IDs.
 */
package com.briveno.mingxintai.model.bean

data class LoginResponse(
    val errcode: Int,
    val errmsg: String,
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val user_id: String,
    val open_id: String
)
