/*
 * Fetches a BookList for one unionid: getBookList passes requestBookList and a fixed error message
 * to BaseRepository's safeApiCall, and requestBookList turns the service response into a Result
 * through executeResponse.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BookList

class BookListRepository : BaseRepository() {

    suspend fun getBookList(unionid: String): Result<BookList> {
        return  safeApiCall(
            call = { requestBookList(unionid) },
            errorMessage = "获取用户预约信息失败"
        )
    }

    private suspend fun requestBookList(unionid: String): Result<BookList> {
        return executeResponse(RetrofitClient.service.getBookList(unionid))
    }
}
