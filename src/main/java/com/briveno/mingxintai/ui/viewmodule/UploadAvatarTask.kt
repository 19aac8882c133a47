/*
 * Uploads an avatar in two network steps and reports the outcome through the view model's
 * user-info state. It first asks the service for a signed upload URL, using the access token and
 * type. It then sends the request body to that URL. Each of the five outcomes emits exactly one
 * state update on the main dispatcher, with false as its first argument. The outcomes are either
 * call throwing, a non-zero errcode, a non-200 upload reply, or success.
 */
package com.briveno.mingxintai.ui.viewmodule

import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetUploadUrlResponse
import com.briveno.mingxintai.util.ServerConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

internal class UploadAvatarTask(
    private val viewModel: UserInfoViewModel,
    private val accessToken: String,
    private val type: String,
    private val requestBody: RequestBody
) : suspend () -> Unit {
    override suspend fun invoke() {
        val apiService = RetrofitClient.service
        var response: GetUploadUrlResponse
        try {
            // ---------1.获取图片上传URL
            response = apiService.getUploadUrl(accessToken, type)
        } catch (e: Exception) {
            // ---------2.处理网络错误
            e.printStackTrace()
            e.message
            withContext(Dispatchers.Main) {
                viewModel.emitUserInfoUiState(false, showError = "网络错误，请检查网络")
            }
            return
        }
        // Only errcode 0 continues to the upload; any other code is turned into text by
        // ServerConstants.getErrorMessage.
        if (response.errcode == 0) {
            // ---------1.上传图片
            val response2: Response<ResponseBody>
            try {
                response2 = apiService.uploadImage(response.signed_url, requestBody)
            } catch (e: Exception) {
                // ---------2.处理网络错误
                e.printStackTrace()
                e.message
                withContext(Dispatchers.Main) {
                    viewModel.emitUserInfoUiState(false, showError = "网络错误，请检查网络")
                }
                return
            }
            // Success means exactly HTTP 200; any other code, including other 2xx codes, is
            // reported with the code appended to the failure text.
            if (response2.code() == 200) {
                // The stored avatar address is the signed URL without its query string
                val avatar = response.signed_url.substringBeforeLast('?', "")
                withContext(Dispatchers.Main) {
                    viewModel.emitUserInfoUiState(false, showImageUrl = avatar)
                }
            } else {
                withContext(Dispatchers.Main) {
                    viewModel.emitUserInfoUiState(false, showError =
                        "头像上传失败${response2.code()}"
                    )
                }
            }
        } else {
            // ---------3.处理服务器端其他错误
            withContext(Dispatchers.Main) {
                viewModel.emitUserInfoUiState(false, showError =
                    ServerConstants.getErrorMessage(
                        response.errcode
                    )
                )
            }
        }
    }

}
