/*
 * Carries an error code and message with a mutable list of VIP entries.
 */
package com.briveno.mingxintai.model.bean

data class GetUserVipsResponse(
    val errcode: Int,
    val errmsg: String,
    var vips: ArrayList<VipInfoBean>
)
