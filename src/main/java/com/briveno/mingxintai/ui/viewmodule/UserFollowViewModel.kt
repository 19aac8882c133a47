/*
 * Fetches a user's following list and unfollows doctors over the network, publishing each step as
 * one UI snapshot through LiveData. Each public call first emits a loading state on the main
 * thread, runs its service call on the IO dispatcher, and then emits a final state carrying the
 * result. Every emission is built by one private helper, so observers always receive a whole new
 * snapshot.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.GetFollowingListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserFollowViewModel : BaseViewModel(){

    private val _uiState = MutableLiveData<UserFollowUiModel>()
    val uiState: LiveData<UserFollowUiModel>
        get() = _uiState

    data class UserFollowUiModel(
        val showLoading : Boolean,
        val loadingText : String, //加载框的提示内容
        val showError : String?, // 网络请求错误的提示内容
        val showSuccess : GetFollowingListResponse?, // 获取关注列表 --> 成功的结果
        val showClearFollow : BaseResponse2?, // 取消关注 --> 成功的结果
    )

    fun getFollowList(access_token: String, size: Int, page: Int) {
        viewModelScope.launch(Dispatchers.Main){
            emitUserFollowUiState(showLoading = true, loadingText = "加载中...")

            // Stays null if the request throws, so the final state then carries a null list.
            var response: GetFollowingListResponse? = null
            withContext(Dispatchers.IO){
                try {
                    response = RetrofitClient.service.getFollowingList(access_token, size, page)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    // LiveData value may only be set on the main thread, hence the switch back
                    // from IO. On failure, observers see this error state and then, right after,
                    // the final state with no error and a null result.
                    withContext(Dispatchers.Main){
                        emitUserFollowUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // 取消 loading 对话框
            emitUserFollowUiState(showSuccess = response)
        }
    }

    /**
     * Emits the same loading, error and final sequence as getFollowList, but the outcome goes in
     * showClearFollow while showSuccess is null.
     */
    fun cancelFollow(access_token: String, doctor_id: String) {
        viewModelScope.launch(Dispatchers.Main){
            emitUserFollowUiState(showLoading = true, loadingText = "加载中...")

            var resp: BaseResponse2? = null
            withContext(Dispatchers.IO){
                try {
                    resp = RetrofitClient.service.doUnfollow(access_token, doctor_id)
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message
                    withContext(Dispatchers.Main){
                        emitUserFollowUiState(showError = "网络错误，请检查网络")
                    }
                }
            }
            // 取消 loading 对话框
            emitUserFollowUiState(showSuccess = null, showClearFollow = resp)
        }
    }

    /**
     * Any field not passed takes its default, so each call replaces the whole state instead of
     * merging with the previous one; for example, a final emit clears showLoading to false.
     */
    private fun emitUserFollowUiState(
        showLoading : Boolean = false,
        loadingText : String = "",
        showError : String? = null,
        showSuccess : GetFollowingListResponse? = null, // 获取关注列表 --> 成功的结果
        showClearFollow : BaseResponse2? = null, // 取消关注 --> 成功的结果
    ){
        val uiModel = UserFollowUiModel(showLoading, loadingText, showError, showSuccess, showClearFollow)
        _uiState.value = uiModel
    }

}
