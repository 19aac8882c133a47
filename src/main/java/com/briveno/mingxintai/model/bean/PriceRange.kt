package com.briveno.mingxintai.model.bean

/**
 * 价格区间(元)，PriceRange(0,0) 表示不限
 */
data class PriceRange(
    var min: Int,
    var max: Int
)
