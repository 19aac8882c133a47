/*
 * Stand-in for WeChat's sign-in (the WeChat app and its auth screen can't be had here): it hands
 * the app an auth code at once. The code names one WeChat account per app install, kept in the
 * app's preferences, so signing in again on the same install is the same WeChat user.
 */
package wechat

import android.content.Context
import java.util.UUID

object WeChatSignIn {
    fun requestAuthCode(context: Context, onCode: (String) -> Unit) {
        val prefs = context.getSharedPreferences("wechat_sign_in", Context.MODE_PRIVATE)
        val account = prefs.getString("account", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("account", it).apply()
        }
        // The same code on every call, unlike WeChat's single-use, short-lived auth codes.
        onCode("wx-$account")
    }
}
