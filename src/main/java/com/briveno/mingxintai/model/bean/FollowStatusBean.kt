package com.briveno.mingxintai.model.bean

/**
 * status    int    关注状态
 */
data class FollowStatusBean(
    val errcode: Int,
    val errmsg: String,
    val status: Int
)
