/*
 * Carries an error code and message with a single integer room id.
 */
package com.briveno.mingxintai.model.bean

data class GetRoomIdResponse(
    val errcode: Int,
    val errmsg: String,
    var room_id: Int
)
