/*
 * Chooses at launch between the login screen and the main screen. It reads the auto_login flag and
 * the saved account. Only when every check passes does it log that account into IM, with a userSig
 * derived from its user id.
 */
package com.briveno.mingxintai.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.briveno.mingxintai.App
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.signature.GenerateTestUserSig
import com.briveno.mingxintai.wxapi.IM_SDK_APP_ID
import com.briveno.mingxintai.wxapi.LoginActivity

/**
 * 启动页：有保存的账号且自动登录时登录 IM 进入首页，否则（或退出登录后）进入登录页
 */
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val autoLogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("auto_login", false)
        val db = AppDataBase.getInstance(this)
        val account = db.accountDao.queryAll().firstOrNull { it.currentUser == 1 }
        // Any one of these sends the user to login: the logout extra, auto_login off, no current
        // account, or no saved login user.
        if (intent.getBooleanExtra("logout", false) || !autoLogin || account == null || db.loginUserDao.queryAll().isEmpty()) {
            open(LoginActivity::class.java)
            return
        }
        // The callback is not assumed to arrive on the main thread, so both branches switch with
        // runOnUiThread. A failed IM login falls back to the login screen.
        TUILogin.login(App.CONTEXT, IM_SDK_APP_ID, account.user_id, GenerateTestUserSig.genTestUserSig(account.user_id),
            object : TUICallback() {
                override fun onSuccess() {
                    runOnUiThread { open(MainActivity::class.java) }
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    runOnUiThread { open(LoginActivity::class.java) }
                }
            })
    }

    private fun open(activity: Class<out Activity>) {
        startActivity(Intent(this, activity))
        // finish drops the splash from the back stack, so Back from the next screen does not
        // return here.
        finish()
    }
}
