/*
 * Loads and deletes a user's orders through the shared Retrofit service, and reports each step to
 * observers as one UserOrderUiModel in a LiveData. Each public call runs on the main thread and
 * first emits a loading state. It then makes the request on the IO dispatcher and emits a state
 * carrying the response, which stays null when the request threw.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.GetOrderListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserOrderViewModel : BaseViewModel() {

    /**
     * Only this class writes the state; observers get the read-only uiState.
     */
    private  val _uiState = MutableLiveData<UserOrderUiModel>()
    val uiState:LiveData<UserOrderUiModel> get()=_uiState

    fun getUserOrderList(access_token:String,size:Int,page:Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserOrderUiState(showLoading = true, loadingText = "加载中...")
            var resp: GetOrderListResponse? = null
            withContext(Dispatchers.IO) {
                try {
                    resp = RetrofitClient.service.getVisitorOrderList(access_token, size, page)

                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    // Switches back to Main because LiveData.value may only be set on the main
                    // thread.
                    withContext(Dispatchers.Main){
                        emitUserOrderUiState(showError = "网络错误，请检查网络")
                    }

                }
            }
            // Runs after the IO block even when it failed, so an error state is followed at once
            // by one with a null list and no error.
            emitUserOrderUiState(showOrderList = resp)
        }

    }

    fun deleteUserOrder(access_token:String,order_id:String){
        viewModelScope.launch(Dispatchers.Main) {
            emitUserOrderUiState(showLoading = true, loadingText = "加载中...")
            var resp: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                try {
                    resp = RetrofitClient.service.delVisitorOrder(access_token,order_id)

                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main){
                        emitUserOrderUiState(showError = "网络错误，请检查网络")
                    }

                }
            }
            // Same order as the list load: a failed delete ends with showDeleteOrder null.
            emitUserOrderUiState(showDeleteOrder = resp)
        }

    }

    /**
     * Every call builds a whole new model, so any field not passed takes its default; a result
     * emission, for example, sets showLoading back to false.
     */
    private fun emitUserOrderUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showOrderList: GetOrderListResponse?= null,
        showDeleteOrder: BaseResponse2?= null
    ) {
        val uiModel = UserOrderUiModel(showLoading,loadingText,showError,showOrderList,showDeleteOrder)
        _uiState.value = uiModel
    }

    data class UserOrderUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showOrderList: GetOrderListResponse?,
        val showDeleteOrder: BaseResponse2?
    )
}
