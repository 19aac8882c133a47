/*
 * Bundles an error code and message with a mutable list of followed doctors.
 */
package com.briveno.mingxintai.model.bean

data class GetFollowingListResponse(
    val errcode: Int,
    val errmsg: String,
    var doctors: ArrayList<FollowDoctorInfoBean>
)
