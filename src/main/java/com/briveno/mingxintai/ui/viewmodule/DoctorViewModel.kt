/*
 * Drives a doctor screen: each public method starts a coroutine on the main thread, emits a
 * loading state, runs one network call on the IO dispatcher, then emits the result. Every result
 * goes through the single uiState LiveData as a new DoctorUiModel, built by emitDoctorUiState, in
 * which only the fields passed in are set. Each emission therefore replaces the previous one
 * instead of merging into it. Most calls hand a Ref.ObjectRef and this view model to a helper and
 * read the ref's element afterwards. checkVipRequest and doUpload emit only the loading state
 * themselves.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.BookAddNoRequestBean
import com.briveno.mingxintai.model.bean.BookRequestBean
import com.briveno.mingxintai.model.bean.DoctorConsultationSettingsResponse
import com.briveno.mingxintai.model.bean.DoctorInfoResponse
import com.briveno.mingxintai.model.bean.DoctorSchedulesRequest
import com.briveno.mingxintai.model.bean.DoctorSchedulesResponse
import com.briveno.mingxintai.model.bean.FollowStatusBean
import com.briveno.mingxintai.model.bean.GetCommentListResponse
import com.briveno.mingxintai.model.bean.UserInfoResponse
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

class DoctorViewModel : BaseViewModel() {

    /**
     * The only mutable state here. It is written only by emitDoctorUiState, and because that
     * assigns value, it must run on the main thread.
     */
    private val _uiState = MutableLiveData<DoctorUiModel>()
    /**
     * Read-only view for observers. Each model replaces the last, so an observer reacts to
     * whichever fields are non-null in the current one.
     */
    val uiState: LiveData<DoctorUiModel>
        get() = _uiState

    /**
     * 获得医生信息
     */
    fun getDoctorInfo(access_token: String, doctor_id: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // The loading state is emitted first so the UI shows progress. It also nulls every
            // other field, so data from an earlier emission is no longer in uiState.
            emitDoctorUiState(showLoading = true)
            // Stays null if the request fails; fetchDoctorInfo has then emitted the error.
            var showDoctorInfo: DoctorInfoResponse? = null
            // The network call runs off the main thread. withContext resumes on Main afterwards,
            // so the following emission may set the LiveData.
            withContext(Dispatchers.IO) {
                // The helper gets a fresh ref and this view model. Reading element after it
                // returns gives whatever the helper stored, or null if it stored nothing.
                showDoctorInfo = Ref.ObjectRef<DoctorInfoResponse?>().also { fetchDoctorInfo(it, access_token, doctor_id, this@DoctorViewModel) }.element
            }
            // One emission both hides loading and carries the result. A null result still clears
            // the loading flag.
            emitDoctorUiState(showLoading = false, showDoctorInfo = showDoctorInfo)
        }
    }

    /**
     * 获取医生问诊设置
     */
    fun getDoctorConsultationSettings(access_token: String, doctor_id: String) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showConsultationSettings: DoctorConsultationSettingsResponse? = null
            withContext(Dispatchers.IO) {
                // Unlike the ref-based calls, this helper returns its result directly.
                showConsultationSettings = fetchConsultationSettings(access_token, doctor_id)
            }
            emitDoctorUiState(showLoading = false, showConsultationSettings = showConsultationSettings)
        }
    }

    /**
     * 获取号源
     */
    fun getDoctorSchedules(access_token: String, doctor_id: String, dates: ArrayList<String>) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            // The request is built on the main thread before the IO switch and wrapped in a ref,
            // the form fetchDoctorSchedules takes.
            val doctorSchedulesRequest = Ref.ObjectRef<DoctorSchedulesRequest>().apply { element = DoctorSchedulesRequest(doctor_id, dates) }
            var showSchedules: DoctorSchedulesResponse? = null
            withContext(Dispatchers.IO) {
                showSchedules = Ref.ObjectRef<DoctorSchedulesResponse?>().also { fetchDoctorSchedules(it, access_token, doctorSchedulesRequest, this@DoctorViewModel) }.element
            }
            emitDoctorUiState(showLoading = false, showSchedules = showSchedules)
        }
    }

    /**
     * VIP权限验证
     */
    fun checkVipRequest(access_token: String, doctor_id: String, consultation_mode: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            // No emission follows this block in this method, so showLoading stays true in uiState
            // until something else emits. The outcome path runs through CheckVipRequestTask, which
            // receives this view model.
            withContext(Dispatchers.IO) {
                // 结果在请求内部下发
                CheckVipRequestTask(Ref.ObjectRef(), access_token, doctor_id, consultation_mode, this@DoctorViewModel)()
            }
        }
    }

    fun doBookRequest(access_token: String, bean: BookRequestBean) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showDoBook: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                // Task objects are constructed and then invoked with (), so the request runs
                // during that invoke on the IO thread and fills the ref before element is read.
                showDoBook = Ref.ObjectRef<BaseResponse2?>().also { DoBookRequestTask(it, access_token, bean, this@DoctorViewModel)() }.element
            }
            emitDoctorUiState(showLoading = false, showDoBook = showDoBook)
        }
    }

    fun doBookAddRequest(access_token: String, bean: BookAddNoRequestBean) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showDoBookAdd: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                showDoBookAdd = Ref.ObjectRef<BaseResponse2?>().also { DoBookAddRequestTask(it, access_token, bean, this@DoctorViewModel)() }.element
            }
            emitDoctorUiState(showLoading = false, showDoBookAdd = showDoBookAdd)
        }
    }

    fun getComments(access_token: String, doctor_id: String, size: Int, page: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showCommentsList: GetCommentListResponse? = null
            withContext(Dispatchers.IO) {
                showCommentsList = fetchComments(access_token, doctor_id, size, page)
            }
            emitDoctorUiState(showLoading = false, showCommentsList = showCommentsList)
        }
    }

    fun doLikeComment(access_token: String, comment_id: String, flag: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showDoLikeComments: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                // flag is passed through unchanged. Which way it toggles the like is decided
                // inside LikeCommentRequest.
                showDoLikeComments = Ref.ObjectRef<BaseResponse2>().also { LikeCommentRequest(flag, it, access_token, comment_id, this@DoctorViewModel)() }.element
            }
            emitDoctorUiState(showLoading = false, showDoLikeComments = showDoLikeComments)
        }
    }

    fun getFollowStatus(access_token: String, doctor_id: String){
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showFollowStatus: FollowStatusBean? = null
            withContext(Dispatchers.IO) {
                showFollowStatus = Ref.ObjectRef<FollowStatusBean?>().also { fetchFollowStatus(it, access_token, doctor_id, this@DoctorViewModel) }.element
            }
            emitDoctorUiState(showLoading = false, showFollowStatus = showFollowStatus)
        }
    }

    fun doFollow(access_token: String, doctor_id: String, flag: Boolean){
        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            var showDoFollow: BaseResponse2? = null
            withContext(Dispatchers.IO) {
                // Same ref pattern as doLikeComment, with flag forwarded to FollowRequest.
                showDoFollow = Ref.ObjectRef<BaseResponse2>().also { FollowRequest(flag, it, access_token, doctor_id, this@DoctorViewModel)() }.element
            }
            emitDoctorUiState(showLoading = false, showDoFollow = showDoFollow)
        }
    }

    fun doUpload(access_token: String, file_path: String){
        val file = File(file_path)
        // File extension sent as the upload type. It stays empty when the path contains no dot.
        var type = ""

        // 取最后一个"."之后的文件后缀作为上传类型
        for (char in file_path.withIndex().reversed()) {
            if (char.value == '.') {
                type = file_path.substring(char.index)
                break
            }
        }
        // Removes the leading dot, so ".jpg" becomes "jpg". When no dot was found, drop(1) on ""
        // returns "" without error.
        type = type.drop(1)


        // The body is built on the caller's thread before the coroutine starts. Its media type is
        // generic binary; the concrete kind travels separately in type.
        val requestFile: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            file
        )

        viewModelScope.launch(Dispatchers.Main) {
            emitDoctorUiState(showLoading = true)
            // Unlike the other calls, no closing emission follows here in this method, so clearing
            // the loading state is left to whatever uploadImage does with the view model's state.
            withContext(Dispatchers.IO) {
                // 结果在请求内部下发
                uploadImage(access_token, type, requestFile)
            }
        }
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(access_token: String, user_id: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // The only call in this file that sets a loading text. Everywhere else the default
            // empty string is sent.
            emitDoctorUiState(showLoading = true, loadingText = "加载中...")
            var showGetInfo : UserInfoResponse? = null
            withContext(Dispatchers.IO) {
                showGetInfo = Ref.ObjectRef<UserInfoResponse>().also { loadUserInfo(it, access_token, user_id, this@DoctorViewModel) }.element
            }
            emitDoctorUiState(showLoading = false, showGetInfo = showGetInfo)
        }
    }

    /**
     * Every parameter has a default (false, "" or null). A call therefore sets only what it names,
     * and all other fields come out empty in the new model; e.g. emitDoctorUiState(showLoading =
     * true) drops any earlier showDoctorInfo.
     */
    internal fun emitDoctorUiState(
        showLoading: Boolean = false,
        loadingText: String = "",
        showError: String? = null,
        showDoctorInfo: DoctorInfoResponse? = null,
        showConsultationSettings: DoctorConsultationSettingsResponse? = null,
        showSchedules: DoctorSchedulesResponse? = null,
        showDoBook: BaseResponse2? = null,
        showDoBookAdd: BaseResponse2? = null,
        showBookView: Int? = null,
        showVipFailed: String? = null,
        showCommentsList: GetCommentListResponse? = null,
        showDoLikeComments: BaseResponse2? = null,
        showDoFollow: BaseResponse2? = null,
        showFollowStatus: FollowStatusBean? = null,
        showImageUrl: String? = null,
        showGetInfo: UserInfoResponse? = null
    ) {
        val uiModel = DoctorUiModel(
            showLoading = showLoading,
            loadingText = loadingText,
            showError = showError,
            showDoctorInfo = showDoctorInfo,
            showConsultationSettings = showConsultationSettings,
            showSchedules = showSchedules,
            showDoBook = showDoBook,
            showDoBookAdd = showDoBookAdd,
            showBookView = showBookView,
            showVipFailed = showVipFailed,
            showCommentsList = showCommentsList,
            showDoLikeComments = showDoLikeComments,
            showDoFollow = showDoFollow,
            showFollowStatus = showFollowStatus,
            showImageUrl = showImageUrl,
            showGetInfo = showGetInfo
        )
        // The assignment takes effect synchronously. Every call to this method in this file is in
        // Main-dispatched code outside withContext(IO), which LiveData requires for setting value.
        _uiState.value = uiModel
    }

    /**
     * Snapshot of one emission. The calls in this file each pass at most one result field
     * alongside the loading flag. Being a data class, two emissions with equal fields compare
     * equal.
     */
    data class DoctorUiModel(
        val showLoading: Boolean,
        val loadingText: String,
        val showError: String?,
        val showDoctorInfo: DoctorInfoResponse?,
        val showConsultationSettings: DoctorConsultationSettingsResponse?,
        val showSchedules: DoctorSchedulesResponse?,
        val showDoBook: BaseResponse2?,
        val showDoBookAdd: BaseResponse2?,
        val showBookView: Int?,
        val showVipFailed: String?,
        val showCommentsList: GetCommentListResponse?,
        val showDoLikeComments: BaseResponse2?,
        val showDoFollow: BaseResponse2?,
        val showFollowStatus: FollowStatusBean?,
        val showImageUrl: String?,
        val showGetInfo: UserInfoResponse?,
    )
}
