/*
 * Holds an error code, a message, a found flag and a login URL string.
 */
package com.briveno.mingxintai.model.bean

data class GetPsychologicalTestLoginUrlResponse(
    val errcode: Int,
    val errmsg: String,
    var found: Boolean,
    var login_url: String,
)
