/*
 * Pairs an error code and message with a reassignable list of AddNoApplyInfo entries.
 */
package com.briveno.mingxintai.model.bean

data class GetDoctorAddNoListResponse(
    val errcode: Int,
    val errmsg: String,
    var list: ArrayList<AddNoApplyInfo>
)
