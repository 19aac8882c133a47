/*
 * Hosts the main screen and loads one of three navigation graphs into the NavHostFragment with id
 * userNavigation, chosen by the role stored for the logged-in user. initData reads that role from
 * the local login table through getRole before it inflates the graph. Each time the activity
 * resumes, it clears this app's notifications and, on Huawei devices, the launcher badge. On
 * start, a flag in shared preferences can trigger a one-time prompt for the overlay permission.
 */
package com.briveno.mingxintai

import android.Manifest.permission
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.liteav.base.ContextUtils
import com.tencent.qcloud.tim.tuiofflinepush.PrivateConstants
import com.tencent.qcloud.tim.tuiofflinepush.utils.BrandUtil
import com.briveno.mingxintai.base.BaseActivity
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.util.ToastUtil

class MainActivity : BaseActivity() {


    private var context: Context? = null
    private var navHostFragment: NavHostFragment? = null

    companion object {
        val TAG: String = "MainActivity"
        const val UNIONID = "unionid"
        const val IS_DOCTOR = "is_doctor"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main;
    }


    override fun initView() {
        //添加透明底部状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_NAVIGATION lets the layout draw behind a translucent navigation
            // bar; the KitKat check keeps the flag off older versions, which lack it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    override fun initData() {
        // If the app reports no logged-in user, logout runs first; the role lookup below runs in
        // either case.
        if (!App.instance.isLogined()) {
            App.instance.logout()
        }
        // Role strings map to graphs: doctor to navigation_doctor, visitor to navigation_user and
        // manager to navigation_manager, while any other string sets no graph here. Each branch
        // casts the fragment found by id, which throws if it is missing or of another type.
        when (getRole()) {
            "doctor" -> {
                navHostFragment =
                    supportFragmentManager.findFragmentById(R.id.userNavigation) as NavHostFragment
                val inflater = navHostFragment!!.navController.navInflater
                val graph = inflater.inflate(R.navigation.navigation_doctor)
                navHostFragment!!.navController.graph = graph
            }
            "visitor" -> {
                navHostFragment =
                    supportFragmentManager.findFragmentById(R.id.userNavigation) as NavHostFragment
                val inflater = navHostFragment!!.navController.navInflater
                val graph = inflater.inflate(R.navigation.navigation_user)
                navHostFragment!!.navController.graph = graph
            }
            "manager" -> {
                navHostFragment =
                    supportFragmentManager.findFragmentById(R.id.userNavigation) as NavHostFragment
                val inflater = navHostFragment!!.navController.navInflater
                val graph = inflater.inflate(R.navigation.navigation_manager)
                navHostFragment!!.navController.graph = graph
            }
        }
    }


    override fun onResume() {
        super.onResume()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted; the Huawei launcher badge is
        // reset by its own provider call next.
        notificationManager.cancelAll()
        clearHuaweiBadge()
    }


    /**
     * 获取用户角色
     */
    private fun getRole(): String {
        val loginUserInfoDao = AppDataBase.getInstance(this).getLoginUserDao()
        val logins = loginUserInfoDao.queryAll()
        // The loop returns on its first pass, so this yields the role of the first row; an empty
        // table falls through to "visitor", which selects the user graph.
        for (loginUserInfo in logins) {
            return loginUserInfo.role
        }
        return "visitor"
    }


    /**
     * 清除华为桌面图标角标
     */
    private fun clearHuaweiBadge() {
        // Only a Huawei device goes on to reset the badge. Every other type returns without
        // touching it.
        if (BrandUtil.getInstanceType() != BrandUtil.BRAND_HUAWEI) {
            return
        }
        try {
            // The launcher's change_badge call takes the package, the launcher class name and the
            // new count from this bundle; badgenumber 0 removes the badge.
            val extra = Bundle()
            extra.putString("package", packageName)
            extra.putString("class", PrivateConstants.huaweiBadgeClassName)
            extra.putInt("badgenumber", 0)
            App.CONTEXT.contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extra
            )
        } catch (e: Exception) {
            // Errors from the provider call are only logged, so onResume carries on.
            e.printStackTrace()
        }
    }

    private fun checkPermission(): Boolean {
        val result: Int
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            result = ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE)
            val result1 = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
            result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                //Android 11+  直接通过packageUri 进去权限设置界面
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory("android.intent.category.DEFAULT");
                intent.data = Uri.parse(
                    String.format(
                        "package:%s",
                        ContextUtils.getApplicationContext().getPackageName()
                    )
                );
                ActivityCompat.startActivityForResult(this, intent, 2296, null)
            } catch (e: Exception) {
                //跳转失败时 引导手动进去权限设置界面
                val intent = Intent();
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION;
                ActivityCompat.startActivityForResult(this, intent, 2296, null);
            }
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission.WRITE_EXTERNAL_STORAGE), 2296);
        }
    }

    override fun onStart() {
        super.onStart()
        // RTC_STOP in user_info is reset to false before any check, so one set flag leads to at
        // most one prompt; before Android 6 the flag is cleared with no dialog.
        val sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        val restartFloat = sharedPreferences.getBoolean("RTC_STOP", false)
        if (restartFloat) {
            edit.putBoolean("RTC_STOP", false)
            edit.apply()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // canDrawOverlays stays false until the user grants drawing over other apps; the
                // dialog lets them open that setting or decline.
                if (!Settings.canDrawOverlays(this)) {
                    val dialog = MaterialDialog(this)
                    dialog.title(R.string.apply_permission)
                    dialog.message(R.string.content_dialog)
                    dialog.positiveButton(R.string.confirm) {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        // The package: URI opens the overlay setting on this app's own entry.
                        intent.data = Uri.parse("package:" + dialog.context.packageName)
                        startActivityForResult(intent, 0)
                    }
                    dialog.negativeButton(R.string.cancel) {
                        // Declining only shows a toast that says where in the personal centre
                        // settings the window can be enabled later.
                        ToastUtil.toastShortMessage("后续可在个人中心->点击设置允许后台弹出按钮打开本窗口")
                    }
                    dialog.show()
                }
            }
        }
    }
}
