/*
 * Sends an add-number booking request and stores the reply in the shared resp holder for the
 * caller to inspect. Only a thrown exception is handled here: loading is hidden, a network error
 * message is shown on Main, and resp keeps its previous value.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.BookAddNoRequestBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoBookAddRequestTask(private val resp: Ref.ObjectRef<BaseResponse2?>, private val accessToken: String, private val bean: BookAddNoRequestBean, private val viewModel : DoctorViewModel) {
    suspend operator fun invoke() {
        try { resp.element = RetrofitClient.service.doAddNoRequest(accessToken, bean) } catch (e: Exception) { e.printStackTrace(); e.message; withContext(Dispatchers.Main) { viewModel.emitDoctorUiState(showLoading = false, showError = "网络错误，请检查网络") } }
    }
}
