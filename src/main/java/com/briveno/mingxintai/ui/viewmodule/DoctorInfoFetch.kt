/*
 * Asks the API for one doctor's profile using an access token and doctor id. The reply is written
 * into the caller's `resp` reference, which the caller reads once this suspend call returns.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.DoctorInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun fetchDoctorInfo(
    resp: Ref.ObjectRef<DoctorInfoResponse?>,
    accessToken: String,
    doctorId: String,
    model: DoctorViewModel,
) {
    try {
        resp.element = RetrofitClient.service.getDoctorInfo(accessToken, doctorId)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // On any exception `resp.element` keeps its earlier value, and the error state is emitted
        // on the main dispatcher.
        withContext(Dispatchers.Main) { model.emitDoctorUiState(false, showError = "网络错误，请检查网络") }
    }
}
