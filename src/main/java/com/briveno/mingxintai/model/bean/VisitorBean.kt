/*
 * Holds a visitor's basic profile, a subset of UserInfoResponse's fields.
 */
package com.briveno.mingxintai.model.bean

data class VisitorBean(
    val id: String,
    val nick: String,
    val name: String,
    val image: String,
    val gender: Int,
    val birthday: String,
    val family: String
)
