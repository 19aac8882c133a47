/*
 * Loads a UserInfo for a unionid: getUserInfo wraps requestUserInfo in safeApiCall with a fixed
 * error text, and requestUserInfo passes the service response to executeResponse.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.UserInfo

class UserInfoRepository : BaseRepository() {

    /**
     * UserInfo is nullable here, though the private request declares a non-null UserInfo.
     */
    suspend fun getUserInfo(unionid: String): Result<UserInfo?> {
        return safeApiCall(
            call = { requestUserInfo(unionid) },
            error = "获取用户信息失败"
        )
    }

    private suspend fun requestUserInfo(unionid: String): Result<UserInfo> {
        return executeResponse(RetrofitClient.service.getUserInfo(unionid))
    }

}
