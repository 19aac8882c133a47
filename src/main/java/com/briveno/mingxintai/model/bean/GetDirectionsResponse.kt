/*
 * Pairs an error code and message with a reassignable list of plain direction strings.
 */
package com.briveno.mingxintai.model.bean

data class GetDirectionsResponse(
    val errcode: Int,
    val errmsg: String,
    var directions: ArrayList<String>
)
