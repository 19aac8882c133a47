/*
 * Result of creating a comment: error code, message and the new comment's id.
 */
package com.briveno.mingxintai.model.bean

data class CreateCommentResponse(
    val errcode  : Int,
    val errmsg : String,
    val comment_id : String
)
