/*
 * Fetches one page of a doctor's follower list and publishes each stage as a whole UI model
 * through LiveData. getFollowList emits a loading state on the main thread, runs the Retrofit call
 * on the IO dispatcher, then emits either an error or a success state. Every state change goes
 * through emitDoctorFollowUiState, which sets the LiveData value directly, so it must run on the
 * main thread.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetFollowersResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DoctorFollowViewModel : BaseViewModel() {

    /**
     * Only this view model writes the state; observers get the read-only uiState view.
     */
    private val _uiState = MutableLiveData<DoctorFollowUiModel>()
    val uiState: LiveData<DoctorFollowUiModel>
        get() = _uiState

    /**
     * Each emission replaces the whole model, so a later state drops the earlier one's data unless
     * it is passed again.
     */
    data class DoctorFollowUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showSuccess:GetFollowersResponse?,
    )

    fun getFollowList(access_token : String, doctor_id : String, size : Int, page : Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorFollowUiState(showLoading = true, loadingText = "加载中...")
            var followListResponse : GetFollowersResponse? = null
            withContext(Dispatchers.IO) {
                try {
                    followListResponse = RetrofitClient.getService().getFollowingUserList(access_token, doctor_id, size, page)
                } catch (e : Exception) {
                    e.printStackTrace()
                    e.message
                    // The error state is set from the IO block, so it switches back to Main first,
                    // because setting LiveData.value off the main thread throws.
                    withContext(Dispatchers.Main) {
                        emitDoctorFollowUiState(
                            showLoading = false,
                            showError = "网络错误，请检查网络"
                        )
                    }
                    // Leaves only the IO block with the response still null, so the check below
                    // skips the success state and the error state stays shown.
                    return@withContext
                }

            }
            if (followListResponse != null) emitDoctorFollowUiState(showLoading = false, showSuccess = followListResponse)
        }
    }

    /**
     * Unset arguments take defaults, so an error state carries no response, and a success state
     * carries no error and loading is off.
     */
    private fun emitDoctorFollowUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showSuccess: GetFollowersResponse? = null,
    ) {
        val uiModel = DoctorFollowUiModel(showLoading, loadingText, showError, showSuccess)
        _uiState.value = uiModel


    }
}
