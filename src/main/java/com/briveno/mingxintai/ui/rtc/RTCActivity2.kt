/*
 * Shows the screen for a one-to-one audio or video call whose call state, preview views and
 * actions all live in the CustomAVCallUIController singleton. initView binds the views, routes
 * every button through onClick and registers a listener through which the controller switches the
 * layout, updates the timer or closes the screen. initData checks camera, microphone and
 * phone-state permissions and runs init once they are granted, either at once or later in
 * onRequestPermissionsResult. init mounts the controller's two preview views and picks the
 * incoming or outgoing layout. Home and recent-apps presses start a floating window, the back key
 * is swallowed, and onStop tells the controller the screen went to the background.
 */
package com.briveno.mingxintai.ui.rtc

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.tencent.qcloud.tuikit.tuicallengine.utils.PermissionUtils
import com.tencent.qcloud.tuikit.tuicallkit.utils.PermissionRequest
import com.tencent.qcloud.tuikit.tuicallkit.view.floatwindow.HomeWatcher
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.base.BaseActivity
import com.briveno.mingxintai.helper.CustomAVCallUIController
import com.briveno.mingxintai.util.LogUtil
import com.briveno.mingxintai.util.ToastUtil

class RTCActivity2 : BaseActivity(), OnClickListener {

    private var mCloudPreviewViewFrameLy: RelativeLayout? = null
    private var mLocalPreviewViewFrameLy: RelativeLayout? = null
    private var mVideoMutedTipsView: LinearLayout? = null
    private var mUserCount = 0
    private var mRemoteUidList: List<String>? = null
    private var mRemoteViewList: List<TXCloudVideoView>? = null
    /**
     * Counts grants within a single permission result and is set back to 0 after each one, so
     * results never add up across requests.
     */
    private var mGrantedCount = 0

