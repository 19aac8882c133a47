/*
 * Two-field holder of an error code and error message, with no payload.
 */
package com.briveno.mingxintai.model.bean

data class BaseResponse2(
    val errcode: Int,
    val errmsg: String
)
