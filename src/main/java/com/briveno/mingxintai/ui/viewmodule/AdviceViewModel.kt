/*
 * Sends feedback text through the Retrofit service and publishes progress as AdviceUiModel values:
 * a loading state, an error state if the request throws, then a state carrying the response. Each
 * emit replaces the whole model, so any field not passed falls back to its default.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.AdviceBean
import com.briveno.mingxintai.model.bean.BaseResponse2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdviceViewModel : BaseViewModel(){
    private val _uiState = MutableLiveData<AdviceUiModel>()
    val uiState: LiveData<AdviceUiModel> = _uiState
    data class AdviceUiModel(
        val showLoading:Boolean,
        val loadingText:String,
        val showError:String?,
        val showSuccess:BaseResponse2?
    )

    //提交意见反馈
    fun doAdvice(access_token:String, content:String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitAdviceUiState(showLoading = true, loadingText = "加载中...")
            val bean = AdviceBean(content)
            var resp  : BaseResponse2? = null
            // The network call runs on the IO dispatcher, and its result is handed back through
            // the captured resp variable.
            withContext(Dispatchers.IO){
                try {
                    resp = RetrofitClient.getService().doAdvice(access_token, bean)
                }catch (e:Exception){
                    e.printStackTrace()
                    e.message
                    // The error state is emitted on Main because setting LiveData.value needs the
                    // main thread.
                    withContext(Dispatchers.Main){
                        emitAdviceUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // This also runs after a failure, with resp still null, so the error state is followed
            // by one where showError and showSuccess are both null.
            emitAdviceUiState(showSuccess = resp)
        }
    }

    private fun emitAdviceUiState(showLoading: Boolean = false,
                                  loadingText: String = "",
                                  showError:String? = null,
                                  showSuccess:BaseResponse2?=null){
        val adviceUiModel = AdviceUiModel(showLoading, loadingText, showError, showSuccess)
        _uiState.value = adviceUiModel
    }
}
