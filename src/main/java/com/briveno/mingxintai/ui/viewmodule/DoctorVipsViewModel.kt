/*
 * Loads a doctor VIP list for an access token and publishes each stage as one immutable UI model
 * through LiveData. getVipsList first emits a loading state, runs the network call on the IO
 * dispatcher, then emits either an error or the response. Each emit replaces the whole model, so
 * any flag not passed falls back to its default.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetDoctorVipListResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DoctorVipsViewModel : BaseViewModel() {


    /**
     * Written only on the main thread through emitDoctorVipsUiState, because that method sets
     * value directly rather than posting it.
     */
    private val _uiState = MutableLiveData<DoctorVipsUiModel>()
    val uiState: LiveData<DoctorVipsUiModel>
        get() = _uiState


    fun getVipsList(access_token:String) {
        viewModelScope.launch(Dispatchers.Main) {


            //显示加载框
            emitDoctorVipsUiState(showLoading = true, loadingText = "加载中...")
            // Carries the response out of the IO block; it stays null when the call throws, and
            // the success check below relies on that.
            val resp = Ref.ObjectRef<GetDoctorVipListResponse>()
            withContext(Dispatchers.IO) {

                try {
                    resp.element = RetrofitClient.service.getVipsList(access_token)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    // Switches back to Main because the LiveData value is set directly; the error
                    // model also clears the loading flag.
                    withContext(Dispatchers.Main) {
                        emitDoctorVipsUiState(
                            showError ="网络错误，请检查网络" ,
                            )
                    }
                }
            }

            if (resp.element != null) emitDoctorVipsUiState(showSuccess = resp.element)

        }
    }


    private fun emitDoctorVipsUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showSuccess: GetDoctorVipListResponse? = null
    ) {
        val uiModel =
            DoctorVipsUiModel(showLoading, loadingText, showError, showSuccess)
        _uiState.value = uiModel

    }


    data class DoctorVipsUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showSuccess: GetDoctorVipListResponse?
    )


}
