package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FollowRequest(private val flag: Boolean, private val resp: Ref.ObjectRef<BaseResponse2>, private val accessToken: String, private val doctorId: String, private val viewModel: DoctorViewModel) {
    suspend operator fun invoke() {
        try {
            // True calls doFollow and false calls doUnfollow. The result goes into the shared resp
            // ref, so the caller reads it after this returns.
            resp.element = if (flag) {
                RetrofitClient.service.doFollow( accessToken, doctorId)
            } else {
                RetrofitClient.service.doUnfollow( accessToken,doctorId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.message
            // After an exception, resp keeps its earlier value. The error state is emitted on the
            // Main dispatcher.
            withContext(Dispatchers.Main) { FollowErrorEmitter(viewModel)() }
        }
    }

}
