/*
 * Holds a millisecond timestamp plus week, date and day text labels.
 */
package com.briveno.mingxintai.ui.bean

data class DateInfo (
    val timeMillis:Long = 0,
    val week:String = "",
    val date:String = "",
    val day :String = "",
    )
