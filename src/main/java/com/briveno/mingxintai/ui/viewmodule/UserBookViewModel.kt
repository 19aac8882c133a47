/*
 * Loads a visitor's booking list, posts a comment on a doctor and fetches a room id, each with one
 * network call through RetrofitClient.service. Each public method launches on the main thread in
 * viewModelScope, emits a loading state, runs the call on the IO dispatcher, then emits a
 * non-loading state carrying the response. All three share one LiveData, and every emission is a
 * whole new UserBookUiModel, so fields not passed fall back to null or false.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.CreateCommentRequest
import com.briveno.mingxintai.model.bean.CreateCommentResponse
import com.briveno.mingxintai.model.bean.GetRoomIdResponse
import com.briveno.mingxintai.model.bean.GetVisitorBookListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserBookViewModel : BaseViewModel() {

    /**
     * One snapshot of the screen; each emission sets at most one of showSuccess, showDoComment and
     * showRoomId, so observers tell which call finished by which field is non-null.
     */
    data class UserBookUiModel(val showLoading: Boolean, val loadingText: String,
                                  val showError: String?, val showSuccess: GetVisitorBookListResponse?,
                                  val showDoComment:CreateCommentResponse?,val showRoomId:GetRoomIdResponse?
                                  )

    /**
     * Written only through emitUserBookUiState, which always runs on the main thread.
     */
    private val _uiState = MutableLiveData<UserBookUiModel>()
    val uiState: LiveData<UserBookUiModel> get() = _uiState

    fun getUserBookList(access_token: String,type:Int,sort:Int,size: Int,page:Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserBookUiState(showLoading = true, loadingText = "加载中...")
            var getVisitorBookListResponse: GetVisitorBookListResponse? = null
            withContext(Dispatchers.IO) {
                try {
                    getVisitorBookListResponse = RetrofitClient.service.getVisitorBookList(access_token,type,sort,size,page)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Switches back to Main because emitUserBookUiState sets LiveData.value, which
                    // must be called on the main thread.
                    withContext(Dispatchers.Main) {
                        emitUserBookUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // Runs whether or not the call threw; after a failure the response is still null, so
            // this state comes right after the error state with showSuccess null.
            emitUserBookUiState(showLoading = false, showSuccess = getVisitorBookListResponse)

        }
    }

    fun doComment(access_token: String, doctor_id: String, star: Int, content: String){
        viewModelScope.launch(Dispatchers.Main) {
            emitUserBookUiState(showLoading = true, loadingText = "加载中...")
            var createCommentRequest = CreateCommentRequest(doctor_id,star,content)
            var createCommentResponse :CreateCommentResponse? = null
            withContext(Dispatchers.IO) {
                try {
                    createCommentResponse = RetrofitClient.service.doComment(access_token,createCommentRequest)
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        emitUserBookUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // Same order as in getUserBookList: this final state follows any error state, with
            // showDoComment null on failure.
            emitUserBookUiState(showLoading = false, showDoComment = createCommentResponse)
        }
    }


    fun getRoomId(access_token:String,book_id:String){
        viewModelScope.launch(Dispatchers.Main){
            emitUserBookUiState(showLoading = true, loadingText = "加载中...")
            var getRoomIdResponse:GetRoomIdResponse? = null
            withContext(Dispatchers.IO) {
                try {
                    getRoomIdResponse = RetrofitClient.service.getRoomId(access_token,book_id)
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        emitUserBookUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            emitUserBookUiState(showLoading = false, showRoomId = getRoomIdResponse)
        }
    }

    /**
     * Defaults let each caller name only the fields it changes; every other field resets rather
     * than keeping its previous value.
     */
    private fun emitUserBookUiState(showLoading: Boolean = false, loadingText: String = "",
                                        showError: String? = null, showSuccess: GetVisitorBookListResponse? = null,
                                        showDoComment:CreateCommentResponse? = null,showRoomId:GetRoomIdResponse? = null){
        val uiModel = UserBookUiModel(showLoading, loadingText, showError, showSuccess,showDoComment,showRoomId)
        // Uses value rather than postValue, so observers see each state at once and in order.
        _uiState.value = uiModel
    }
}
