/*
 * Fetches a user's psychological report by access token and user id. The result comes back through
 * a Ref holder rather than a return value.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetPsychologicalTestLoginUrlResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills resp.element with the report response; resp is left
 * untouched on failure.
 */
suspend fun loadPsychologicalReport(
    resp: Ref.ObjectRef<GetPsychologicalTestLoginUrlResponse?>,
    accessToken: String,
    userId: String,
    model: DoctorBookViewModel,
) {
    try {
        resp.element = RetrofitClient.service.getPsychologicalReport(accessToken, userId)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // Any exception, including a failed network call, leads here, and the error UI is posted
        // on the main dispatcher.
        withContext(Dispatchers.Main) {
            showPsychologicalReportError(model)
        }
    }
}
