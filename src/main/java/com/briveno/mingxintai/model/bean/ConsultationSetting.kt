package com.briveno.mingxintai.model.bean

/**
 * Prices are whole Ints, so fractional amounts cannot be held.
 */
data class ConsultationSetting(
    val status : Int,// 开关状态
    val price : Int,// 单价
    val vip_price : Int,// vip会员单价
    val address : String// 咨询地址
)
