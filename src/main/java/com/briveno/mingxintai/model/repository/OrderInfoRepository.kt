/*
 * Fetches OrderInfo for one unionid through safeApiCall, using a fixed error message.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.OrderInfo

class OrderInfoRepository : BaseRepository() {

    suspend fun getOrderInfo(unionid: String): Result<OrderInfo> {
        return  safeApiCall(
            call = { requestOrderInfo(unionid) },
            errorMessage = "获取用户订单信息失败"
        )
    }

    private suspend fun requestOrderInfo(unionid: String): Result<OrderInfo> {
        // The endpoint used is getOrderList, yet executeResponse here yields a Result typed as a
        // single OrderInfo.
        return executeResponse(RetrofitClient.service.getOrderList(unionid))
    }
}
