/*
 * Looks up the room id for a booking id and stores the response in resp. Exceptions are printed
 * and shown as a network error on the main dispatcher.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetRoomIdResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRoomId(
    resp: Ref.ObjectRef<GetRoomIdResponse?>,
    accessToken: String,
    bookId: String,
    model: DoctorBookViewModel,
) {
    try {
        resp.element = RetrofitClient.service.getRoomId(accessToken, bookId)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message
        // resp.element stays unchanged on this path.
        withContext(Dispatchers.Main) {
            showRoomIdError(model)
        }
    }
}
