/*
 * Backs an order-info screen by running repository calls in coroutines and publishing each outcome
 * as one snapshot on a single LiveData. getOrderInfo loads the order and then the user profile;
 * getUserCheck checks the order for the user and creates a room only when that check returns code
 * 200. Every update goes through emitOrderInfoUiState, which builds a whole new model, so each
 * emission replaces the previous fields rather than merging with them.
 */
package com.briveno.mingxintai.ui.orderinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.bean.OrderInfo
import com.briveno.mingxintai.model.bean.UserInfo
import com.briveno.mingxintai.model.repository.CreateRoomRepository
import com.briveno.mingxintai.model.repository.OrderInfoRepository
import com.briveno.mingxintai.model.repository.UserCheckRepository
import com.briveno.mingxintai.model.repository.UserInfoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderInfoViewModel(
    private val orderInfoRepository: OrderInfoRepository,
    private val userCheckRepository: UserCheckRepository,
    private val createRoomRepository: CreateRoomRepository,
    private val userInfoRepository: UserInfoRepository
) : BaseViewModel() {
    private val _uiState = MutableLiveData<OrderInfoUiModel>()
    val uiState: LiveData<OrderInfoUiModel> get() = _uiState

    fun getOrderInfo(unionid: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitOrderInfoUiState(showLoading = true, loadingText = "加载个人信息中...")
            val result = withContext(Dispatchers.IO) { orderInfoRepository.getOrderInfo(unionid) }
            // This runs only after the order call has finished, so the two loads happen one after
            // the other.
            val userInfoResult = userInfoRepository.getUserInfo(unionid)
            if (result is Result.Success) {
                if (userInfoResult is Result.Success) {
                    // The order result's msg travels in showError alongside the data and profile,
                    // all in the same snapshot.
                    emitOrderInfoUiState(
                        showError = result.msg,
                        showSuccess = result.data,
                        userInfo = userInfoResult.data
                    )
                } else {
                    // A failed profile load still shows the order, with userInfo left null and no
                    // error shown for the profile.
                    emitOrderInfoUiState(showSuccess = result.data)
                }

            } else if (result is Result.Error) {
                // When the order load fails, the profile result is discarded even if it succeeded.
                emitOrderInfoUiState(showError = result.exception.message)
            }
        }
    }

    fun getUserCheck(orderId: Int, unionid: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitOrderInfoUiState(showLoading = true, loadingText = "正在查询咨询时间...")
            val userCheckResult = withContext(Dispatchers.IO) {
                userCheckRepository.getUserCheck(
                    orderId,
                    unionid
                )
            }
            if (userCheckResult is Result.Success) {

                // A Success result alone is not enough; any other code surfaces its msg as an
                // error.
                if (userCheckResult.code == 200) {
                    // The loading state stays on into the second phase, with new text.
                    emitOrderInfoUiState(showLoading = true, loadingText = "正在初始化通话环境...")
                    val createRoomResult = withContext(Dispatchers.IO) { createRoomRepository.createRoom() }
                    if (createRoomResult is Result.Success) {

                        // This snapshot has showLoading false and null error, order and profile,
                        // so a nonzero room_id such as 57 is the only signal that the room is
                        // ready.
                        emitOrderInfoUiState(room_id = createRoomResult.data.room_id)
                    } else if (createRoomResult is Result.Error) {

                        emitOrderInfoUiState(showError = createRoomResult.exception.message)
                    }

                } else {
                    emitOrderInfoUiState(showError = userCheckResult.msg)
                }
            } else if (userCheckResult is Result.Error) {
                emitOrderInfoUiState(showError = userCheckResult.exception.message)
            }
        }


    }


    /**
     * Parameters that are not passed fall back to their defaults, so each call clears loading,
     * error, data and resets room_id to 0.
     */
    private fun emitOrderInfoUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showSuccess: OrderInfo? = null,
        room_id: Int = 0,
        userInfo: UserInfo? = null
    ) {
        val uiModel = OrderInfoUiModel(showLoading, loadingText, showError, showSuccess, userInfo, room_id)
        // Assigning value must happen on the main thread; both launches use Dispatchers.Main,
        // which also keeps emissions in call order.
        _uiState.value = uiModel
    }

    /**
     * Of these fields, only room_id is declared var.
     */
    data class OrderInfoUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showSuccess: OrderInfo?,
        val userInfo: UserInfo?,
        var room_id: Int = 0
    )

}
