/*
 * Immutable value of five strings: id, time, nick, name and image.
 */
package com.briveno.mingxintai.model.bean

data class FollowerBean(
    val id: String,
    val time: String,
    val nick: String,
    val name: String,
    val image: String
)
