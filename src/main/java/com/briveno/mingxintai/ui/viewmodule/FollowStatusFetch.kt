/*
 * Looks up whether the doctor identified by `doctorId` is followed, using the access token. The
 * answer lands in the caller's `resp` reference instead of a return value.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.FollowStatusBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun fetchFollowStatus(
    resp: Ref.ObjectRef<FollowStatusBean?>,
    accessToken: String,
    doctorId: String,
    model: DoctorViewModel,
) {
    try {
        resp.element = RetrofitClient.service.getFollowStatus(accessToken, doctorId)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // After a failure, `resp.element` keeps what it held before, and the error is emitted on
        // the main thread.
        withContext(Dispatchers.Main) { model.emitDoctorUiState(false, showError = "网络错误，请检查网络") }
    }
}
