/*
 * Pairs an error code and message with a reassignable list of DoctorBookInfoBean entries.
 */
package com.briveno.mingxintai.model.bean

data class GetDoctorBookListResponse(
    val errcode: Int,
    val errmsg: String,
    var list: ArrayList<DoctorBookInfoBean>
)
