/*
 * Pairs an error code and message with a total and a mutable list of income entries.
 */
package com.briveno.mingxintai.model.bean

data class GetIncomeResponse(
    val errcode: Int,
    val errmsg: String,
    val total: Int,
    var income: ArrayList<IncomeBean>
)
