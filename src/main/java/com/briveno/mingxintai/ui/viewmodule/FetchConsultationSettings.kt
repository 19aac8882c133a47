/*
 * Loads a doctor's consultation settings with the access token, returning the response, or null if
 * the request throws.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.DoctorConsultationSettingsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DoctorViewModel.fetchConsultationSettings(
    accessToken: String,
    doctorId: String,
): DoctorConsultationSettingsResponse? {
    return try {
        RetrofitClient.service.getConsultationSettings(
            accessToken,
            doctorId
        )
    } catch (e: Exception) {
        e.printStackTrace()
        e.message

        // Before null is returned, the main dispatcher clears loading and shows a network error,
        // so this failure path does not leave the spinner running.
        withContext(Dispatchers.Main) {
            emitDoctorUiState(
                showLoading = false,
                showError = "网络错误，请检查网络"
            )
        }
        null
    }
}
