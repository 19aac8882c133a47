/*
 * Immutable data class holding one order's amount, timing, product, doctor, status and prepay
 * fields.
 */
package com.briveno.mingxintai.model.bean

data class OrderInfoBean(
    val id:String,
    val amount:Int,
    val create:Int,
    val expires:Int,
    val product_type:Int,
    val product_name:String,
    val doctor_id:String,
    val doctor_name:String,
    val status:Int,
    val prepay_id:String
)
