/*
 * Fetches the doctor booking list for one date and stores it in resp. The caller reads the result
 * from that holder after this suspend call returns.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetDoctorBookListResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadDoctorBookList(
    resp: Ref.ObjectRef<GetDoctorBookListResponse?>,
    accessToken: String,
    date: String,
    model: DoctorBookViewModel,
) {
    // 网络失败等异常由 showDoctorBookListError 兜底。
    try {
        resp.element = RetrofitClient.service.getDoctorBookList(accessToken, date)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // The error state is emitted on the main dispatcher, and resp keeps its prior value.
        withContext(Dispatchers.Main) {
            showDoctorBookListError(model)
        }
    }
}
