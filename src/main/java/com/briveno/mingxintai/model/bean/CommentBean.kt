/*
 * Holds one comment record with its visitor details, star rating and like state.
 */
package com.briveno.mingxintai.model.bean

/**
 * Only visitor_nick, visitor_image, like_num and like are var, so only these can change after
 * creation.
 */
data class CommentBean(
    val id : String,
    val doctor_id : String,
    val visitor_id : String,
    var visitor_nick : String,
    var visitor_image : String,
    val visitor_name : String,//预约的就诊人名字
    val content : String,
    val star : Int,
    var like_num : Int,
    var like : Boolean,
    val time : String
)
