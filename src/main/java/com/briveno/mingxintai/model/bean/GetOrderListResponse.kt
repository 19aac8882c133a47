/*
 * Carries an error code and message alongside a mutable list of orders.
 */
package com.briveno.mingxintai.model.bean

data class GetOrderListResponse(
    val errcode: Int,
    val errmsg: String,
    var orders: ArrayList<OrderInfoBean>
)
