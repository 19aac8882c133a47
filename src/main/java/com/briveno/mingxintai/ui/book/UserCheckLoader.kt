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
     * emitting isLoading = false.
     */
    suspend fun load() {
        // 加载UserCheck数据
        model.emitAppointmentUiState(
            isLoading = true,
            loadingText = "正在查询咨询时间..."
        )

        val userCheckResult = withContext(Dispatchers.IO) {
            model.userCheckRepository.getUserCheck(orderId,unionid)
        }

        when (userCheckResult) {
            is Result.Success -> {
                // A Success with any code other than 200 still counts as a failure, and the
                // server's msg is shown.
                if (userCheckResult.code == 200) {
                    // 创建房间
                    model.emitAppointmentUiState(
                        isLoading = true,
                        loadingText = "正在初始化通话环境..."
                    )
                    
                    // Reached only when the check returned 200, so a failed check never creates a
                    // room.
                    val createRoomResult = withContext(Dispatchers.IO) {
                        model.createRoomRepository.createRoom()
                    }
                    
                    when (createRoomResult) {
                        is Result.Success -> {
                            model.emitAppointmentUiState(
                                isLoading = false,
                                roomId = createRoomResult.data.room_id
                            )
                        }

                        is Result.Error -> {
                            // exception.message can be null, so errorMessage may be null here.
                            model.emitAppointmentUiState(
                                isLoading = false,
                                errorMessage = createRoomResult.exception.message
                            )
                        }
                    }
                } else {
                    model.emitAppointmentUiState(
                        isLoading = false,
                        errorMessage = userCheckResult.msg
                    )
                }
            }
            is Result.Error -> {
                model.emitAppointmentUiState(
                    isLoading = false,
                    errorMessage = userCheckResult.exception.message
                )
            }
        }
    }
}
