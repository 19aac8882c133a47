/*
 * Immutable value holding a visitor's profile strings and an integer gender code.
 */
package com.briveno.mingxintai.model.bean

data class VisitorInfoBean(
    val nick: String,
    val name: String,
    val gender: Int,
    val family: String,
    val image: String,
    val phone: String
)
