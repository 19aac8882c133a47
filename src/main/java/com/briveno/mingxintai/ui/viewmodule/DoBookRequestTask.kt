/*
 * Submits a booking request and writes the reply into resp for the caller; no UI update runs on
 * success. On any exception it hides loading and shows the network error on Main instead of
 * rethrowing, leaving resp unchanged.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.BookRequestBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoBookRequestTask(private val resp: Ref.ObjectRef<BaseResponse2?>, private val accessToken: String, private val bean: BookRequestBean, private val viewModel : DoctorViewModel) {
    suspend operator fun invoke() {
        try { resp.element = RetrofitClient.service.doBookRequest(accessToken, bean) } catch (e: Exception) { e.printStackTrace(); e.message; withContext(Dispatchers.Main) { viewModel.emitDoctorUiState(showLoading = false, showError = "网络错误，请检查网络") } }
    }
}
