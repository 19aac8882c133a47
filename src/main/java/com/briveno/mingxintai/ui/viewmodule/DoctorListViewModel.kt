/*
 * Fetches doctor lists, customer service staff and directions from the remote service, and
 * publishes each outcome as one UI state through LiveData. Each public loader starts a coroutine
 * on the main thread and emits a loading state. It then runs the request on the IO dispatcher and
 * emits either an error state or a state that carries the response. Every emission goes through
 * emitDoctorListUiState, which builds a new model, so each state replaces the last one instead of
 * merging with it. searchName records whether the latest listing request was a name search.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.DoctorInfoListRequest
import com.briveno.mingxintai.model.bean.DoctorInfoListResponse
import com.briveno.mingxintai.model.bean.DoctorInfoNameRequest
import com.briveno.mingxintai.model.bean.GetCustomerServiceStaffResponse
import com.briveno.mingxintai.model.bean.GetDirectionsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DoctorListViewModel : BaseViewModel() {
    /**
     * Only this class writes to the mutable holder; observers see it through the read-only
     * uiState.
     */
    private val _uiState: MutableLiveData<DoctorListUiModel> = MutableLiveData()
    val uiState: LiveData<DoctorListUiModel>
        get() = _uiState

    /**
     * Loading states set none of the four result fields. Every other emit call passes exactly one
     * of showError, showSuccess, showCustomer or showDirections, so in each model at most one of
     * them is non-null.
     */
    data class DoctorListUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showSuccess: DoctorInfoListResponse?,
        val showCustomer: GetCustomerServiceStaffResponse?,
        var showDirections: GetDirectionsResponse?
    )

    /** The name of the search whose pages are listed; null while the filtered list is. */
    var searchName: String? = null
        private set

    fun getDoctorListByName(access_token: String, name: String, size: Int, page: Int) {
        // Set before the coroutine starts, so searchName already names this search while it loads
        // and stays set if the request fails.
        searchName = name
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorListUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.service.getDoctorsByName(
                        access_token,
                        DoctorInfoNameRequest(name, size, page)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    // The error is emitted back on the main thread because LiveData's value setter
                    // must run there and throws if called from an IO thread.
                    withContext(Dispatchers.Main) {
                        emitDoctorListUiState(showError = "网络错误，请检查网络")
                    }
                    // A null result lets the outer coroutine go on, and it then emits no result
                    // state, so the error state stays.
                    null
                }
            }

            if (result != null) emitDoctorListUiState(showSuccess = result)
        }
    }

    fun getDoctorList(access_token: String, bean: DoctorInfoListRequest) {
        // Only a page-1 request clears searchName. A request for page 2 or later keeps the name
        // from an earlier search, so paging after a search still reports that search.
        if (bean.page == 1) searchName = null
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorListUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.service.getDoctors(access_token, bean)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main) {
                        emitDoctorListUiState(showError = "网络错误，请检查网络")
                    }
                    null
                }
            }

            if (result != null) emitDoctorListUiState(showSuccess = result)
        }
    }

    fun getCustomerInfo(access_token: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorListUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.service.getCustomerServiceInfo(access_token)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main) {
                        emitDoctorListUiState(showError = "网络错误，请检查网络")
                    }
                    null
                }
            }

            // This state carries only the customer data, so it also resets showSuccess to null. An
            // observer must hold on to the doctor list it already received.
            if (result != null) emitDoctorListUiState(showCustomer = result)
        }
    }

    fun getDirections(access_token: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorListUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.service.getDirections(access_token)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main) {
                        emitDoctorListUiState(showError = "网络错误，请检查网络")
                    }
                    null
                }
            }

            // Directions replace the whole state in the same way, and the other result fields
            // become null.
            if (result != null) emitDoctorListUiState(showDirections = result)
        }
    }

    /**
     * The defaults describe an idle state with no loading, no error and no data. A caller names
     * only the fields it wants to set.
     */
    private fun emitDoctorListUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showSuccess: DoctorInfoListResponse? = null,
        showCustomer: GetCustomerServiceStaffResponse? = null,
        showDirections: GetDirectionsResponse? = null
    ) {
        val uiModel =
            DoctorListUiModel(
                showLoading,
                loadingText,
                showError,
                showSuccess,
                showCustomer,
                showDirections
            )
        // Every caller runs on the main thread, so the value is set synchronously and observers
        // see each state in order.
        _uiState.value = uiModel
    }

}
