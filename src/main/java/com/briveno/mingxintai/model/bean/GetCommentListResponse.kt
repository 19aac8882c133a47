/*
 * Pairs an error code and message with a reassignable list of CommentBean entries.
 */
package com.briveno.mingxintai.model.bean

data class GetCommentListResponse(
    val errcode: Int,
    val errmsg: String,
    var comments: ArrayList<CommentBean>
)
