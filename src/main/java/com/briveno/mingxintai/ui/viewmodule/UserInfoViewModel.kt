/*
 * Drives user-profile screens. Every public method except doUpload launches a coroutine on the
 * main thread, posts a loading state, runs one request on the IO dispatcher, then posts a second
 * state carrying that request's result. All states pass through emitUserInfoUiState into a single
 * LiveData, so an observer reads the whole screen from one UserInfoUiModel. Each emit builds a
 * fresh model, so only the fields passed in that call are set and the rest fall back to their
 * defaults. Work is tied to viewModelScope, so it stops when the view model is cleared.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.DoctorInfoBeanRequest
import com.briveno.mingxintai.model.bean.GetDirectionsResponse
import com.briveno.mingxintai.model.bean.UserInfoResponse
import com.briveno.mingxintai.model.bean.VisitorInfoBean
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class UserInfoViewModel : BaseViewModel(){

    /**
     * Backing store that only emitUserInfoUiState writes; views observe the read-only uiState
     * instead.
     */
    private val _uiState = MutableLiveData<UserInfoUiModel>()
    val uiState: LiveData<UserInfoUiModel> get() = _uiState


    /**
     * 获取用户资料
     */
    fun getUserInfo(
        access_token: String,
        user_id: String
    ) {
        // The coroutine starts on Main because emitUserInfoUiState sets LiveData.value, which must
        // run on the main thread. The request is moved to IO with withContext, and the coroutine
        // resumes on Main to post the result.
        viewModelScope.launch(Dispatchers.Main) {
            // 更新 UI
            emitUserInfoUiState(showLoading = true, loadingText = "加载中...")
           val  userInfo = withContext(Dispatchers.IO) {
                // Ref.ObjectRef is a mutable holder whose element starts as null. The request
                // receives the holder, and the block returns whatever element holds once the call
                // returns, so a holder left unset yields a null showGetInfo.
                Ref.ObjectRef<UserInfoResponse?>().also { requestUserInfo(it, access_token, user_id) }.element
            }
            // 更新 UI
            emitUserInfoUiState(
                showLoading = false,
                showGetInfo = userInfo
            )
        }
    }

    /**
     * 完善用户资料
     */
    fun setUserInfo(
        access_token: String,
        nick: String,
        name: String,
        gender: Int,
        family: String,
        image: String,
        phone: String
    ) {

        viewModelScope.launch(Dispatchers.Main) {
            emitUserInfoUiState(showLoading = true, loadingText = "加载中...")
            // The arguments are positional, so their order must match VisitorInfoBean's
            // constructor parameters.
            val visitorInfoBean = VisitorInfoBean(
                nick, name, gender, family, image, phone,
            )
            val  setInfoResult = withContext(Dispatchers.IO) {
                setVisitorInfoRequest(access_token,visitorInfoBean)
            }
            emitUserInfoUiState(showLoading = false, showSetInfo = setInfoResult)
        }
    }

    /**
     * 完善检验师资料
     */
    fun setDoctorInfo(
        access_token: String,
        attr: String,
        value: String
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserInfoUiState(showLoading = true, loadingText = "加载中...")
            val request = DoctorInfoBeanRequest(attr, value)
            val  setInfoResult = withContext(Dispatchers.IO) {
                setDoctorInfoRequest(access_token,request)
            }
            emitUserInfoUiState(showLoading = false, showSetInfo = setInfoResult)
        }
    }

    /**
     * 获取指点科室列表
     */
    fun getDirections(access_token: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserInfoUiState(showLoading = true, loadingText = "加载中...")
            val directions = withContext(Dispatchers.IO) {
                Ref.ObjectRef<GetDirectionsResponse?>().also { fetchDirections(it, access_token) }.element
            }
            emitUserInfoUiState(showLoading = false, showDirections = directions)
        }
    }


    /**
     * 上传头像文件
     */
    fun doUpload(
        access_token: String,
        file_path: String
    ) {
        // The file and request body are built on the calling thread before the coroutine starts.
        // For example, "avatar.png" gives photoFileType "png". The RequestBody reads the file's
        // bytes only when OkHttp writes it out.
        val file = File(file_path)
        // 文件扩展名，没有扩展名时为空串
        val photoFileType = file_path.substringAfterLast('.',"")

        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)

        viewModelScope.launch(Dispatchers.Main) {
            // This coroutine emits only the loading state, with empty text. The upload task
            // receives this view model instance and is run through its invoke operator on IO.
            emitUserInfoUiState(showLoading = true, loadingText = "")
            withContext(Dispatchers.IO) {
               UploadAvatarTask(this@UserInfoViewModel, access_token, photoFileType, fileBody)()
            }
        }
    }



    /**
     * 统一验证码接口，用于获取修改手机号的验证码
     */
    fun getSMS(phone: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserInfoUiState(showLoading = true, loadingText = "加载中...")
            val sms = withContext(Dispatchers.IO) {
               Ref.ObjectRef<BaseResponse2?>().also { requestSms(it, phone) }.element
            }
            emitUserInfoUiState(showLoading = false, showGetSMS = sms)
        }
    }

    /**
     * 修改手机号
     * @param phone String
     * @param code String
     */
    fun modifyPhone(
        access_token: String,
        phone: String,
        code: String
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserInfoUiState(showLoading = true, loadingText = "加载中...")
            val modifyPhone = withContext(Dispatchers.IO) {
                Ref.ObjectRef<BaseResponse2?>().also { requestModifyPhone(it, access_token, phone, code) }.element
            }
            emitUserInfoUiState(showLoading = false, showModify = modifyPhone)
        }
    }

    /**
     * 注销用户
     */
    fun unregister(
        access_token: String,
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            emitUserInfoUiState(showLoading = true, loadingText = "注销中...")
            // If viewModelScope is cancelled while the request runs, withContext throws on
            // resumption and the final emit is skipped. The loading state then stays as the last
            // value.
            val unregister = withContext(Dispatchers.IO) {
                unregisterRequest(access_token)
            }
            emitUserInfoUiState(showLoading = false, showUnregister = unregister)
        }
    }

    /**
     * Builds a complete UserInfoUiModel from named arguments, and any field not passed resets to
     * its default. For example, a call with only showLoading = true clears a showGetInfo posted
     * earlier. It must be called on the main thread because it sets LiveData.value.
     */
    internal fun emitUserInfoUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showGetInfo: UserInfoResponse? = null,
        showImageUrl: String? = null,
        showSetInfo: BaseResponse2? = null,
        showGetSMS: BaseResponse2? = null,
        showModify: BaseResponse2? = null,
        showDirections: GetDirectionsResponse? = null,
        showUnregister: BaseResponse2? = null
    ) {
        val uiModel = UserInfoUiModel(
            showLoading,loadingText,showError,showGetInfo,showImageUrl,showSetInfo,showGetSMS,showModify,showDirections,showUnregister)
        _uiState.value = uiModel
    }
    /**
     * Snapshot of the whole screen state in which every field is a val except showDirections,
     * which is a var. As a data class, two snapshots with equal fields compare equal.
     */
    data class UserInfoUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showGetInfo: UserInfoResponse?,
        val showImageUrl: String?,
        val showSetInfo: BaseResponse2?,
        val showGetSMS: BaseResponse2?,
        val showModify: BaseResponse2?,
        var showDirections: GetDirectionsResponse?,
        val showUnregister: BaseResponse2?
    )
}
