/*
 * Fetches a patient order by book_id and type: the public call wraps the private request in
 * safeApiCall with a fixed error text, and the request passes the service response to
 * executeResponse.
 */
package com.briveno.mingxintai.model.repository

import com.briveno.mingxintai.base.Result
import com.briveno.mingxintai.model.api.BaseRepository
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.Tasks

class PatientOrderRepository : BaseRepository() {

    /**
     * The result type makes Tasks nullable, though the private request returns non-null Tasks;
     * both arguments reach the service unchanged.
     */
    suspend fun getPatientOrder(book_id: Int, type: Int): Result<Tasks?> {
        return safeApiCall(
            call = { requestPatientOrder(book_id, type) },
            error = "获取病人订单信息失败"
        )
    }

    private suspend fun requestPatientOrder(
        book_id: Int,
        type: Int
    ): Result<Tasks> {
        return executeResponse(RetrofitClient.service.getPatientOrder(book_id, type))
    }

}
