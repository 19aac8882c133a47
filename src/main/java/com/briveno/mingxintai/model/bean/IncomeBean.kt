/*
 * Holds one income record: visitor, product, integer amount and creation time.
 */
package com.briveno.mingxintai.model.bean

data class IncomeBean(
    val visitor_id: String,
    val nick: String,
    val name: String,
    val product: String,
    val amount: Int,
    val create_time:String
)
