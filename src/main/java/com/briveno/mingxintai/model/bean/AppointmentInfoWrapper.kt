/*
 * Message list item for an appointment that defaults its item type to
 * MessageMultiItem.APPOINTMENT_MSG and carries doctor, time, duration, status and consult type.
 */
package com.briveno.mingxintai.model.bean

class AppointmentInfoWrapper(type: Int = MessageMultiItem.APPOINTMENT_MSG) : MessageMultiItem(type) {
    /**
     * Separate from the constructor argument, which goes only to MessageMultiItem; this one starts
     * at 0.
     */
    var type: Int = 0
    private var doctorInfo: DoctorInfo? = null
    var appointmentTime: String = ""
    var consultTime: Long = 0L//咨询时长
    var finishStatus = 0


    var consultType: Int = 0//咨询类型 1：视频咨询 2：音频咨询

    fun setDoctorInfo(info: DoctorInfo) {
        doctorInfo = info
    }

    fun getDoctorInfo(): DoctorInfo? {
        return doctorInfo
    }
}
