/*
 * Both sign-in paths show the progress bar and hand over to AccessTokenLoader in lifecycleScope.
 * WeChat passes its authorisation code, while the phone path passes null and a lambda that makes
 * the loginByPhone call. Requests for an SMS code report their outcome only by toast.
 */
package com.briveno.mingxintai.wxapi

import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseActivity
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import kotlinx.coroutines.launch
import wechat.WeChatSignIn

/**
 * 登录：手机号加短信验证码，或微信授权
 */
class LoginActivity : BaseActivity() {
    private lateinit var phoneEt: EditText
    private lateinit var codeEt: EditText

    override fun getLayoutResId() = R.layout.activity_login

    override fun initView() {
        phoneEt = findViewById(R.id.phone_et)
        codeEt = findViewById(R.id.code_et)
        findViewById<Button>(R.id.get_code_btn).setOnClickListener { getCode() }
        findViewById<Button>(R.id.login_btn).setOnClickListener { loginByPhone() }
        findViewById<Button>(R.id.wechat_login_btn).setOnClickListener {
            WeChatSignIn.requestAuthCode(this) { code ->
                showProgressBar("登录中")
                // The coroutine is tied to the activity's lifecycle, so it is cancelled if the
                // activity is destroyed.
                lifecycleScope.launch { AccessTokenLoader(code, this@LoginActivity).load() }
            }
        }
    }

    override fun initData() {
    }

    private fun phone(): String? {
        // Only digits are kept, so spaces or dashes typed between them are dropped. Any length
        // other than 11 shows the error hint and gives null. The result carries the 86 prefix
        // without a plus sign.
        val phone = phoneEt.text.toString().filter { it.isDigit() }
        if (phone.length != 11) {
            ToastUtil.toastShortMessage(getString(R.string.phone_error_hint))
            return null
        }
        return "86$phone"
    }

    private fun getCode() {
        val phone = phone() ?: return
        lifecycleScope.launch {
            try {
                val result = RetrofitClient.service.getSMS(phone = phone)
                // errcode 0 means the code was sent. Other codes use ServerConstants' text and
                // fall back to the server's errmsg.
                if (result.errcode == 0) {
                    ToastUtil.toastShortMessage("验证码已发送")
                } else {
                    ToastUtil.toastShortMessage(ServerConstants.getErrorMessage(result.errcode) ?: result.errmsg)
                }
            } catch (e: Exception) {
                // Any exception from the call only produces a toast with its message.
                ToastUtil.toastShortMessage(e.message)
            }
        }
    }

    private fun loginByPhone() {
        val phone = phone() ?: return
        val code = codeEt.text.toString().trim()
        // The trimmed code must be exactly 6 characters long.
        if (code.length != 6) {
            ToastUtil.toastShortMessage("请输入正确的验证码")
            return
        }
        showProgressBar("登录中")
        lifecycleScope.launch {
            AccessTokenLoader(null, this@LoginActivity) {
                RetrofitClient.service.loginByPhone(phone = phone, code = code)
            }.load()
        }
    }

    /**
     * 清除上一次登录保存的账号和用户信息（在 IO 线程调用）
     */
    fun clearAll() {
        // Empties every table of this context's AppDataBase instance.
        AppDataBase.getInstance(this).clearAllTables()
    }
}
