/*
 * Holds one setting's key, status, price, vip_price and address as immutable values.
 */
package com.briveno.mingxintai.model.bean

data class ModifyConsultationSettingsRequest(
    val key: String,
    val status: Int,
    val price: Int,
    val vip_price: Int,
    val address: String
)
