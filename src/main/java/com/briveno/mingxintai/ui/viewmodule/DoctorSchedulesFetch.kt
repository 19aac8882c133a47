/*
 * Fetches a doctor's schedules by posting the request held in `bean`. The result goes back through
 * the `resp` reference, so the caller can prepare `bean` and read `resp` around this call.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.DoctorSchedulesRequest
import com.briveno.mingxintai.model.bean.DoctorSchedulesResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun fetchDoctorSchedules(
    resp: Ref.ObjectRef<DoctorSchedulesResponse?>,
    accessToken: String,
    bean: Ref.ObjectRef<DoctorSchedulesRequest>,
    model: DoctorViewModel,
) {
    try {
        // Only `bean.element` is read here, at call time.
        resp.element = RetrofitClient.service.getDoctorsSchedules(accessToken, bean.element)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // A failed request leaves `resp.element` unchanged and reports a network error on the main
        // dispatcher.
        withContext(Dispatchers.Main) { model.emitDoctorUiState(false, showError = "网络错误，请检查网络") }
    }
}
