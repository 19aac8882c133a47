/*
 * Immutable six-field holder; equals, hashCode and copy come from the data class.
 */
package com.briveno.mingxintai.model.bean

data class BookAddNoRequestBean(
    val doctor_id: String,
    val consultation_mode: Int,
    val date: String,
    val is_new: Boolean,
    val content: String,
    val picture: String
)
