/*
 * Data record holding a single suggestion text.
 */
package com.briveno.mingxintai.model.bean

data class AdviceBean(
     val suggestion: String
)
