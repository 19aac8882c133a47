/*
 * Pairs an error code and message with a reassignable list of FollowerBean values.
 */
package com.briveno.mingxintai.model.bean

data class GetFollowersResponse(
    val errcode: Int,
    val errmsg: String,
    var followers: ArrayList<FollowerBean>
)
