/*
 * Immutable four-field holder; schedule_id is a String, while consultation_model is an Int.
 */
package com.briveno.mingxintai.model.bean

data class BookRequestBean(
    val doctor_id: String,
    val consultation_model: Int,
    val schedule_id: String,
    val message: String
)
