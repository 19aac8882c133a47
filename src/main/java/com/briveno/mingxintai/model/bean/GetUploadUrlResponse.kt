/*
 * Holds an error code and message plus a signed upload URL string.
 */
package com.briveno.mingxintai.model.bean

data class GetUploadUrlResponse(
    val errcode: Int,
    val errmsg: String,
    val signed_url: String
)
