package com.briveno.mingxintai.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 账号信息
 */
@Entity(tableName = "account_table")
data class AccountInfo(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val access_token: String,
    val expires_in: Int,
    val refresh_token: String,
    val openid: String,
    val unionid: String,
    var currentUser: Int,//1 当前选中用户
    val login_type: Int,
    val user_id: String
)
