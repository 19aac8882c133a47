/*
 * Immutable data record of one visitor entry with identity, header, date, model, description,
 * picture, status, reason and durations; only visitor_gender can be reassigned.
 */
package com.briveno.mingxintai.model.bean

data class AddNoApplyInfo(
        val id: String,
        val visitor_id: String,
        val visitor_name: String,
        var visitor_gender: Int,
        val visitor_header: String,
        val date: String,
        val model: Int, //"1": 视频"2": 音频
        val is_new: Boolean,
        val description: String,
        val picture: String,
        val status: Int,
        val reason: String,
        val create: Int,
        val time_duration: Int
)
