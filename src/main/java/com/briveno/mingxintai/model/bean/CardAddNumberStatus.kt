/*
 * Immutable pair of a string id and an integer status value.
 */
package com.briveno.mingxintai.model.bean

data class CardAddNumberStatus(
    val id: String,
    val status: Int
)
