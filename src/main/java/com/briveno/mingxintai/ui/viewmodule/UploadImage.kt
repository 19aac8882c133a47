/*
 * Uploads an image in two steps: it asks the server for a signed URL for the given type, then
 * sends the request body to that URL. Every outcome is reported on the main dispatcher, with a
 * separate emitter for each step's exception, one for a non-200 upload and one that publishes the
 * final URL.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetUploadUrlResponse
import com.briveno.mingxintai.util.ServerConstants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

internal suspend fun DoctorViewModel.uploadImage(
    accessToken: String,
    type: String,
    requestBody: RequestBody,
) {
    val response: GetUploadUrlResponse = try {
        RetrofitClient.service.getUploadUrl(accessToken, type)
    } catch (e: Exception) {
        e.printStackTrace()
        e.message

        withContext(Dispatchers.Main) {
            UploadFirstErrorEmitter(this@uploadImage)()
        }
        // Returning here skips the upload entirely when no signed URL was obtained.
        return
    }

    // A nonzero errcode skips the upload and shows the message that ServerConstants maps for that
    // code.
    if (response.errcode == 0) {
        val uploadResponse = try {
            RetrofitClient.service.uploadImage(response.signed_url, requestBody)
        } catch (e: Exception) {
            e.printStackTrace()
            e.message

            withContext(Dispatchers.Main) {
                UploadSecondErrorEmitter(this@uploadImage)()
            }
            return
        }
        // Only HTTP 200 counts as success; any other status passes the raw response to
        // UploadFailureEmitter.
        if (uploadResponse.code() == 200) {
            // Strip the query string, keeping everything up to and including '?'
            val url = response.signed_url.dropLastWhile {
                it != '?'
            }
            withContext(Dispatchers.Main) {
                // dropLast(1) removes the '?' that was kept, so for example a.png?sig=x becomes
                // a.png.
                UploadUrlEmitter(this@uploadImage, Ref.ObjectRef<String>().apply { element = url.dropLast(1) })()
            }
        } else {
            withContext(Dispatchers.Main) {
                UploadFailureEmitter(this@uploadImage, Ref.ObjectRef<Response<ResponseBody>?>().apply { element = uploadResponse })()
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            emitDoctorUiState(
                showLoading = false,
                showError = ServerConstants.getErrorMessage(response.errcode)
            )
        }
    }
}
