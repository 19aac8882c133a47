/*
 * Sends the visitor-info update the same way: the service result is returned directly, while any
 * exception yields null after a loading-off error state.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.VisitorInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.setVisitorInfoRequest(
    accessToken: String,
    bean: VisitorInfoBean,
): BaseResponse2? =
    try {
        RetrofitClient.service.setVisitorInfo(accessToken, bean)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        withContext(Dispatchers.Main) {
            emitSetUserInfoNetworkError()
        }
        null
    }

/**
 * Hides loading and shows the network-error message; called from the catch path on the main
 * dispatcher.
 */
internal fun UserInfoViewModel.emitSetUserInfoNetworkError() {
    emitUserInfoUiState(showLoading = false, showError = "网络错误，请检查网络")
}
