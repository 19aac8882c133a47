/*
 * Pairs an error code and message with a reassignable vips list of VisitorBean entries.
 */
package com.briveno.mingxintai.model.bean

data class GetDoctorVipListResponse(
    val errcode: Int,
    val errmsg: String,
    var vips: ArrayList<VisitorBean>
)
