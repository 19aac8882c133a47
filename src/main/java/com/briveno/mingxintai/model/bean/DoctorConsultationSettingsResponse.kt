/*
 * Holds an error code and message, six ConsultationSetting values kept under separate property
 * names, and a list of AddNumberCard items.
 */
package com.briveno.mingxintai.model.bean

import java.util.ArrayList

data class DoctorConsultationSettingsResponse(
        val errcode: Int,
        val errmsg: String,
        val phone: ConsultationSetting,
        val video: ConsultationSetting,
        val underline: ConsultationSetting,
        val join_group: ConsultationSetting,
        val temp_phone: ConsultationSetting,
        val temp_video: ConsultationSetting,
        val cards: ArrayList<AddNumberCard>
)
