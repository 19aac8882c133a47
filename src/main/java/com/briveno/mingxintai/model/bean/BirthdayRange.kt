/*
 * Mutable pair of min and max strings, with no ordering or format checks.
 */
package com.briveno.mingxintai.model.bean

data class BirthdayRange(
    var min: String,
    var max: String
)
