/*
 * Loads the user's VIP information over the network and publishes each stage as a UserVipsUiModel
 * on uiState. A loading state comes first. If the request throws, an error state follows, then a
 * result state; otherwise only the result state follows.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetUserVipsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserCardViewModel : BaseViewModel() {
    private val _uiState = MutableLiveData<UserVipsUiModel>()
    val uiState: LiveData<UserVipsUiModel> get() = _uiState

    fun getVipInfos(access_token: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitVipsUiState(showLoading = true, loadingText = "加载中...")
            var vipsResp : GetUserVipsResponse? = null
            withContext(Dispatchers.IO){
                try {
                    // Runs on the IO dispatcher; withContext suspends the main-thread coroutine
                    // until this block finishes, so the emit below reads vipsResp as set here.
                    vipsResp = RetrofitClient.service.getVipInfos(access_token)
                }catch (e:Exception){
                    e.printStackTrace()
                    withContext(Dispatchers.Main){
                        emitVipsUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // Runs whether or not the call threw, so after a failure observers receive the error
            // state and then this one, with showSuccess and showError both null.
            emitVipsUiState(showSuccess = vipsResp)
        }
    }

    private fun emitVipsUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showSuccess: GetUserVipsResponse? = null
    ) {
        val dataModel = UserVipsUiModel(showLoading, loadingText, showError, showSuccess)
        // Direct value assignment is only valid on the main thread, which is why the error path
        // switches back to Main before publishing.
        _uiState.value = dataModel
    }

    data class UserVipsUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showSuccess: GetUserVipsResponse?
    )
}
