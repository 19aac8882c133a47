/*
 * Holds an error code and message with a mutable list of visitor bookings.
 */
package com.briveno.mingxintai.model.bean

data class GetVisitorBookListResponse(
    val errcode: Int,
    val errmsg: String,
    var list: ArrayList<VisitorBookInfoBean>,
)
