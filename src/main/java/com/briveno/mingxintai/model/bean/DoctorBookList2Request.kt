/*
 * Wraps a mutable list of date strings in one data object.
 */
package com.briveno.mingxintai.model.bean

import java.util.ArrayList

data class DoctorBookList2Request(
        val date: ArrayList<String>
)
