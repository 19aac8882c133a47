/*
 * Drives a doctor's consultation-fee and add-number settings by running network calls and
 * publishing each stage as one UI state. Every public method follows the same path: on the main
 * thread it emits a loading state, runs a RetrofitClient.service call on the IO dispatcher, then
 * emits a final state carrying the response. All results pass through one private emitter into one
 * LiveData, so observers see a sequence of complete snapshots rather than separate streams.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.DoctorConsultationSettingsResponse
import com.briveno.mingxintai.model.bean.ModifyCardAddNumberStatusRequest
import com.briveno.mingxintai.model.bean.ModifyConsultationSettingsRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DoctorConsultationViewModel : BaseViewModel() {


    /**
     * Only emitDoctorConsultationUiState writes this; the UI observes the read-only uiState.
     */
    private val _uiState = MutableLiveData<DoctorConsultationUiModel>()
    val uiState: LiveData<DoctorConsultationUiModel> get() = _uiState

    /**
     * Each instance is a full snapshot: fields not passed to the emitter arrive as false, empty or
     * null, so a later state never keeps values from an earlier one.
     */
    data class DoctorConsultationUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showConsultationSettings: DoctorConsultationSettingsResponse?,
        val showModifyConsultation: BaseResponse2?,

        )


    /**
     * 获取医生诊金设置
     */
    fun getDoctorConsultationSettings(access_token: String, doctor_id: String) {
        /**
         * Launching on Main lets the emitter set LiveData.value directly, which LiveData only
         * allows on the main thread.
         */
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorConsultationUiState(showLoading = true, loadingText = "")
            var resp: DoctorConsultationSettingsResponse? = null
            // The suspending call runs on IO; resp is assigned inside and read after the block
            // resumes on Main.
            withContext(Dispatchers.IO) {
                try {
                    resp = RetrofitClient.service.getConsultationSettings(
                        access_token,
                        doctor_id
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    // The error state is emitted from Main because setting value from the IO
                    // thread would throw.
                    withContext(Dispatchers.Main) {
                        emitDoctorConsultationUiState(
                            showLoading = false,
                            showError = "网络错误，请检查网络"
                        )
                    }
                }
            }
            // Runs whether or not the call failed; after an exception resp is still null, so this
            // state carries no settings and a null showError.
            emitDoctorConsultationUiState(showLoading = false, showConsultationSettings = resp)
        }
    }

    /**
     * 医生诊金设置提交
     */
    fun setDoctorConsultationSetting(
        access_token: String,
        type: String,
        status: Int,
        price: Int,
        vip_price: Int,
        address: String
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorConsultationUiState(showLoading = true, loadingText = "")
            // status, price and vip_price go into the request exactly as passed; no range checks
            // happen here.
            val request =
                ModifyConsultationSettingsRequest(type, status, price, vip_price, address)
            var resp: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                try {
                    resp = RetrofitClient.service.doDoctorConsultationSetting(
                        access_token,
                        request
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main) {
                        emitDoctorConsultationUiState(
                            showLoading = false,
                            showError = "网络错误，请检查网络"
                        )
                    }
                }
            }
            emitDoctorConsultationUiState(showLoading = false, showModifyConsultation = resp)
        }
    }


    /**
     * 医生加号设置提交
     */
    fun setDoctorAddCardsSetting(access_token: String, bean: ModifyCardAddNumberStatusRequest) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorConsultationUiState(showLoading = true, loadingText = "")
            var resp: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                try {
                    resp = RetrofitClient.service.doDoctorAddCardSetting(
                        access_token,bean
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main) {
                        emitDoctorConsultationUiState(
                            showLoading = false,
                            showError = "网络错误，请检查网络"
                        )
                    }
                }
            }
            // Reports through the same showModifyConsultation field as
            // setDoctorConsultationSetting, so an observer tells the two results apart only by
            // which call it made.
            emitDoctorConsultationUiState(showLoading = false, showModifyConsultation = resp)
        }
    }

    /**
     * @param showLoading 是否显示加载框
     * @param loadingText 加载提示语
     * @param showError 显示错误信息
     * @param showConsultationSettings 医生诊金设置获取
     * @param showModifyConsultation 医生诊金设置提交
     */
    private fun emitDoctorConsultationUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showConsultationSettings: DoctorConsultationSettingsResponse? = null,
        showModifyConsultation: BaseResponse2? = null
    ) {
        val uiModel = DoctorConsultationUiModel(
            showLoading,
            loadingText,
            showError,
            showConsultationSettings,
            showModifyConsultation
        )
        // Assigning value replaces the whole previous snapshot; for example, an error state
        // followed by the final emit ends with showError null.
        _uiState.value = uiModel
    }

}
