/*
 * Binds a phone number to an account that the caller has already signed in, using the access_token
 * and user_id passed as intent extras. The flow has two steps on one screen: the phone panel
 * checks the number and requests an SMS, then hides itself and shows the code panel. The code
 * panel sends the number and the six-character code to modifyPhone, copies the server's phone into
 * every locally stored login user, and starts the IM login. The number saved as phone_text links
 * the two steps, and Back moves from the code panel to the phone panel before it leaves for
 * LoginActivity.
 */
package com.briveno.mingxintai.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.king.view.splitedittext.SplitEditText
import com.tencent.qcloud.tuicore.TUILogin
import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseActivity
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.signature.GenerateTestUserSig
import com.briveno.mingxintai.util.ServerConstants.getErrorMessage
import com.briveno.mingxintai.util.ToastUtil.toastShortMessage
import com.briveno.mingxintai.view.WebPopwindow
import com.briveno.mingxintai.wxapi.IM_SDK_APP_ID
import com.briveno.mingxintai.wxapi.LoginActivity
import com.briveno.mingxintai.wxapi.TuiLoginCallback
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhoneBindActivity : BaseActivity(), View.OnClickListener, SplitEditText.OnTextInputListener {

    companion object {
        val TAG = "PhoneBindActivity"
        /**
         * Keys for the intent extras. initData unwraps both with !!, so the activity crashes if
         * either one is missing.
         */
        const val ACCESS_TOKEN = "access_token"
        const val USER_ID = "user_id"
    }

    private var phone_Ly: View? = null
    private var code_Ly: View? = null
    private var splitEditText: SplitEditText? = null
    private var et: EditText? = null
    private var error_tv: TextView? = null
    private var mContext: Context? = null
    var cbAgree_phone: CheckBox? = null
    var privateWindow: WebPopwindow? = null
    /**
     * Holds only a number that passed isMobile and had an SMS requested for it. The code step
     * sends this saved value, not the current text of the field.
     */
    private var phone_text: String? = ""
    private var code_text: String? = ""
    var access_token = ""
    var user_id = ""
    override fun getLayoutResId() = R.layout.activity_phonebind

    override fun initView() {
        //透明导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun initData() {
        mContext = this@PhoneBindActivity
        // Requires the caller to put both extras in the intent. If either is absent, the !! throws
        // during initData.
        access_token = this.intent?.extras?.getString(ACCESS_TOKEN)!!
        user_id = this.intent?.extras?.getString(USER_ID)!!
        phone_Ly = findViewById(R.id.phone_bind_layout)
        code_Ly = findViewById(R.id.code_input_layout)
        val phone_sure_btn = findViewById<Button>(R.id.bind_sure_btn)
        phone_sure_btn.setOnClickListener(this)
        val code_sure_btn = findViewById<Button>(R.id.code_sure_btn)
        code_sure_btn.setOnClickListener(this)
        et = findViewById(R.id.phonenumber_edit)
        error_tv = findViewById(R.id.error_tv)
        splitEditText = findViewById(R.id.split_code_et)
        splitEditText!!.setOnTextInputListener(this)
        cbAgree_phone = findViewById(R.id.cbAgree_phone)
        findViewById<TextView>(R.id.tvUserProtocol_phone).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.bind_sure_btn) {
            if(!cbAgree_phone!!.isChecked){
                toastShortMessage(getString(R.string.agree_first))
                return
            }
            //过滤非数字字符
            val phoneNum = et!!.text.toString().filter { it.isDigit() }
            et!!.setText(phoneNum)
            if (!phoneNum.isNullOrEmpty()) {
                if (isMobile(phoneNum)) {
                    phone_text = phoneNum
                    GlobalScope.launch(Dispatchers.Main) {
                        showProgressBar("")
                        try {
                            // The digits-only number gets the "86" prefix, and the request type is
                            // "modifyPhone".
                            val result = RetrofitClient.getService().getSMS("modifyPhone", "86$phoneNum")
                            // On success the error text is hidden, the code boxes are cleared and
                            // focused, and the code panel replaces the phone panel.
                            if (result.errcode == 0) {
                                runOnUiThread { closeProgressBar() }
                                error_tv!!.visibility = View.GONE
                                phone_Ly?.visibility = View.GONE
                                splitEditText?.setText("")
                                splitEditText?.requestFocus()
                                code_Ly?.visibility = View.VISIBLE
                            } else {
                                closeProgressBar()
                                // A message mapped from errcode takes priority. The server's
                                // errmsg is the fallback when nothing matches.
                                val errorMsg = getErrorMessage(result.errcode)
                                if (!errorMsg.isNullOrEmpty()) {
                                    toastShortMessage(errorMsg)
                                } else { //未匹配处理
                                    toastShortMessage(result.errmsg)
                                }
                            }
                        } catch (e: Exception) {
                            closeProgressBar()
                            toastShortMessage(e.message)
                        }
                    }
                } else {
                    error_tv!!.text = getString(R.string.phone_error_hint)
                    error_tv!!.visibility = View.VISIBLE
                }
            } else {
                error_tv!!.text = getString(R.string.phone_null_hint)
                error_tv!!.visibility = View.VISIBLE
            }
        } else if (id == R.id.code_sure_btn) {
            // Reads the boxes directly, so the check does not depend on onTextInputCompleted
            // having fired. Anything other than exactly six characters is rejected.
            code_text = splitEditText?.text.toString()
            if (code_text.isNullOrEmpty() || code_text!!.length != 6) {
                toastShortMessage("请输入正确的验证码")
                return
            }
            // If no SMS was ever requested, phone_text is empty and the tap does nothing.
            if (!phone_text.isNullOrEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    runOnUiThread { showProgressBar("") }
                    try {
                        val result = RetrofitClient.getService().modifyPhone(access_token, "86$phone_text", code_text!!)
                        if (result.errcode != 0) {
                            closeProgressBar()
                            toastShortMessage(getErrorMessage(result.errcode).takeUnless { it.isNullOrEmpty() } ?: result.errmsg)
                            // This ends only the coroutine. The progress bar is closed first so
                            // the screen is not left blocked.
                            return@launch
                        }
                        // The phone is bound: store it and go on as a sign-in with a phone does.
                        val userResp = RetrofitClient.getService().getUserInfo(access_token, user_id)
                        // Database work runs on the IO dispatcher. Each row from queryAll gets the
                        // new phone and is written back with updateUser.
                        withContext(Dispatchers.IO) {
                            val dao = AppDataBase.getInstance(mContext!!).loginUserDao
                            dao.queryAll().forEach { it.phone = userResp.phone; dao.updateUser(it) }
                        }
                        // The IM login uses user_id and the signature that genTestUserSig makes
                        // from it. TuiLoginCallback receives this activity and the fresh user
                        // data, and the next step is left to it.
                        TUILogin.login(App.CONTEXT, IM_SDK_APP_ID, user_id, GenerateTestUserSig.genTestUserSig(user_id),
                            TuiLoginCallback(this@PhoneBindActivity, userResp))
                    } catch (e: Exception) {
                        closeProgressBar()
                        toastShortMessage(e.message)
                    }
                }
            }
        }else if(id == R.id.tvUserProtocol_phone){
            // The popup is built once and then reused. Its cancel button only closes it, while its
            // confirm button also ticks the agreement box that the SMS step requires.
            if (privateWindow == null) { //当没有内容的时候去创建显示内容
                val itemOnClick = View.OnClickListener { v ->
                    val id = v.id
                    if(id == R.id.cancle_btn){
                        privateWindow?.dismiss()
                    }else if(id == R.id.sure_btn){
                        cbAgree_phone!!.isChecked = true
                        privateWindow?.dismiss()
                    }
                }
                privateWindow = WebPopwindow(
                    mContext!!,
                    "http://www.privacy.example/pro/#/privacyStatement",
                    itemOnClick
                )
            }
            // Size, outside touch and focus are set again before every show, on both new and
            // reused windows.
            privateWindow?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                isOutsideTouchable = true
                isFocusable = true
            }

            privateWindow?.showAtLocation(
                window.decorView,
                Gravity.CENTER, 0, 0
            )
        }
    }

    /**
     * matches() needs the whole string to fit: a listed three-digit prefix followed by exactly 8
     * digits, 11 digits in all. For example, "13800138000" has prefix 138, which fits 13[0-9],
     * followed by 8 digits, so it is true. "12345678901" is false because 123 is not a listed
     * prefix.
     */
    fun isMobile(mobile: String): Boolean {
        val pattern =
            Pattern.compile("^(13[0-9]|15[012356789]|17[013678]|18[0-9]|14[57]|19[89]|166)[0-9]{8}")
        val matcher = pattern.matcher(mobile)
        return matcher.matches()
    }

    override fun onTextInputChanged(text: String?, length: Int) {

    }

    /**
     * Stores the code once all boxes are filled. The code button still reads the boxes again.
     */
    override fun onTextInputCompleted(text: String?) {
        code_text = text!!
    }

    /**
     * When the code panel is showing, Back only returns to the phone panel, and phone_text is
     * kept.
     */
    override fun onBackPressed() {
        //切换到输入手机号
        error_tv!!.visibility = View.GONE
        if (code_Ly != null && code_Ly!!.visibility == View.VISIBLE) {
            phone_Ly?.visibility = View.VISIBLE
            code_Ly?.visibility = View.GONE
        } else {
            super.onBackPressed()
            // Otherwise the default Back runs, LoginActivity is opened, and this screen finishes.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
