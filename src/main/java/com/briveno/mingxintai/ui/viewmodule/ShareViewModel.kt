/*
 * Shares one user session between screens. Login user, account, doctor id and customer-service
 * staff are kept in plain fields that are read back through setters and getters. The phone and the
 * change flag exist only inside the ShareUiModel published on uiState. Every publish builds a
 * whole new model from defaults, so it keeps only the value its caller passed: setting the phone
 * resets the change flag to false, and setting the flag clears the phone.
 */
package com.briveno.mingxintai.ui.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briveno.mingxintai.base.BaseViewModel
import com.briveno.mingxintai.data.AccountInfo
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.model.bean.GetCustomerServiceStaffResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareViewModel : BaseViewModel() {
    private val _uiState = MutableLiveData<ShareUiModel>()
    val uiState: LiveData<ShareUiModel> get() = _uiState
    /**
     * 登录用户
     */
    var mLoginUserInfo: LoginUserInfo? = null
    /**
     * Stores the user, then publishes from a main-thread coroutine a state with showNew true and
     * every other field at its default, which clears any phone or change flag shown before.
     */
    fun setLoginUserInfo(bean: LoginUserInfo) {
        mLoginUserInfo = bean
        viewModelScope.launch(Dispatchers.Main) {
            emitShareInfoUiState(showNew = true)
        }
    }
    fun getLoginUserInfo() : LoginUserInfo?
    {
        return mLoginUserInfo
    }
    /**
     * 用户
     */
    var mAccountInfo: AccountInfo? = null
    fun setAccountInfo(bean: AccountInfo) {
        mAccountInfo = bean
    }
    fun getAccountInfo() : AccountInfo?
    {
        return mAccountInfo
    }

    /**
     * 医生
     */
    var mDoctorId = ""
    fun setDoctorId(id: String) {
        mDoctorId = id
    }
    fun getDoctorId() : String
    {
        return mDoctorId
    }
    /**
     * 手机号
     */
    fun setPhone(phone: String){
        // The number is published with 86 prepended, so "123" becomes "86123", and the phone
        // getter below returns it in that prefixed form.
        emitShareInfoUiState(showPhone = "86"+phone)
    }
    /**
     * 变更标记
     */
    fun setChanged(flag: Boolean){
        emitShareInfoUiState(showChanged = flag)
    }
    /**
     * 客服信息
     */
    var customer: GetCustomerServiceStaffResponse? = null
    fun setCustomerInfo(customer_temp: GetCustomerServiceStaffResponse?) {
        customer = customer_temp
    }
    fun getCustomerInfo(): GetCustomerServiceStaffResponse? {
        return customer
    }
    fun getUnreadMessage(){
    }
    /**
     * Property forms of the setters and getters above, as the fragments read and write them.
     */
    var accountInfo: AccountInfo?
        @JvmName("accountInfo") get() = mAccountInfo
        /**
         * JvmName gives these accessors JVM names distinct from the explicit getAccountInfo and
         * setAccountInfo methods above, whose signatures they would otherwise clash with; the same
         * holds for the other property forms below.
         */
        @JvmName("accountInfo") set(value) { mAccountInfo = value }
    var loginUserInfo: LoginUserInfo?
        @JvmName("loginUserInfo") get() = mLoginUserInfo
        /**
         * A non-null value goes through setLoginUserInfo and so publishes a new state, while null
         * only clears the field and leaves uiState untouched.
         */
        @JvmName("loginUserInfo") set(value) { if (value != null) setLoginUserInfo(value) else mLoginUserInfo = null }
    var doctorId: String
        @JvmName("doctorId") get() = mDoctorId
        @JvmName("doctorId") set(value) = setDoctorId(value)
    var phone: String
        /**
         * Read from the last published state, so it is "" before any publish, or after setChanged
         * or setLoginUserInfo replaced the state.
         */
        @JvmName("phone") get() = _uiState.value?.showPhone ?: ""
        @JvmName("phone") set(value) = setPhone(value)
    var changed: Boolean
        @JvmName("changed") get() = _uiState.value?.showChanged ?: false
        @JvmName("changed") set(value) = setChanged(value)

    /**
     * 显示界面
     */
    private fun emitShareInfoUiState(
        showNavigationBar: Boolean = false,
        showTitle: Boolean = false,
        showPhone: String = "",
        showChanged: Boolean = false,
        showNew: Boolean = false
    ) {
        val dataModel = ShareUiModel(
            showNavigationBar, showTitle, showPhone,showChanged, showNew)
        // Assigning value directly must happen on the main thread, so setPhone, setChanged and
        // their property setters must be called there; the model replaces the old one whole rather
        // than merging fields.
        _uiState.value = dataModel
    }

    /**
     * 数据对象
     */
    data class ShareUiModel(
        val showNavigationBar: Boolean,
        val showTitle: Boolean,
        val showPhone: String,
        val showChanged: Boolean,
        val showNew: Boolean
    )
}
