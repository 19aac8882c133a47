/*
 * Holds a text label and an integer image value, defaulting empty and zero.
 */
package com.briveno.mingxintai.ui.bean

data class DoctorWorkItemInfo(
    val text: String = "",
    val img: Int = 0,
)
