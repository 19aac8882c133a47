/*
 * Requests one page of a doctor's comments, returning the parsed response, or null when the call
 * throws.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetCommentListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DoctorViewModel.fetchComments(
    accessToken: String,
    doctorId: String,
    size: Int,
    page: Int
): GetCommentListResponse? {
    return try {
        RetrofitClient.service.getCommentList(
            accessToken,
            doctorId,
            size,
            page
        )
    } catch (e: Exception) {
        e.printStackTrace()
        e.message

        // Before null is returned, loading is cleared and a network error is shown on the main
        // dispatcher.
        withContext(Dispatchers.Main) {
            emitDoctorUiState(
                showLoading = false,
                showError = "网络错误，请检查网络"
            )
        }
        null
    }
}
