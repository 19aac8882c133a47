package com.briveno.mingxintai.model.bean

/**
 * status holds one of the three codes listed beside it; all fields stay mutable.
 */
data class AddNumberCard(
    var id: String,
    var name: String,
    var status: Int  //"0": 可领取"1": 未领取"2": 已领取
)
