/*
 * Runs a two-step phone binding flow inside one fragment. The user enters a number, it is checked
 * locally, and an SMS code is requested through the view model. When that request succeeds, the
 * number panel is swapped for a six-digit code panel. Submitting the code sends the access token,
 * the stored number and the code to modifyPhone. On success the number is written to the
 * activity-shared view model and the fragment pops itself. Both server results arrive through the
 * single observed uiState stream, and the token comes from the shared account info in initData.
 */
package com.briveno.mingxintai.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.king.view.splitedittext.SplitEditText
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseVMFragment
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.ui.viewmodule.UserInfoViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.regex.Pattern

/**
 *描述：手机号绑定模块
 */
class PhoneBindFragment: BaseVMFragment<UserInfoViewModel>(), View.OnClickListener,SplitEditText.OnTextInputListener{
    private var phone_Ly:View?=null
    private var code_Ly:View?=null
    /**
     * Empty until initData copies it from the shared account info, and only then is it valid to
     * pass to modifyPhone.
     */
    private var access_token = ""
    private var user_id = ""
    private var et: EditText? = null
    private var error_tv: TextView? = null
    private var splitEditText: SplitEditText? = null
    private val mShareViewmodel by activityViewModels<ShareViewModel>()
    /**
     * Set only once a number passes isMobile and the SMS request is sent, so the code is always
     * submitted and saved for the number the SMS went to, even if the text field is later edited.
     */
    private var phone_text: String = ""
    private var code_text: String = ""

    override fun initView() {
        phone_Ly=requireView().findViewById(R.id.phone_bind_layout)
        code_Ly=requireView().findViewById(R.id.code_input_layout)
        requireView().findViewById<LinearLayout>(R.id.private_ll).visibility = View.GONE
        requireView().findViewById<Button>(R.id.bind_sure_btn).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.code_sure_btn).setOnClickListener(this)
        et = requireView().findViewById(R.id.phonenumber_edit)
        error_tv = requireView().findViewById(R.id.error_tv)
        splitEditText = requireView().findViewById<SplitEditText>(R.id.split_code_et)
        // Needed so onTextInputCompleted receives the finished code from the split input.
        splitEditText!!.setOnTextInputListener(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_phonebind
    }

    override fun initVM(): UserInfoViewModel {
        return getViewModel()
    }

    override fun initData() {
        // The non-null assertion throws if the activity has not filled accountInfo in the shared
        // view model before this fragment starts.
        val accountInfo = mShareViewmodel.accountInfo!!
        access_token = accountInfo.access_token
        user_id = accountInfo.user_id
    }

    override fun startObserve() {
        // 网络请求状态监听
        mViewModel.uiState.observe(viewLifecycleOwner) { baseUiModel ->
            // 主要针对发生错误效果为一个土司显示
            if (baseUiModel.showLoading) {
                showProgressBar(baseUiModel.loadingText)
            } else {
                closeProgressBar()
            }
            // The toast appears only after loading has ended, and never for a message containing
            // "success", so success text routed through showError stays silent.
            if (!baseUiModel.showLoading && !TextUtils.isEmpty(baseUiModel.showError))
                if (!baseUiModel.showError!!.contains("success")) {
                    ToastUtil.toastShortMessage(baseUiModel.showError)
                }
            if (baseUiModel.showGetSMS != null) {
                val response = baseUiModel.showGetSMS!!
                // An errcode of 0 means the SMS was sent: the old error is hidden, the code field
                // is cleared and focused, and the code panel replaces the number panel.
                if (response.errcode == 0) {
                    error_tv!!.visibility = View.GONE
                    phone_Ly?.visibility=View.GONE
                    splitEditText?.setText("")
                    splitEditText?.requestFocus()
                    code_Ly?.visibility=View.VISIBLE
                } else {
                    // A message mapped from the error code is preferred, and the server's own
                    // errmsg is the fallback when no mapping exists.
                    val msg = ServerConstants.getErrorMessage(response.errcode)
                    if (!msg.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("操作失败:$msg")
                    } else {
                        ToastUtil.toastShortMessage("操作失败" + response.errmsg)
                    }
                }
            }
            if (baseUiModel.showModify != null) {
                val response = baseUiModel.showModify!!
                if (response.errcode == 0) {
                    // Saves the number the code was requested for, not whatever the edit field
                    // holds now.
                    mShareViewmodel.phone = phone_text
                    nav()!!.popBackStack()
                } else {
                    val msg = ServerConstants.getErrorMessage(response.errcode)
                    if (!msg.isNullOrEmpty()) {
                        ToastUtil.toastShortMessage("操作失败:$msg")
                    } else {
                        ToastUtil.toastShortMessage("操作失败" + response.errmsg)
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bind_sure_btn -> {
                // Keeps only digits and writes them back, so "138-1234 5678" becomes "13812345678"
                // both in the field and in the checks below.
                val phone = et!!.text.toString().filter { it.isDigit() }
                et!!.setText(phone)
                if (phone.isNotEmpty()) {
                    if (isMobile(phone)) {
                        phone_text = phone
                        mViewModel.getSMS(phone)
                    }else{
                        error_tv!!.text=getString(R.string.phone_error_hint)
                        error_tv!!.visibility = View.VISIBLE
                    }
                }else{
                    error_tv!!.text=getString(R.string.phone_null_hint)
                    error_tv!!.visibility = View.VISIBLE
                }
            }
            R.id.code_sure_btn -> {
                code_text=splitEditText?.text.toString()
                // The code is read from the view, not from the completion callback, and must be
                // exactly six characters, otherwise a toast is shown and nothing is sent.
                if(code_text.isEmpty() || code_text.length!=6){
                    ToastUtil.toastShortMessage("请输入正确的验证码")
                    return
                }
                // phone_text stays empty until a valid number was submitted, and in that case the
                // click does nothing.
                if(phone_text.isNotEmpty()){
                    mViewModel.modifyPhone(access_token, phone_text,code_text)
                }
            }
        }
    }

    fun isMobile(mobile: String): Boolean {
        // The whole string must match a three-character prefix from the listed choices followed by
        // exactly eight digits, eleven in total. For example, "13812345678" matches through
        // 13[0-9], while "14612345678" fails because 14 allows only 5 or 7 next.
        val p = Pattern.compile("^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}")
        val m = p.matcher(mobile)
        return m.matches()
    }

    override fun onTextInputChanged(text: String, length: Int) {
    }

    override fun onTextInputCompleted(text: String) {
        // Keeps the last completed code, though onClick reads the field again before sending.
        code_text=text
    }
}
