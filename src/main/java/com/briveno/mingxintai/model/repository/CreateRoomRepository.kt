/*
 * Requests a new mobile room and returns its RoomInfo as a Result; createRoom runs generateRoom
 * inside safeApiCall.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.RoomInfo

class CreateRoomRepository : BaseRepository() {
    suspend fun createRoom(): Result<RoomInfo> {
        return safeApiCall(
            call = { generateRoom() },
            errorMessage = "建立房间号失败"

        )
    }

    /**
     * Sends no caller data, so each call asks the service for a fresh room and converts the reply
     * with executeResponse.
     */
    private suspend fun generateRoom(): Result<RoomInfo> {
        return executeResponse(RetrofitClient.service.createMobileRoom())
    }
}
