/*
 * Carries an error code and message plus one staff member's id, nick, name and image.
 */
package com.briveno.mingxintai.model.bean

data class GetCustomerServiceStaffResponse(
    val errcode: Int,
    val errmsg: String,
    val id: String,
    val nick: String,
    val name: String,
    val image: String
)
