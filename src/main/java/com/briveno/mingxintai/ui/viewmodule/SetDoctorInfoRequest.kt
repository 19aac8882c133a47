/*
 * Sends the doctor-info update through the shared Retrofit service; any exception becomes a null
 * result after an error UI state is emitted.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.DoctorInfoBeanRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.setDoctorInfoRequest(
    accessToken: String,
    bean: DoctorInfoBeanRequest,
): BaseResponse2? =
    try {
        RetrofitClient.service.setDoctorInfo(accessToken, bean)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // The error state is emitted on the main dispatcher, and only after that is null returned
        // to the caller.
        withContext(Dispatchers.Main) {
            emitDoctorInfoNetworkError()
        }
        null
    }

internal fun UserInfoViewModel.emitDoctorInfoNetworkError() {
    emitUserInfoUiState(showLoading = false, showError = "网络错误，请检查网络")
}
