/*
 * Sends a phone-change request with the access token, the new number and the verification code,
 * and stores the reply in the caller's reference. Any exception is printed and shown as a network
 * error.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.requestModifyPhone(
    resp: Ref.ObjectRef<BaseResponse2?>,
    accessToken: String,
    phone: String,
    code: String
) {
    try {
        // The number is sent with 86 in front of it, so 13800000000 goes out as 8613800000000. The
        // code is passed through unchanged.
        resp.element = RetrofitClient.service.modifyPhone(
            accessToken,
            "86$phone",
            code
        )
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // The error is emitted on the main dispatcher, and resp.element is left untouched.
        withContext(Dispatchers.Main) {
            emitNetworkError()
        }
    }
}
