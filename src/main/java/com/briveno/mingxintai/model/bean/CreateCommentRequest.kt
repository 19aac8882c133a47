/*
 * Request body with the doctor id, star rating and text for a new comment.
 */
package com.briveno.mingxintai.model.bean

data class CreateCommentRequest(
    val doctor_id: String,// 需要评论的医生的id
    val star: Int,// 星级评分
    val content: String// 评论内容
)
