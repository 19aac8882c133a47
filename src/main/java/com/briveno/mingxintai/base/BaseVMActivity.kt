/*
 * Works like the plain base activity but also creates a view model of type VM for subclasses.
 * onCreate runs the status bar setup, then initVM into mViewModel, then the layout, initView,
 * initData and startObserve. As a result mViewModel is ready in every hook, and observers attach
 * only after initData has run.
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

abstract class BaseVMActivity<VM : BaseViewModel> : AppCompatActivity() {

    private var progressBar: LoadingDialog? = null

    /**
     * lateinit, so reading it before onCreate has called initVM throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    open fun logout(context: Context, autoLogin: Boolean) {
        LogUtil.i("TAG", "logout")
        val config = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val editor = config.edit()
        editor.putBoolean("auto_login", autoLogin)
        editor.commit()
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
        // The view model is assigned before any subclass hook runs, so initView and initData can
        // use it.
        mViewModel = initVM()
        setContentView(getLayoutResId())
        initView()
        initData()
        startObserve()
    }

    /**
     * Defaults to 0, which goes straight to setContentView unless a subclass overrides it.
     */
    open fun getLayoutResId(): Int = 0

    abstract fun initVM(): VM

    abstract fun initView()

    abstract fun initData()

    abstract fun startObserve()

    fun showProgressBar(loadingText: String) {
        // The dialog is built on first use and reused afterward, and each call updates its text
        // before showing it.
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
        // Dismisses any showing dialog before the activity is torn down.
        closeProgressBar()
        super.onDestroy()
    }

}
