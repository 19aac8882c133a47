/*
 * Sends a refusal for an add-number request, with the RefuseAddRequest body passed through
 * unchanged. A failure surfaces only as null and a network-error UI state.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.RefuseAddRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null when the call throws; by then the network error state has been emitted on Main.
 */
internal suspend fun DoctorBookViewModel.requestDoRefuseDoctorBookAdd(
    accessToken: String,
    bean: RefuseAddRequest,
): BaseResponse2? =
    try {
        RetrofitClient.service.doRefuseDoctorBookAdd(accessToken, bean)
    } catch (e: Exception) {
        e.printStackTrace()
        // Loading is turned off here too, so a failed refusal does not leave the progress
        // indicator showing.
        withContext(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = false, showError = "网络错误，请检查网络")
        }
        null
    }
