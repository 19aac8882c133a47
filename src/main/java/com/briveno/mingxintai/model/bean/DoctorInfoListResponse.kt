package com.briveno.mingxintai.model.bean

import java.util.ArrayList

/**
 * 医生信息列表
 */
data class DoctorInfoListResponse(
    val errcode: Int,
    val errmsg: String,
    var doctors: ArrayList<DoctorInfoBean>
)
