/*
 * Fetches one page of the doctor's add-number list. Any exception from the call becomes a null
 * result, and the view model gets a network-error state with loading turned off.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetDoctorAddNoListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null when the call throws; by then the network error state has been emitted on Main.
 */
internal suspend fun DoctorBookViewModel.requestDoctorBookAddList(
    accessToken: String,
    size: Int,
    page: Int,
): GetDoctorAddNoListResponse? =
    try {
        RetrofitClient.service.getDoctorBookAddList(accessToken, size, page)
    } catch (e: Exception) {
        e.printStackTrace()
        // The caller may be on any dispatcher, and the UI state is emitted on Main, so this
        // switches first.
        withContext(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = false, showError = "网络错误，请检查网络")
        }
        null
    }
