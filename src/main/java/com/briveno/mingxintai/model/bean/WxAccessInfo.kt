package com.briveno.mingxintai.model.bean

/**
 * access_token 接口调用凭证
 * expires_in access_token接口调用凭证超时时间
 * refresh_token 用户刷新access_token
 * openid 授权用户唯一标识
 * scope 用户授权的作用域
 * unionid
 */
data class WxAccessInfo (
     val access_token :String,
     val expires_in: Int,
     val refresh_token :String,
     val openid :String,
     val scope :String,
     val unionid : String,
     val errcode : Int,
     val errmsg : String
)
