/*
 * Calls the directions endpoint with the access token and stores the result in the caller's
 * reference. If the call throws, it prints the stack trace and shows the network error.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetDirectionsResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserInfoViewModel.fetchDirections(
    resp: Ref.ObjectRef<GetDirectionsResponse?>,
    accessToken: String
) {
    try {
        resp.element = RetrofitClient.service.getDirections(accessToken)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // The error state is emitted on the main dispatcher. After a failure, resp.element keeps
        // whatever value it held before.
        withContext(Dispatchers.Main) {
            emitNetworkError()
        }
    }
}
