/*
 * Fixes the startup order for subclasses: status bar setup, then the subclass layout, then
 * initView and initData. It also owns one lazily created loading dialog that subclasses show and
 * close. A logout helper stores the auto-login flag and restarts at the splash screen.
 */
package com.briveno.mingxintai.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import com.briveno.mingxintai.ui.SplashActivity
import com.briveno.mingxintai.util.BarUtils
import com.briveno.mingxintai.util.LogUtil

abstract class BaseActivity : AppCompatActivity() {

    private var progressBar: LoadingDialog? = null

    open fun logout(context: Context, autoLogin: Boolean) {
        LogUtil.i("TAG", "logout")
        val config = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val editor = config.edit()
        editor.putBoolean("auto_login", autoLogin)
        // commit writes synchronously, so the flag is on disk before the next activity starts.
        editor.commit()
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and the extra marks
        // this launch as a logout. This activity itself is not finished here.
        context.startActivity(
            Intent(context, SplashActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            ).putExtra("logout", true)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)

        //设置沉浸式状态栏
        BarUtils.setStatusBarLightMode(this, true)
        // The layout is set before initView, so subclasses can look up views there.
        setContentView(getLayoutResId())
        initView()
        initData()
    }

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    fun showProgressBar(loadingText: String) {
        // The dialog is created once and reused, so later calls only change its text and show it
        // again.
        if (progressBar == null) {
            progressBar = LoadingDialog(this)
        }
        progressBar!!.setLoadingText(loadingText)
        progressBar!!.show()
    }

    fun closeProgressBar() {
        progressBar?.close()
    }

    override fun onDestroy() {
        // Closing before super.onDestroy dismisses a showing dialog while the window is still
        // attached.
        closeProgressBar()
        super.onDestroy()
    }
}
