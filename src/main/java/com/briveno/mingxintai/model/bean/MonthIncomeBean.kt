/*
 * Pairs a month number with its income amount, both as integers.
 */
package com.briveno.mingxintai.model.bean

data class MonthIncomeBean(val month: Int, val amount: Int)
