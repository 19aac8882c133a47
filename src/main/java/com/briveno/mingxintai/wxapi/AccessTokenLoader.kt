/*
 * Runs a two-step sign-in on the IO dispatcher. The login call, which by default exchanges a
 * WeChat code, yields a token and user id, and these fetch the user profile. A nonzero errcode or
 * a thrown exception closes the activity's progress bar, shows a toast on the UI thread and stops.
 * On success it stores the account and profile rows. It then opens phone binding when the profile
 * has no phone, or else logs into Tencent IM with TuiLoginCallback.
 */
package com.briveno.mingxintai.wxapi

import android.content.Intent
import com.tencent.qcloud.tuicore.TUILogin
import com.briveno.mingxintai.App
import com.briveno.mingxintai.data.AccountInfo
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.data.LoginUserInfo
import com.briveno.mingxintai.model.bean.LoginResponse
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.signature.GenerateTestUserSig
import com.briveno.mingxintai.ui.PhoneBindActivity
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Tencent IM SDKAppID
internal const val IM_SDK_APP_ID = 0

/**
 * Signs in with a WeChat auth code, or through login when given (the phone and SMS code sign-in),
 * then stores the account and goes on to phone binding or the IM login.
 */
class AccessTokenLoader(
    private val code: String?,
    private val activity: LoginActivity,
    private val login: suspend () -> LoginResponse = { RetrofitClient.service.loginByWechat(1, code!!) }
) {
    // Must be called from a coroutine; all work, database inserts included, runs on
    // Dispatchers.IO, and every UI change goes through runOnUiThread.
    suspend fun load() {
        withContext(Dispatchers.IO) {
            try {
                // With the default lambda, a null code throws NullPointerException here, and the
                // catch below turns it into a toast.
                val loginResp = login()
                if (loginResp.errcode != 0) {
                    activity.runOnUiThread {
                        activity.closeProgressBar()
                        // The mapped text for the errcode wins; the server's errmsg is shown only
                        // when the mapping gives null or empty.
                        var str = ServerConstants.getErrorMessage(loginResp.errcode)
                        if (!str.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage(str)
                        } else {
                            ToastUtil.toastShortMessage(loginResp.errmsg)
                        }
                    }
                    // Leaves only the withContext block, so load ends with nothing stored.
                    return@withContext;
                }
                val userResp =
                    RetrofitClient.service.getUserInfo(loginResp.access_token, loginResp.user_id)
                if (userResp.errcode != 0) {
                    activity.runOnUiThread {
                        activity.closeProgressBar()
                        var str = ServerConstants.getErrorMessage(userResp.errcode)
                        if (!str.isNullOrEmpty()) {
                            ToastUtil.toastShortMessage(str)
                        } else {
                            ToastUtil.toastShortMessage(userResp.errmsg)
                        }
                    }
                    return@withContext;
                }

                // Runs only after both calls succeeded and before the inserts below.
                activity.clearAll();
                // The values after open_id are fixed: an empty string, then 1 and 1.
                val accountInfo = AccountInfo(
                    0,
                    loginResp.access_token,
                    loginResp.expires_in,
                    loginResp.refresh_token,
                    loginResp.open_id,
                    "",
                    1, 1,
                    loginResp.user_id
                )
                AppDataBase.getInstance(activity)
                    .getAccountDao().insert(accountInfo)
                // Copies every profile field, errcode included, which is always 0 here because
                // nonzero codes returned above.
                var userInfo = LoginUserInfo(
                    errcode = userResp.errcode,
                    errmsg = userResp.errmsg,
                    id = userResp.id,
                    nick = userResp.nick,
                    name = userResp.name,
                    image = userResp.image,
                    gender = userResp.gender,
                    phone = userResp.phone,
                    birthday = userResp.birthday,
                    family = userResp.family,
                    role = userResp.role,
                    title = userResp.title,
                    direction = userResp.direction,
                    domain = userResp.domain,
                    brief = userResp.brief,
                    address = userResp.address,
                    work_start = userResp.work_start,
                    times = userResp.times,
                    duration = userResp.duration,
                    followers = userResp.followers,
                    min_price = userResp.min_price,
                    new = userResp.new,
                )
                AppDataBase.getInstance(activity)
                    .getLoginUserDao().insert(userInfo)
                // A null or an empty phone both lead to binding, and no IM login happens on this
                // path.
                if (userResp.phone.isNullOrEmpty()) {
                    activity.runOnUiThread {
                        activity.closeProgressBar()
                        ToastUtil.toastShortMessage("登录成功，请绑定手机号")
                    }
                    val extras = listOf(
                        "access_token" to loginResp.access_token,
                        "user_id" to loginResp.user_id
                    )
                    // Only the token and user id go to PhoneBindActivity; finish then removes the
                    // login screen from the back stack.
                    val phoneBindIntent =
                        Intent(activity, PhoneBindActivity::class.java).apply {
                            // null values are not put as extras
                            extras.forEach { (key, value) -> if (value != null) putExtra(key, value) }
                        }
                    activity.startActivity(phoneBindIntent)
                    activity.finish();
                } else {
                    activity.runOnUiThread {
                        activity.closeProgressBar()
                    }
                    // Called from the IO thread, and the result arrives in TuiLoginCallback; the
                    // user id is both the IM identifier and the signature input.
                    TUILogin.login(
                        App.CONTEXT,
                        IM_SDK_APP_ID,
                        userResp.id,
                        GenerateTestUserSig.genTestUserSig(userResp.id),
                        TuiLoginCallback(activity, userResp)
                    );
                }
            } catch (e: Exception) {
                // Catches failures from either network call, the inserts or TUILogin.login;
                // e.message may be null.
                activity.runOnUiThread {
                    activity.closeProgressBar()
                    ToastUtil.toastShortMessage(e.message)
                }
            }
        }
    }
}
