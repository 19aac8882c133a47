/*
 * Generic holder pairing a status code, message and count with typed data.
 */
package com.briveno.mingxintai.model.bean

data class BaseResponse<T>(
    val code: Int,
    val msg: String,
    val data: T,
    val count: Int
)
