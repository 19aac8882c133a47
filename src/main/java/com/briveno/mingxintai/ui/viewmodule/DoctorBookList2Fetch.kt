/*
 * Requests the second doctor booking list through the shared Retrofit service and writes the
 * result into the caller's resp holder. If the call throws, the stack trace is printed and an
 * error state is shown on the main dispatcher.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.DoctorBookList2Request
import com.briveno.mingxintai.model.bean.GetDoctorBookListResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDoctorBookList2(
    resp: Ref.ObjectRef<GetDoctorBookListResponse?>,
    accessToken: String,
    bean: Ref.ObjectRef<DoctorBookList2Request>,
    model: DoctorBookViewModel,
) {
    try {
        // The request is read from bean.element at call time.
        resp.element = RetrofitClient.service.getDoctorBookList2(accessToken, bean.element)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // On failure resp.element is not assigned, so it keeps its earlier value.
        withContext(Dispatchers.Main) {
            showDoctorBookList2Error(model)
        }
    }
}
