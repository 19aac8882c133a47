package com.briveno.mingxintai.model.bean

/**
 * 获取医生列表请求
 */
data class DoctorInfoListRequest(
    var direction: String,
    var mode: Int,
    var gender: Int,
    var time: Int,
    var age_group: Int,
    var price: PriceRange,
    var sort: String,
    var size: Int,
    var page: Int
) {

}
