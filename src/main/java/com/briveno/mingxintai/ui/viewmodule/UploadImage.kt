package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetUploadUrlResponse
import com.briveno.mingxintai.util.ServerConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody

internal suspend fun DoctorViewModel.uploadImage(
    accessToken: String,
    type: String,
    requestBody: RequestBody,
) {
    // Returns early on any exception here, so the upload is never attempted without a signed URL.
    val response: GetUploadUrlResponse = try {
        RetrofitClient.service.getUploadUrl(accessToken, type)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message

        withContext(Dispatchers.Main) {
            showNetworkError()
        }
        return
    }

    // A nonzero errcode skips the upload and shows the server's mapped error message.
    if (response.errcode == 0) {
        val uploadResponse = try {
            RetrofitClient.service.uploadImage(response.signed_url, requestBody)
        } catch (e: Exception) {
            e.printStackTrace()
            e.message

            withContext(Dispatchers.Main) {
                showUploadNetworkError()
            }
            return
        }
        // Only HTTP 200 counts as success; any other status passes the raw response to
        // showUploadFailure.
        if (uploadResponse.code() == 200) {
            // Strip the query string, keeping everything up to and including '?'
            val url = response.signed_url.dropLastWhile {
                it != '?'
            }
            withContext(Dispatchers.Main) {
                // dropLast(1) removes the trailing '?', e.g. "a/b.png?x=1" becomes "a/b.png"; with
                // no '?' the result is empty.
                showUploadSuccess(url.dropLast(1))
            }
        } else {
            withContext(Dispatchers.Main) {
                showUploadFailure(uploadResponse)
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            emitDoctorUiState(
                isLoading = false,
                error = ServerConstants.getErrorMessage(response.errcode)
            )
        }
    }
}
