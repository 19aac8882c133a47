/*
 * Fetches a doctor's income, either one page of a month or a whole year, and publishes each step
 * as one immutable UI snapshot through LiveData. Each fetch emits a loading snapshot, then runs
 * the Retrofit call on the IO dispatcher. A failure emits an error snapshot from the main thread,
 * and a success emits the response. Each emit replaces the whole snapshot, so month and year
 * results never appear together.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.GetIncomeCountResponse
import com.briveno.mingxintai.model.bean.GetIncomeResponse
import com.briveno.mingxintai.model.bean.IncomeRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DoctorIncomeViewModel: BaseViewModel() {

    /**
     * A snapshot is always built whole, so a month result carries showYear as null and a year
     * result carries showMonth as null.
     */
    data class DoctorIncomeUiModel (
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showMonth: GetIncomeResponse?,
        val showYear: GetIncomeCountResponse?
    )

    /**
     * Written only through emitDoctorIncomeUiState on the main thread, since LiveData.value may
     * only be set there.
     */
    private val _uiState = MutableLiveData<DoctorIncomeUiModel>()
    val uiState: LiveData<DoctorIncomeUiModel>
        get() {
            return _uiState
        }
    fun getMonthIncome(access_token:String,year:Int,month:Int,size:Int,page:Int){
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorIncomeUiState(showLoading =true,loadingText = "加载中...")
            var resp: GetIncomeResponse? = null
            val bean = IncomeRequest(1,year,month,size,page)
            withContext(Dispatchers.IO){
                try {
                    resp = RetrofitClient.service.getIncome(access_token,bean)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    // Switches back to Main before emitting, because setting LiveData.value from
                    // the IO thread would throw.
                    withContext(Dispatchers.Main) {
                        emitDoctorIncomeUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // Skipped after a failure, with resp still null, so the error state stays.
            if (resp != null) emitDoctorIncomeUiState(showMonth = resp)
        }
    }

    fun getYearIncome(access_token: String,year: Int){
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorIncomeUiState(showLoading =true,loadingText = "加载中...")
            var resp : GetIncomeCountResponse? = null
            withContext(Dispatchers.IO){
                try {
                    resp = RetrofitClient.service.getMonthIncome(access_token,year)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main) {
                        emitDoctorIncomeUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // As with the month fetch, a failed call leaves resp null, so the error snapshot is
            // not overwritten.
            if (resp != null) emitDoctorIncomeUiState(showYear =resp)
        }
    }

    /**
     * Every parameter has a default, so naming one field resets the rest; for example showYear =
     * resp yields showLoading false, loadingText "" and showError null.
     */
    private fun emitDoctorIncomeUiState(
        showLoading:Boolean = false,
        loadingText:String = "",
        showError:String? = null,
        showMonth:GetIncomeResponse? = null,
        showYear:GetIncomeCountResponse? = null
    ){
        val uiModel = DoctorIncomeUiModel(
            showLoading, loadingText, showError, showMonth, showYear
        )
        _uiState.value = uiModel
    }

}
