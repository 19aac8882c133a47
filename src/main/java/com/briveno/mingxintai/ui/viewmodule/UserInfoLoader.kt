/*
 * Fetches user info for a token and user id into a holder that the caller reads afterwards. On any
 * exception the holder stays unset, and the message, which may be null, goes to showUserInfoError
 * on the main thread.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.UserInfoResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadUserInfo(
    resp: Ref.ObjectRef<UserInfoResponse>,
    accessToken: String,
    userId: String,
    model: DoctorViewModel
) {
    try {
        resp.element = RetrofitClient.service.getUserInfo(accessToken, userId)
    } catch (e: Exception) {
        e.printStackTrace()
        val errMsg = Ref.ObjectRef<String?>()
        errMsg.element = e.message
        withContext(Dispatchers.Main) {
            showUserInfoError(model, errMsg)
        }
    }
}
