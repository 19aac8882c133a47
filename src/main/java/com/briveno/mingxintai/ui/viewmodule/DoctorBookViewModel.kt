/*
 * A screen-state holder that runs booking, add-request, room and report calls and publishes each
 * outcome as one immutable UI snapshot. Every public method follows the same path: on the main
 * dispatcher it emits a loading snapshot, switches to the IO dispatcher for the request, then
 * emits a snapshot carrying only that call's result. All snapshots go through
 * emitDoctorBookUiState into one LiveData, so observers always see the most recent call's state.
 * Calls are independent, and overlapping calls can finish in any order.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.DoctorBookList2Request
import com.briveno.mingxintai.model.bean.GetDoctorAddNoListResponse
import com.briveno.mingxintai.model.bean.GetDoctorBookListResponse
import com.briveno.mingxintai.model.bean.GetPsychologicalTestLoginUrlResponse
import com.briveno.mingxintai.model.bean.GetRoomIdResponse
import com.briveno.mingxintai.model.bean.RefuseAddRequest
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DoctorBookViewModel : BaseViewModel() {

    /**
     * A whole-screen snapshot in which, as emitted here, at most one result field is set per
     * emission and the rest stay null, so an observer can tell which call finished by which field
     * is non-null.
     */
    data class DoctorBookUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showBookList: GetDoctorBookListResponse?,
        val showBookAddList: GetDoctorAddNoListResponse?,
        val showAgreeAdd: BaseResponse2?,
        val showRefuseAdd: BaseResponse2?,
        val showBookList2: GetDoctorBookListResponse?,
        val showRoomId: GetRoomIdResponse?,
        val showReport: GetPsychologicalTestLoginUrlResponse?
    )

    /**
     * Written only from main-dispatcher coroutines, because LiveData.setValue must run on the main
     * thread.
     */
    private val _uiState = MutableLiveData<DoctorBookUiModel>()
    val uiState: LiveData<DoctorBookUiModel> = _uiState

    fun getDoctorBookList(access_token: String, date: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            // The loader fills a holder rather than returning a value, and the holder's element
            // after the call becomes the result; an ObjectRef's element starts as null, so it
            // stays null if the loader never sets it.
            val result = withContext(Dispatchers.IO) { Ref.ObjectRef<GetDoctorBookListResponse?>().also { loadDoctorBookList(it, access_token, date, this@DoctorBookViewModel) }.element }
            emitDoctorBookUiState(showBookList = result)
        }
    }

    fun getDoctorBookList2(access_token: String, dates: ArrayList<String>) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            // The date list is wrapped in a DoctorBookList2Request and passed inside its own
            // holder, while the result comes back through the outer holder in the same way as
            // getDoctorBookList.
            val result = withContext(Dispatchers.IO) { Ref.ObjectRef<GetDoctorBookListResponse?>().also { loadDoctorBookList2(it, access_token, Ref.ObjectRef<DoctorBookList2Request>().apply { element = DoctorBookList2Request(dates) }, this@DoctorBookViewModel) }.element }
            emitDoctorBookUiState(showBookList2 = result)
        }
    }

    fun getDoctorBookAddList(access_token: String, size: Int, page: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                requestDoctorBookAddList(access_token, size, page)
            }
            // Because showLoading defaults to false, this same emission also ends the loading
            // state started above.
            emitDoctorBookUiState(showBookAddList = result)
        }
    }

    fun doAgreeDoctorBookAdd(access_token: String, id: String, start_time: Int, end_time: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                requestDoAgreeDoctorBookAdd(access_token, id, start_time, end_time)
            }
            emitDoctorBookUiState(showAgreeAdd = result)
        }
    }

    fun doRefuseDoctorBookAdd(access_token: String, id: String, reason: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                // The id and reason are packed into one RefuseAddRequest body instead of being
                // sent as separate arguments.
                requestDoRefuseDoctorBookAdd(access_token, RefuseAddRequest(id,reason))
            }
            emitDoctorBookUiState(showRefuseAdd = result)
        }
    }

    fun getRoomId(access_token: String, book_id: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                Ref.ObjectRef<GetRoomIdResponse?>().also { loadRoomId(it, access_token, book_id, this@DoctorBookViewModel) }.element
            }
            emitDoctorBookUiState(showRoomId = result)
        }
    }

    fun getPsychologicalReport(access_token: String, user_id: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorBookUiState(showLoading = true, loadingText = "加载中...")
            val result = withContext(Dispatchers.IO) {
                Ref.ObjectRef<GetPsychologicalTestLoginUrlResponse?>().also { loadPsychologicalReport(it, access_token, user_id, this@DoctorBookViewModel) }.element
            }
            emitDoctorBookUiState(showReport = result)
        }
    }

    /**
     * Builds a complete snapshot from named arguments, so any field the caller omits is reset to
     * its default (false, empty text or null) rather than kept from the previous state. For
     * example, emitDoctorBookUiState(showRoomId = r) yields showLoading = false and every other
     * result null, which clears an earlier book list from the current state.
     */
    internal fun emitDoctorBookUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showBookList: GetDoctorBookListResponse? = null,
        showBookAddList: GetDoctorAddNoListResponse? = null,
        showAgreeAdd: BaseResponse2? = null,
        showRefuseAdd: BaseResponse2? = null,
        showBookList2: GetDoctorBookListResponse? = null,
        showRoomId: GetRoomIdResponse? = null,
        showReport: GetPsychologicalTestLoginUrlResponse? = null
    ) {
        val uiModel = DoctorBookUiModel(
            showLoading, loadingText, showError, showBookList, showBookAddList,
            showAgreeAdd, showRefuseAdd, showBookList2, showRoomId, showReport
        )
        // Assigning a new object each time means observers are notified even when the content
        // equals the previous snapshot.
        _uiState.value = uiModel
    }
}
