/*
 * Carries a user-info reply as one immutable record: an error code and message next to profile
 * text and integer counts.
 */
package com.briveno.mingxintai.model.bean

/**
 * No property has a default or allows null.
 */
data class UserInfoResponse(
    val errcode: Int,
    val errmsg: String,
    val id: String,
    val nick: String,
    val name: String,
    val image: String,
    val gender: Int,
    val phone: String,
    val birthday: String,
    val family: String,
    val role: String,
    val title: String,
    val direction: String,
    val domain: String,
    val brief: String,
    val address: String,
    val work_start: String,
    val times: Int, //服务次数
    val duration: Int, //服务时长
    val followers: Int, //关注人数
    val min_price: Int,
    val new: Int
)
