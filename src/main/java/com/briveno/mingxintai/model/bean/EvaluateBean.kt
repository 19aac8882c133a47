/*
 * Plain immutable holder for one evaluation's id, name, headerimg, score, content, good_number and
 * time.
 */
package com.briveno.mingxintai.model.bean

data class EvaluateBean(
    val id: Int,
    val name: String,
    val headerimg: String,
    val score: Float,
    val content: String,
    val good_number: Int,
    val time: String
)
