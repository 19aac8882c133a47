/*
 * Calls the unregister endpoint with the access token and returns its response, or null once an
 * exception has been caught and reported to the UI.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.unregisterRequest(accessToken: String): BaseResponse2? =
    try {
        RetrofitClient.service.unregister(accessToken)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        withContext(Dispatchers.Main) {
            emitUnregisterNetworkError()
        }
        // A null result tells the caller that the error state is already shown.
        null
    }

internal fun UserInfoViewModel.emitUnregisterNetworkError() {
    emitUserInfoUiState(showLoading = false, showError = "网络错误，请检查网络")
}
