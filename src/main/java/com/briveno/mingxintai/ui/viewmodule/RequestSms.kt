/*
 * Asks the service to send an SMS to a phone number and stores the reply in the caller's
 * reference. It needs no access token, and any exception is shown as a network error.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.requestSms(
    resp: Ref.ObjectRef<BaseResponse2?>,
    phone: String
) {
    try {
        // The first argument is the literal modifyPhone. The number gets 86 in front, so
        // 13800000000 becomes 8613800000000.
        resp.element = RetrofitClient.service.getSMS(
            "modifyPhone",
            "86$phone"
        )
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // The error is emitted on the main dispatcher, and resp.element keeps its earlier value.
        withContext(Dispatchers.Main) {
            emitNetworkError()
        }
    }
}
