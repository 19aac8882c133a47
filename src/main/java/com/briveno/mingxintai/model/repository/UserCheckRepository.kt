/*
 * Queries RoomInfo records for an order and unionid: getUserCheck wraps requestUserCheck in
 * safeApiCall with a fixed error text, and requestUserCheck passes the service response to
 * executeResponse.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.RoomInfo

class UserCheckRepository : BaseRepository() {

    /**
     * The list is nullable in both methods, so the type system makes callers handle a null
     * payload.
     */
    suspend fun getUserCheck(orderId: Int, unionid: String): Result<List<RoomInfo>?> {
        return safeApiCall(
            call = { requestUserCheck(orderId, unionid) },
            error = "获取查询时间状态失败"
        )
    }

    private suspend fun requestUserCheck(orderId: Int, unionid: String): Result<List<RoomInfo>?> {
        return executeResponse(RetrofitClient.service.getUserCheck(orderId, unionid))
    }

}
