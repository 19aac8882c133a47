/*
 * Sets up the process when the app starts. onCreate publishes the static context, starts Koin and
 * then registers an activity lifecycle tracker, a login-status listener, a message listener and
 * offline-push notification handling. CONTEXT must be assigned first, because the login listener
 * and the notification registration both read it. Kick-out or signature expiry always ends in
 * logout(), and text messages are signalled to one registered OnNewMessageCallback.
 */
package com.briveno.mingxintai

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.multidex.MultiDex
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.tuiofflinepush.utils.BrandUtil
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener
import com.tencent.qcloud.tuicore.util.ErrorMessageConverter
import com.tencent.qcloud.tuicore.util.TUIUtil
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.di.appModule
import com.briveno.mingxintai.helper.CustomAVCallUIController
import com.briveno.mingxintai.push.OfflinePushAPIDemo
import com.briveno.mingxintai.push.OfflinePushConfigs
import com.briveno.mingxintai.push.OfflinePushLocalReceiver
import com.briveno.mingxintai.ui.SplashActivity
import com.briveno.mingxintai.ui.rtc.RTCActivity
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    companion object {
        /**
         * Both are lateinit and are assigned at the start of onCreate, so reading either one
         * earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
        lateinit var CONTEXT: Context
    }

    val TAG = "App"
    private var offlinePushLocalReceiver: OfflinePushLocalReceiver? = null
    private var offlinePushAPIDemo: OfflinePushAPIDemo? = null
    /**
     * setOfflineMessage sets this flag, and the first isOfflineMessage call that finds it set
     * clears it.
     */
    private var isOffline = false

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext
        instance = this@App
        // The returned DAOs are not kept; these calls only run AppDataBase.getInstance on the main
        // thread before the rest of startup.
        AppDataBase.getInstance(this@App).getAccountDao()
        AppDataBase.getInstance(this@App).getLoginUserDao()
        //初始化koin
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
        registerActivityLifecycleCallbacks(StatisticActivityLifecycleCallback())
        initLoginStatusListener()
        initMessageListener()
        initOfflinePushConfigs()
        CustomAVCallUIController.getInstance().onCreate()
    }

    /**
     * Holds a single listener, so setMsgListener replaces any earlier one; until it is set, text
     * messages notify no one.
     */
    private var msgCallback: OnNewMessageCallback? = null

    interface OnNewMessageCallback {
        /**
         * 接收到新的文本消息时回调。
         */
        fun newMsg()

    }

    /**
     * This runs before onCreate, so MultiDex is installed before any startup code loads classes.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    fun setMsgListener(callback: OnNewMessageCallback) {
        msgCallback = callback
    }

    /**
     * Collects the device brand, manufacturer, model, release and SDK level into JSON and passes
     * its string to the IM SDK's experimental setBuildInfo call; both outcomes are only logged,
     * and a JSONException means the call is never made.
     */
    fun initBuildInformation() {
        try {
            val buildInfo = JSONObject()
            buildInfo.put("buildBrand", BrandUtil.getBuildBrand())
            buildInfo.put("buildManufacturer", BrandUtil.getBuildManufacturer())
            buildInfo.put("buildModel", BrandUtil.getBuildModel())
            buildInfo.put("buildVersionRelease", BrandUtil.getBuildVersionRelease())
            buildInfo.put("buildVersionSDKInt", BrandUtil.getBuildVersionSDKInt())
            V2TIMManager.getInstance().callExperimentalAPI("setBuildInfo",
                buildInfo.toString(), object : V2TIMValueCallback<Any> {
                    override fun onSuccess(o: Any?) {
                        Log.i(TAG, "setBuildInfo success")
                    }

                    override fun onError(code: Int, desc: String) {
                        Log.i(
                            TAG, "setBuildInfo code:" + code + " desc:" + ErrorMessageConverter.convertIMError(code, desc)
                        )
                    }
                })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun isMainProcess(): Boolean {
        return packageName == TUIUtil.getProcessName()
    }

    private val loginStatusListener: TUILoginListener = object : TUILoginListener() {
        override fun onKickedOffline() {
            ToastUtil.toastLongMessage(CONTEXT.getString(R.string.account_login_others))
            logout()
        }

        override fun onUserSigExpired() {
            ToastUtil.toastLongMessage(CONTEXT.getString(R.string.account_login_guoqi))
            // logout() runs from both onSuccess and onError, so the local sign-out and the return
            // to SplashActivity happen even when the SDK logout fails.
            TUILogin.logout(object : TUICallback() {
                override fun onSuccess() {
                    logout()
                }

                override fun onError(errorCode: Int, errorMessage: String) {
                    logout()
                }
            })
        }
    }

    fun initLoginStatusListener() {
        TUILogin.addLoginListener(loginStatusListener)
    }


    fun logout() {
        val spf = CONTEXT.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val editor = spf.edit()
        editor.putBoolean("auto_login", false)
        // commit writes synchronously, so auto_login is already false on disk before
        // SplashActivity is launched below.
        editor.commit()


        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK is required because the Application context is not an Activity, and CLEAR_TASK
        // removes the existing activities so back cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("logout", true)
        startActivity(intent)
    }


    fun isLogined(): Boolean {
        // True only for V2TIM_STATUS_LOGINED; any other status, such as logging in, gives false.
        return V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED
    }

    class StatisticActivityLifecycleCallback : ActivityLifecycleCallbacks {
        /**
         * True from onActivityStarted to onActivityStopped of an RTCActivity; other activities
         * never change it.
         */
        var isRTCActivityStart = false

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            if (activity is RTCActivity) {
                isRTCActivityStart = true
            }
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            if (activity is RTCActivity) {
                isRTCActivityStart = false
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * 记录离线消息状态
     */
    fun setOfflineMessage() {
        isOffline = true
    }

    /**
     * 获取离线消息状态
     */
    fun isOfflineMessage(): Boolean {
        // Read-and-clear: after setOfflineMessage, the first call returns true and resets the
        // flag, so a second call returns false.
        var tempOffline = false
        if (isOffline) {
            tempOffline = true
            isOffline = false
        }
        return tempOffline
    }

    private fun initOfflinePushConfigs() {
        // These values are stored before registerNotify reads the callback mode back, so the 2 set
        // here selects the local-receiver branch.
        OfflinePushConfigs.getOfflinePushConfigs().setRegisterPushMode(0)
        OfflinePushConfigs.getOfflinePushConfigs().setClickNotificationCallbackMode(2)
        registerNotify()
    }

    /**
     * Creates OfflinePushAPIDemo only once; mode 1 registers a notify event, mode 2 registers a
     * lazily created OfflinePushLocalReceiver with CONTEXT, and any other value registers neither.
     */
    private fun registerNotify() {
        if (offlinePushAPIDemo == null) {
            offlinePushAPIDemo = OfflinePushAPIDemo()
        }
        val callbackMode =
            OfflinePushConfigs.getOfflinePushConfigs().getClickNotificationCallbackMode()
        Log.i(TAG, "initOfflinePushConfigs callbackMode = $callbackMode")
        if (callbackMode == 1) {
            offlinePushAPIDemo!!.registerNotifyEvent()
        }
        if (callbackMode == 2) {
            if (offlinePushLocalReceiver == null) {
                offlinePushLocalReceiver = OfflinePushLocalReceiver()
            }
            offlinePushAPIDemo!!.registerNotificationReceiver(CONTEXT, offlinePushLocalReceiver)
        }
    }

    private var deleteMsgRunnable: Runnable? = Runnable {
        val tempList: MutableList<V2TIMMessage> = ArrayList()
        for (message in deleteList) {
            tempList.add(message)
        }
        deleteList.clear()
        lastDeleteTime = System.currentTimeMillis()
        V2TIMManager.getMessageManager().deleteMessages(tempList, object : V2TIMCallback {
            override fun onError(code: Int, desc: String?) {
            }

            override fun onSuccess() {
                tempList.clear()
                lastDeleteTime = System.currentTimeMillis()
            }
        })
    }
    private val mHandler = Handler()
    var deleteList: MutableList<V2TIMMessage> = ArrayList()
    var lastDeleteTime: Long = 0

    fun initMessageListener() {

        V2TIMManager.getMessageManager().addAdvancedMsgListener(object : V2TIMAdvancedMsgListener() {
                override fun onRecvNewMessage(msg: V2TIMMessage?) {
                    super.onRecvNewMessage(msg)
                    // A null message gives a null elemType and is ignored, as is any type other
                    // than text or custom.
                    val elemType = msg?.elemType
                    if (elemType != null) {
                        if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                            //处理文本消息
                            msgCallback?.newMsg()

                        } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                            //处理自定义消息
                            // Each custom message is handed to the call UI controller before
                            // deleteCustomMsg is called.
                            CustomAVCallUIController.getInstance().onNewMessage(msg)
                            deleteCustomMsg(msg)
                        }
                    }


                }
            })
    }



    fun deleteCustomMsg(msg: V2TIMMessage) {
    }
}
