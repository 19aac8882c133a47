/*
 * Groups a user's identifiers and head image URL with their OrderItem list.
 */
package com.briveno.mingxintai.model.bean

data class OrderInfo(
    val username: String,
    val openid: String,
    val unionid: String,
    val head_img_url: String,
    val user_order_list: List<OrderItem>
)
