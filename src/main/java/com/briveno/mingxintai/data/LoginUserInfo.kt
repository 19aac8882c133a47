package com.briveno.mingxintai.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 登录人的信息
 */
@Entity(tableName = "userinfo_table")
data class LoginUserInfo(
    @PrimaryKey(autoGenerate = true) val key_id: Int = 0,
    val errcode: Int,
    val errmsg: String,
    val id: String,
    val nick: String,
    val name: String,
    val image: String,
    val gender: Int,
    var phone: String,
    val birthday: String,
    val family: String,
    val role: String,
    val title: String,
    val direction: String,
    val domain: String,
    val brief: String,  // 自我介绍
    val address: String,    //地址
    val work_start: String,
    val times: Int, // 服务次数
    val duration: Int,
    val followers: Int,
    val min_price: Int,
    val new: Int
) {
    /**
     * Read-only alias that exposes new under another name; it has no backing field, so it adds no
     * column.
     */
    val user_type: Int
        get() = new
}
