/*
 * Immutable eight-field holder; date, start and end are kept as unparsed strings.
 */
package com.briveno.mingxintai.model.bean

data class BookScheduleBean(
    val type: Int,
    val date: String,
    val start: String,
    val end: String,
    val id: String,
    val mode: Int,
    val number: Int,
    val used: Boolean
)
