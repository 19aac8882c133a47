/*
 * Runs the checks before a consultation and reports each stage through the model's
 * emitAppointmentUiState. load fetches the user check for orderId and unionid, and only an
 * accepted check leads to room creation. A created room's room_id is emitted, and failures surface
 * as showError text.
 */
package com.briveno.mingxintai.ui.book

import com.briveno.mingxintai.base.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserCheckLoader(
    private val model: BookListViewModel,
    private val orderId: Int,
    private val unionid : String
) {
    /**
     * Two steps: a room is created only after the user check succeeds. Every branch ends by
     * emitting showLoading = false.
     */
    suspend fun load() {
        // 加载UserCheck数据
        model.emitAppointmentUiState(
            showLoading = true,
            loadingText = "正在查询咨询时间..."
        )

        // Repository calls run on Dispatchers.IO, while the state emissions stay on the caller's
        // context.
        val userCheckResult = withContext(Dispatchers.IO) {
            model.userCheckRepository.getUserCheck(orderId,unionid)
        }

        when (userCheckResult) {
            is Result.Success -> {
                // A Success can still be a rejection: any code other than 200 reports the server's
                // msg, and no room is created.
                if (userCheckResult.code == 200) {
                    // 创建房间
                    model.emitAppointmentUiState(
                        showLoading = true,
                        loadingText = "正在初始化通话环境..."
                    )
                    
                    val createRoomResult = withContext(Dispatchers.IO) {
                        model.createRoomRepository.createRoom()
                    }
                    
                    when (createRoomResult) {
                        is Result.Success -> {
                            model.emitAppointmentUiState(
                                showLoading = false,
                                room_id = createRoomResult.data.room_id
                            )
                        }

                        is Result.Error -> {
                            // exception.message can be null, so showError may be null here.
                            model.emitAppointmentUiState(
                                showLoading = false,
                                showError = createRoomResult.exception.message
                            )
                        }
                    }
                } else {
                    model.emitAppointmentUiState(
                        showLoading = false,
                        showError = userCheckResult.msg
                    )
                }
            }
            is Result.Error -> {
                // The user check itself failed, so createRoom is never attempted.
                model.emitAppointmentUiState(
                    showLoading = false,
                    showError = userCheckResult.exception.message
                )
            }
        }
    }
}
