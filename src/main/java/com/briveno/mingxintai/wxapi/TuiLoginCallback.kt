/*
 * On a successful IM login, stores the auto-login flag and the user's name and avatar, pushes nick
 * and image to the IM profile, then opens MainActivity and finishes the calling activity. On
 * failure, closes the progress bar and shows the code and message.
 */
package com.briveno.mingxintai.wxapi

import android.content.Context
import android.content.Intent
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.base.BaseActivity
import com.briveno.mingxintai.model.bean.UserInfoResponse
import com.briveno.mingxintai.util.ToastUtil

/**
 * IM 登录结果：成功后记住自动登录，进入首页
 */
class TuiLoginCallback(private val activity: BaseActivity, private val userResp: UserInfoResponse) : TUICallback() {

    override fun onSuccess() {
        // commit() writes synchronously. The flag lives in "userInfo", while name and avatar go to
        // "user_info".
        activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_login", true).commit()
        activity.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
            .putString("head_url", userResp.image).putString("name", userResp.nick).commit()
        // 同步昵称和头像到 IM 资料
        val selfInfo = V2TIMUserFullInfo()
        selfInfo.setNickname(userResp.nick)
        selfInfo.faceUrl = userResp.image
        // Both results are ignored, so a failed profile update never holds up entering the app.
        V2TIMManager.getInstance().setSelfInfo(selfInfo, object : V2TIMCallback {
            override fun onSuccess() {}
            override fun onError(code: Int, desc: String?) {}
        })
        // Activity calls go through runOnUiThread whatever thread the IM SDK calls back on;
        // finish() takes the calling screen off the back stack.
        activity.runOnUiThread {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        activity.runOnUiThread {
            activity.closeProgressBar()
            ToastUtil.toastShortMessage("登录失败:$errorCode $errorMessage")
        }
    }
}
