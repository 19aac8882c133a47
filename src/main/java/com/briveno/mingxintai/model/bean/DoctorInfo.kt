/*
 * Immutable record of a doctor's numeric counts, price and descriptive text fields.
 */
package com.briveno.mingxintai.model.bean

data class DoctorInfo(
        val id: Int,
        val name: String,
        val headerimg: String,
        val consult_number: Int,
        val work_year: Int,
        val price: Int,
        val level: String,
        val good_at: String
)
