/*
 * Fetches DoctorInfo for one unionid: getDoctorInfo passes requestDoctorInfo and a fixed error
 * message to BaseRepository's safeApiCall, and requestDoctorInfo converts the service response
 * into a Result through executeResponse.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.DoctorInfo

class DoctorInfoRepository : BaseRepository() {

    suspend fun getDoctorInfo(unionid: String): Result<DoctorInfo> {
        return  safeApiCall(
            call = { requestDoctorInfo(unionid) },
            errorMessage = "获取咨询师信息失败"
        )
    }

    private suspend fun requestDoctorInfo(unionid: String): Result<DoctorInfo> {
        return executeResponse(RetrofitClient.service.getDoctorInfo(unionid))
    }
}
