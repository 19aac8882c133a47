/*
 * Likes or unlikes a comment through the API service and stores the response in a caller-supplied
 * ref. On any exception it prints the stack trace and switches to the main dispatcher to emit the
 * network-error state.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LikeCommentRequest(private val flag: Boolean, private val resp: Ref.ObjectRef<BaseResponse2>, private val accessToken: String, private val commentId: String, private val viewModel: DoctorViewModel) {
    suspend operator fun invoke() {
        try {
            // True likes and false unlikes. If the call throws, resp keeps whatever value it held
            // before.
            resp.element = if (flag) {
                RetrofitClient.service.doLikeComment( accessToken,commentId)
            } else {
                RetrofitClient.service.doUnlikeComment( accessToken,commentId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.message
            withContext(Dispatchers.Main) { LikeCommentErrorEmitter(viewModel)() }
        }
    }

}
