/*
 * Bundles five integers: type, year, month, page size and page number.
 */
package com.briveno.mingxintai.model.bean

data class IncomeRequest(val type: Int,val year: Int,val month: Int,val size: Int,val page: Int)