    private var mIsFrontCamera = true
    private var mLogLevel = 0
    private var mLocalPreviewView: TXCloudVideoView? = null
    private var txCloudVideoView: TXCloudVideoView? = null
    private var mTRTCCloud: TRTCCloud? = null
    /**
     * Becomes true just before init runs, whether the permissions were already held or granted
     * through the dialog.
     */
    var hasPermission = false
    private var mMuteVideo:Button? = null
    private var mMuteAudio: Button? = null
    private var mSwitchCamera:Button? = null
    private var ivHead: ImageView? = null
    private var tvContent:TextView? = null
    var tvTime:TextView? = null
    private var llUserInfo: LinearLayout? = null
    private var llIntentButton: LinearLayout? = null
    /**
     * True while the local preview sits above the remote one and takes taps; switchTwoView flips
     * it on every swap.
     */
    var isFront = false
    /**
     * Taken from the controller in init, so it stays null until permissions are granted and init
     * has run.
     */
    private var mFloatingView: FloatingView? = null
    private var mHomeWatcher: HomeWatcher? = null
    private var btnReject:Button? = null
    private var btnReceived:Button? = null
    var count = 0
    private var userName:String? = null
    private var trtc_btn_hangup: Button? = null
    private var trtc_cl_controller:ConstraintLayout? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_rtc2
    }
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        mLocalPreviewViewFrameLy = findViewById(R.id.trtc_tc_cloud_view_main)
        mCloudPreviewViewFrameLy = findViewById(R.id.trtc_tc_cloud_view_1)
        mMuteVideo = findViewById<Button>(R.id.trtc_btn_mute_video)
        mMuteAudio = findViewById<Button>(R.id.trtc_btn_mute_audio)
        mSwitchCamera = findViewById<Button>(R.id.trtc_btn_switch_camera)
        trtc_btn_hangup = findViewById<Button>(R.id.trtc_btn_hangup)

        btnReject = findViewById<Button>(R.id.btnReject)
        btnReceived = findViewById<Button>(R.id.btnReceived)

        mVideoMutedTipsView = findViewById<LinearLayout>(R.id.ll_trtc_mute_video_default)

        llUserInfo = findViewById<LinearLayout>(R.id.llUserInfo)
        trtc_cl_controller = findViewById<ConstraintLayout>(R.id.trtc_cl_controller)
        llIntentButton = findViewById<LinearLayout>(R.id.llIntentButton)

        ivHead = findViewById<ImageView>(R.id.ivHead)
        tvContent = findViewById<TextView>(R.id.tvContent)
        tvTime = findViewById<TextView>(R.id.tvTime)


        // One listener serves all six buttons and onClick tells them apart by view id; each lookup
        // above must find its id in activity_rtc2 or these !! calls throw.
        mMuteVideo!!.setOnClickListener(this)
        mMuteAudio!!.setOnClickListener(this)
        mSwitchCamera!!.setOnClickListener(this)
        trtc_btn_hangup!!.setOnClickListener(this)
        btnReject!!.setOnClickListener(this)
        btnReceived!!.setOnClickListener(this)
        initHomeWatcher()
        // The controller reports each step of the call: accepted shows the in-call controls, an end closes this screen.
        CustomAVCallUIController.getInstance().setOnControlListener(object : CustomAVCallUIController.OnControlListener {
            override fun showStatus(action: Int) {
                when (action) {
                    // Creating the session changes nothing, so the layout chosen in init stays on
                    // screen.
                    CustomAVCallUIController.CREATE_SESSION -> {}
                    CustomAVCallUIController.ACCEPTED_SESSION, CustomAVCallUIController.RECEIVE_ACCEPTED_SESSION -> {
                        llUserInfo!!.visibility = View.GONE
                        llIntentButton!!.visibility = View.GONE
                        trtc_cl_controller!!.visibility = View.VISIBLE
                    }
                    else -> finish()
                }
            }

            // Called by the controller with text it has already formatted; this screen only shows
            // it.
            override fun showTime(time: String) {
                tvTime?.text = time
            }
        })

    }

    override fun initData() {
        // A false result means a permission request is in flight, so init is put off until
        // onRequestPermissionsResult gets a full grant.
        if (checkPermission()) {
            hasPermission = true
            init()
        }
    }

    //挂载本地和远端预览画面
    fun init() {
        // The preview views belong to the controller and are only borrowed here; addView fails for
        // a child that already has a parent, so they must not be mounted anywhere else when init
        // runs.
        mLocalPreviewView = CustomAVCallUIController.getInstance().mLocalPreviewView
        txCloudVideoView = CustomAVCallUIController.getInstance().mCloudPreviewView
        mFloatingView = CustomAVCallUIController.getInstance().mFloatingView

        mLocalPreviewViewFrameLy?.addView(mLocalPreviewView)
        mCloudPreviewViewFrameLy?.addView(txCloudVideoView)
        // isComing picks the layout: an incoming call shows the invitation, an outgoing one whom it
        // calls. Both layouts hide the call controller and show the user info block.
        if(CustomAVCallUIController.getInstance().isComing){
            showCallView()
        }else{
            showBeCallView()
        }
    }

    /**
     * Incoming layout: it leaves the accept button visible. When the controller has no onlineCall,
     * the avatar and text keep what the layout shows by default.
     */
    fun showCallView(){
        llUserInfo!!.visibility = View.VISIBLE
        trtc_cl_controller!!.visibility = View.GONE
        if (CustomAVCallUIController.getInstance().onlineCall != null) {
            Glide.with(this).load(CustomAVCallUIController.getInstance().onlineCall?.headUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivHead!!)
            val name = CustomAVCallUIController.getInstance().onlineCall?.name
            // Any callType other than VIDEO_CALL gets the plain call invitation text.
            if (CustomAVCallUIController.getInstance().onlineCall != null && CustomAVCallUIController.getInstance().onlineCall!!.callType == CustomCallMessage.VIDEO_CALL) {
                tvContent!!.text = "来自 ${name} 的视频邀请"
            } else {
                tvContent!!.text = "来自 ${name} 的通话邀请"
            }
        }
        mVideoMutedTipsView?.visibility = View.GONE
        llUserInfo!!.visibility = View.VISIBLE
    }
    /**
     * Outgoing layout: it hides the accept button so only reject is left, and loads the avatar
     * only for a non-empty headUrl.
     */
    fun showBeCallView(){
        val images = CustomAVCallUIController.getInstance().headUrl
        if(!images.isNullOrEmpty()){
            Glide.with(this).load(images)
                .apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivHead!!)
        }
        btnReceived!!.visibility = View.GONE
        trtc_cl_controller!!.visibility = View.GONE
        userName = CustomAVCallUIController.getInstance().userName
        // orderType chooses the text here, where the incoming layout reads callType from
        // onlineCall.
        if (CustomAVCallUIController.getInstance().orderType == CustomCallMessage.VIDEO_CALL) {
            tvContent!!.text = "正在给 ${userName} 打视频电话"
        } else {
            tvContent!!.text = "正在给 ${userName} 打语音电话"
        }
        mVideoMutedTipsView?.visibility = View.GONE
        llUserInfo!!.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the watch started in initHomeWatcher, so Home presses after the screen is gone
        // start no floating window.
        mHomeWatcher?.stopWatch()
        LogUtil.i(TAG, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        // Clears every notification this app has posted each time the screen comes back to the
        // front, such as a call notice that led here.
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.cancelAll()
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true at once.
     * Otherwise it gathers only the missing ones and asks for them in one dialog; with camera
     * granted but microphone and phone state missing, it asks for two and returns false.
     */
    private fun checkPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions: MutableList<String> = ArrayList()
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.CAMERA)
            }
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.RECORD_AUDIO)
            }
            // Checked against the application context; a grant belongs to the whole app, so the
            // result matches the two checks above.
            if (ActivityCompat.checkSelfPermission(
                    App.CONTEXT,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.READ_PHONE_STATE)
            }
            if (permissions.size != 0) {
                ActivityCompat.requestPermissions(
                    this,
                    permissions.toTypedArray(),
                    REQ_PERMISSION_CODE
                )
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the superclass.
        if (requestCode == REQ_PERMISSION_CODE) {
            for (ret in grantResults) {
                if (PackageManager.PERMISSION_GRANTED == ret) mGrantedCount++
            }
            // init runs only if every requested permission was granted: with two asked for and one
            // granted, 1 is not 2, so the error toast shows and hasPermission stays false.
            if (mGrantedCount == permissions.size) {
                hasPermission = true
                init()
            } else {
                ToastUtil.toastShortMessage(getString(R.string.rtc_permisson_error_tip))
            }
            mGrantedCount = 0
        }
    }

    /**
     * Each button only forwards to the controller; this screen changes its own layout only when
     * the controller calls showStatus.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnReceived -> {
                CustomAVCallUIController.getInstance().acceptCall()
            }

            R.id.btnReject -> {
                CustomAVCallUIController.getInstance().doReject()
            }

            R.id.trtc_btn_hangup -> {
                CustomAVCallUIController.getInstance().hangup()
            }

            R.id.trtc_btn_mute_audio -> {
                CustomAVCallUIController.getInstance().muteAudio()
            }

            R.id.trtc_btn_mute_video -> {
                CustomAVCallUIController.getInstance().muteVideo()
            }

            R.id.trtc_btn_switch_camera -> {
                CustomAVCallUIController.getInstance().switchCamera()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Swaps where the remote and local previews sit. Each view gets a copy of the other's layout
     * params, with margins set to the other's current left and top, then the z-order and tap
     * handler switch over. With the remote at (0,0) and the local at (500,100), the local ends up
     * at margins 0,0 and the remote at 500,100.
     */
    private fun switchTwoView(){
        var params = RelativeLayout.LayoutParams(txCloudVideoView!!.layoutParams)
        val tvLeft = txCloudVideoView!!.left
        val tvTop = txCloudVideoView!!.top

        params.leftMargin = tvLeft
        params.topMargin = tvTop

        var params1 = RelativeLayout.LayoutParams(mLocalPreviewView!!.layoutParams)
        val svLeft = mLocalPreviewView!!.left
        val svTop = mLocalPreviewView!!.top

        params1.leftMargin = svLeft
        params1.topMargin = svTop

        txCloudVideoView!!.layoutParams = params1
        mLocalPreviewView!!.layoutParams = params

        // Only the view on top keeps a click listener, and tapping it swaps again; the listener on
        // the view underneath is cleared.
        if(!isFront){
            mLocalPreviewView!!.bringToFront()

            mLocalPreviewView!!.setOnClickListener {
                switchTwoView()
            }
            txCloudVideoView!!.setOnClickListener(null)

            isFront = true
        }else{
            isFront = false

            // The user info, call controls and timer are raised after the remote view so the
            // full-size video does not cover them.
            txCloudVideoView!!.bringToFront()
            llUserInfo!!.bringToFront()
            trtc_cl_controller!!.bringToFront()
            tvTime!!.bringToFront()


            txCloudVideoView!!.setOnClickListener {
                switchTwoView()
            }
            mLocalPreviewView!!.setOnClickListener(null)
        }
    }

    /**
     * The getter and setter let other code swap the watcher; initHomeWatcher makes a new one only
     * when none is set, so a watcher assigned beforehand is the one that gets started.
     */
    fun getMHomeWatcher(): HomeWatcher? {
        return mHomeWatcher
    }

    fun setMHomeWatcher(mHomeWatcher: HomeWatcher?) {
        this.mHomeWatcher = mHomeWatcher
    }

    /**
     * Home and recent apps get the same handling: with overlay permission a floating window
     * service starts with mFloatingView, and without it the overlay permission is requested and no
     * window starts.
     */
    private fun initHomeWatcher() {
        if (mHomeWatcher == null) {
            mHomeWatcher = HomeWatcher(applicationContext)
        }
        if (mHomeWatcher != null) {
            mHomeWatcher!!.setOnHomePressedListener(object :
                HomeWatcher.OnHomePressedListener {
                override fun onHomePressed() {
                    if (PermissionUtils.hasPermission(applicationContext)) {
                        FloatWindowService.startFloatService(applicationContext, mFloatingView)
                    } else {
                        PermissionRequest.requestFloatPermission(applicationContext)
                    }
                }

                override fun onRecentAppsPressed() {
                    if (PermissionUtils.hasPermission(applicationContext)) {
                        FloatWindowService.startFloatService(applicationContext, mFloatingView)
                    } else {
                        PermissionRequest.requestFloatPermission(applicationContext)
                    }
                }
            })
        }
        if (mHomeWatcher != null) {
            mHomeWatcher!!.startWatch()
        }
    }

    //屏蔽返回键
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        //屏蔽返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true here keeps super.onKeyUp from running for the back key, so pressing
            // back does not leave the call screen.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        // is_first_open defaults to true, so only the first stop ever writes RTC_STOP true and
        // clears the flag; commit writes at once, and later stops write nothing.
        val sp = getSharedPreferences("user_info", MODE_PRIVATE)
        val editor = sp.edit()
        if (sp.getBoolean("is_first_open", true)) {
            editor.putBoolean("RTC_STOP", true)
            editor.putBoolean("is_first_open", false)
            editor.commit()
        }

        // Runs on every stop, not just the first, while the call goes on (not when the screen closes).
        if (!isFinishing) CustomAVCallUIController.getInstance().activityStop()
    }

    companion object {
        private const val TAG = "RTCActivity2"
        /**
         * The same code is sent with the request in checkPermission and matched in
         * onRequestPermissionsResult.
         */
        private const val REQ_PERMISSION_CODE = 0x1000
        private const val TIME_COUNT = 291
    }
}
