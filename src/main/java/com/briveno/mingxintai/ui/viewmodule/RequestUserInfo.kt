/*
 * Fetches a user's info by access token and user id and stores it in the caller's reference. If
 * the call throws, it prints the trace and shows a network error.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.UserInfoResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.requestUserInfo(
    resp: Ref.ObjectRef<UserInfoResponse?>,
    accessToken: String,
    userId: String
) {
    try {
        resp.element = RetrofitClient.service.getUserInfo(accessToken, userId)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // The error state is emitted on the main dispatcher, and resp.element is not reset, so
        // callers must check it themselves.
        withContext(Dispatchers.Main) {
            emitNetworkError()
        }
    }
}
