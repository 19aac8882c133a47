/*
 * Runs one-to-one audio and video calls. Call signals travel as custom IM messages through
 * V2TIMManager, while the media runs in a TRTC room. A caller starts with initSession, which
 * builds the per-call views, enters the room, sends the dialing signal and opens the call screen.
 * A callee is driven by onNewMessage: a dialing signal stores the caller's room and opens the
 * screen after a short delay. Every later action, whether local or received, goes through
 * doControlBack, which updates mCurrentVideoCallStatus, the timers and the booking status, then
 * reports the action to the OnControlListener. doFinish ends a call. The single instance from
 * getInstance holds all this state.
 */
package com.briveno.mingxintai.helper

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.liteav.beauty.TXBeautyManager
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.AUDIO_CALL
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_ACCEPTED
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_DIALING
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_HANGUP
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_LINE_BUSY
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_REJECT
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_SPONSOR_CANCEL
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage.VIDEO_CALL_ACTION_SPONSOR_TIMEOUT
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.briveno.mingxintai.App
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.signature.GenerateTestUserSig
import com.briveno.mingxintai.ui.rtc.FloatWindowService
import com.briveno.mingxintai.ui.rtc.FloatingView
import com.briveno.mingxintai.ui.rtc.RTCActivity2
import com.briveno.mingxintai.ui.rtc.ToolKitService
import com.briveno.mingxintai.util.LogUtil
import com.briveno.mingxintai.util.SoundPoolUtils
import com.briveno.mingxintai.util.ToastUtil

import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 控制类，主要负责UI流程的控制
 */
class CustomAVCallUIController private constructor() {
    /**
     * Set by onEnterRoom. Both the hang-up duration and the on-screen timer count from this time.
     */
    private var mEnterRoomTime: Long = 0

    /**
     * The view at index i shows the remote user at index i of mRemoteUidList; users beyond the
     * number of views get no picture.
     */
    private var mRemoteViewList: MutableList<TXCloudVideoView>? = null
    private var mRemoteUidList: MutableList<String>? = null
    private var mControlListener: OnControlListener? = null

    interface OnControlListener {
        fun showStatus(action: Int)
        fun showTime(time: String)
    }

    /**
     * The call being dialled or answered. Its call_id filters incoming signals in onNewComingCall,
     * and every outgoing signal copies its fields. It stays null until assembleOnlineCall runs,
     * and until then sendVideoCallAction sends nothing.
     */
    var onlineCall: CustomMessage? = null
        private set

    /**
     * Set true by initSessionCall for a callee and false by initSession for a caller. doReject
     * uses it to choose between rejecting and cancelling, and the ringing helper receives it.
     */
    var isComing: Boolean = false
        private set

    /**
     * VIDEO_CALL or AUDIO_CALL. startTRTC picks the kind of room from it, and the push text is
     * worded by it. A callee takes the caller's callType instead.
     */
    private var order_type: Int = VIDEO_CALL

    val orderType: Int
        get() = order_type

    private var head_url: String? = null

    val headUrl: String?
        get() = head_url

    private var user_name: String? = null

    val userName: String?
        get() = user_name

    private var mIsFrontCamera = true

    val isFrontCamera: Boolean
        get() = mIsFrontCamera

    private var mGrantedCount: Int=0

    /**
     * The room number both sides join. A caller gets it from initSession and sends it in the
     * dialing signal; a callee copies it from that signal.
     */
    private var mRoomId: Int= 0

    private var soundPoolUtils: SoundPoolUtils? = null

    /**
     * Stays null until onCreate runs, and sendVideoCallAction dereferences it with !!, so onCreate
     * must run before any signal is sent.
     */
    private var gson: Gson? = null

    fun setOnControlListener(listener: OnControlListener?) {
        this.mControlListener = listener
    }


    fun onCreate() {
        if (gson == null)
            gson = Gson()
    }


    /**
     * One handler for local actions (0 to 5) and received ones (10 to 16). Each branch does its
     * own cleanup, and the listener hears about every action last, after doFinish when the branch
     * calls it. The booking status is sent as 2 when the partner's acceptance arrives and as 3 on
     * a hang-up from either side. It is sent only when both the token and the order id are set.
     */
    private fun doControlBack(action: Int) {
        when (action) {
            CustomAVCallUIController.REJECT_SESSION -> {
                doFinish()
            }
            CustomAVCallUIController.CANCEL_SESSION -> {
                doFinish()
            }
            CustomAVCallUIController.SESSION_NO_RESPONSE -> {
                // The partner is told about the timeout before this side tears the call down.
                timeoutCall()
                ToastUtil.toastShortMessage(App.CONTEXT.getString(R.string.out_call_time_out))
                doFinish()
            }
            CustomAVCallUIController.CREATE_SESSION -> {

            }
            CustomAVCallUIController.ACCEPTED_SESSION -> {
                // Starts the one-second timer. TimeHandler posts itself again until doFinish
                // removes TIME_COUNT.
                mCountHandler?.sendEmptyMessage(TIME_COUNT)
            }
            CustomAVCallUIController.HANGUP_SESSION -> {
                Log.e(TAG, "挂断会话")
                access_token?.let { order_id?.let { it1 -> renewBookStatus(it, it1, 3) } }
                doFinish()
            }
            CustomAVCallUIController.RECEIVE_REJECT_SESSION -> {
                Log.e(TAG, "对方拒接")
                setCallStatus(VIDEO_CALL_STATUS_FREE)
                doFinish()
                ToastUtil.toastLongMessage("对方已拒绝")
            }
            CustomAVCallUIController.RECEIVE_CANCEL_SESSION -> {
                Log.e(TAG, "对方取消")
                setCallStatus(VIDEO_CALL_STATUS_FREE)
                ToastUtil.toastLongMessage(App.CONTEXT.getString(R.string.incoming_cancel))
                doFinish()
            }
            CustomAVCallUIController.RECEIVE_CREATE_SESSION -> {
            }
            CustomAVCallUIController.RECEIVE_ACCEPTED_SESSION -> {
                Log.e(TAG, "对方接听，RECEIVE_ACCEPTED_SESSION")
                // initView must have run before this, because the sound helper is read with !!.
                // The ringing stops once the partner answers.
                soundPoolUtils!!.release()
                setCallStatus(VIDEO_CALL_STATUS_BUSY)
                mCountHandler?.sendEmptyMessage(TIME_COUNT)
                access_token?.let { order_id?.let { it1 -> renewBookStatus(it, it1, 2) } }
            }
            CustomAVCallUIController.RECEIVE_HANGUP_SESSION -> {
                Log.e(TAG, "对方挂断，RECEIVE_HANGUP_SESSION")
                setCallStatus(VIDEO_CALL_STATUS_FREE)
                ToastUtil.toastShortMessage(App.CONTEXT.getString(R.string.incoming_hangup))
                access_token?.let { order_id?.let { it1 -> renewBookStatus(it, it1, 3) } }
                doFinish()
                ToastUtil.toastLongMessage("对方已挂断")
            }
            CustomAVCallUIController.RECEIVE_BUSY_SESSION -> {
                Log.e(TAG, "对方占线")
                setCallStatus(VIDEO_CALL_STATUS_FREE)
                ToastUtil.toastLongMessage("对方占线，请稍后再试")
                doFinish()
            }
            CustomAVCallUIController.RECEIVE_TIMEOUT_SESSION -> {
                Log.e(TAG, "超时，对方已取消")
                setCallStatus(VIDEO_CALL_STATUS_FREE)
                ToastUtil.toastLongMessage("超时，对方已取消")
                doFinish()
            }
        }
        // The listener hears about the action even for CREATE_SESSION and RECEIVE_CREATE_SESSION,
        // whose branches do nothing.
        mControlListener?.showStatus(action)
    }

    /**
     * Resetting the status also clears every pending runnable on mHandler, including the outgoing
     * timeout and a delayed call-screen launch. Then the timer and ringing stop, the room is left
     * and both services stop. onlineCall and the session fields are left as they are.
     */
    fun doFinish() {
        setCallStatus(VIDEO_CALL_STATUS_FREE)
        mCountHandler?.removeMessages(TIME_COUNT)
        soundPoolUtils?.release()
        exitRoom()
        FloatWindowService.stopService(App.CONTEXT)
        ToolKitService.stop(App.CONTEXT)
    }

    ////////////////主叫方(创建者)操作///////////////////////

    /**
     * 主叫方操作，拨打电话
     */
    fun createVideoCallRequest() {
        // Marking this side busy first means a dialing signal that arrives now is answered with
        // line busy. setCallStatus clears mHandler, so the timeout and msgTask must be posted
        // after it, as they are.
        setCallStatus(VIDEO_CALL_STATUS_BUSY)
        // Builds a new outgoing call with a fresh call_id toward user_id. It must come before the
        // send, because sendVideoCallAction reads onlineCall.
        assembleOnlineCall(null)
        // 0: 拨打
        sendVideoCallAction(VIDEO_CALL_ACTION_DIALING, onlineCall)
        //开启超时定时器
        mHandler.postDelayed(mVideoCallOutgoingTimeOut, VIDEO_CALL_OUT_GOING_TIME_OUT.toLong())
        doControlBack(CREATE_SESSION)
    }

    /**
     * 主叫方操作，取消呼叫
     */
    fun cancelVideoCall() {
        // 1: 发起人取消
        sendVideoCallAction(VIDEO_CALL_ACTION_SPONSOR_CANCEL, onlineCall)
        setCallStatus(VIDEO_CALL_STATUS_FREE)
        doControlBack(CANCEL_SESSION)
    }

    /**
     * 被呼叫方操作，拒绝接听
     */
    fun rejectCall() {
        // 2: 拒绝
        sendVideoCallAction(VIDEO_CALL_ACTION_REJECT, onlineCall)
        setCallStatus(VIDEO_CALL_STATUS_FREE)
        doControlBack(REJECT_SESSION)
    }

    /**
     * 互相之间操作，挂断电话
     */
    fun hangup() {
        // 5: 挂断
        sendVideoCallAction(VIDEO_CALL_ACTION_HANGUP, onlineCall)
        setCallStatus(VIDEO_CALL_STATUS_FREE)
        doControlBack(HANGUP_SESSION)
    }

    /**
     * 被呼叫方操作，接听
     */
    fun acceptCall() {
        // 4: 接听
        sendVideoCallAction(VIDEO_CALL_ACTION_ACCEPTED, onlineCall)
        setCallStatus(VIDEO_CALL_STATUS_BUSY)
        soundPoolUtils?.release()
        // A callee enters the media room only when it answers; a caller already entered it in
        // initSession before dialing.
        startTRTC()
        doControlBack(ACCEPTED_SESSION)
    }

    /**
     * 只有主叫方操作，超时作处理
     */
    fun timeoutCall() {
        // 3: 超时
        sendVideoCallAction(VIDEO_CALL_ACTION_SPONSOR_TIMEOUT, onlineCall)
        // Nothing is torn down here; for a timeout, doControlBack calls doFinish right after this.
        setCallStatus(VIDEO_CALL_STATUS_FREE)
    }

    fun setCallStatus(status: Int) {
        // Every status change also drops all callbacks and messages on mHandler. Code that posts
        // to mHandler must therefore post after its last setCallStatus.
        mHandler.removeCallbacksAndMessages(null)
        mCurrentVideoCallStatus = status
    }

    fun activityStop() {
        // Hands the floating view that initView built to the float service, so the call stays
        // reachable after the screen stops.
        FloatWindowService.startFloatService(App.CONTEXT, mFloatingView)
    }

    /**
     * True while dialing, waiting for an answer or in a call.
     */
    val isBusy: Boolean
        get() = mCurrentVideoCallStatus != VIDEO_CALL_STATUS_FREE

    ////////////////房间信息///////////////////////
    fun setEnterRoomTime(millis: Long) {
        mEnterRoomTime = millis
    }

    // 启动通话界面
    private fun startActivityPage() {
        val intent = Intent(App.CONTEXT, RTCActivity2::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.CONTEXT.startActivity(intent)
    }

    /**
     * 发送通话信令消息
     */
    fun sendVideoCallAction(action: Int, roomInfo: CustomMessage?) {
        // Nothing is sent when no call has been assembled.
        if (roomInfo == null) {
            LogUtil.i("Cris", "roomInfo==null")
            return
        }
        LogUtil.i("Cris", "sendVideoCallAction action: " + action + " call_id: " + roomInfo.call_id
                + " room_id: " + roomInfo.roomid + " partner: " + roomInfo.getPartner())
        // A fresh message with version 3 is built for each signal. It copies the call's fields and
        // sets userid to the partner, who is also its receiver.
        val req = CustomMessage()
        req.version = 3
        req.call_id = roomInfo.call_id
        req.roomid = roomInfo.roomid
        req.action = action
        req.callType = roomInfo.callType
        req.name = roomInfo.name
        req.headUrl = roomInfo.headUrl
        req.invited_list = roomInfo.invited_list
        req.userid = roomInfo.getPartner()
        if (action == VIDEO_CALL_ACTION_HANGUP) {
            // The duration is rounded to the nearest second. For example, 65,400 ms after entering
            // the room gives (65400 + 500) / 1000 = 65, and 65,500 ms gives 66.
            req.duration = (System.currentTimeMillis() - mEnterRoomTime + 500).toInt() / 1000
        }
        // The JSON of req becomes the custom message's data bytes; description is the readable
        // text attached to it.
        val business = gson!!.toJson(req)
        val description: String

        if (action == VIDEO_CALL_ACTION_DIALING){
            //拨打电话
            description = if (order_type == VIDEO_CALL) {
                "您收到了一个视频通话请求"
            } else {
                "您收到了一个音频通话请求"
            }
        } else if (action == VIDEO_CALL_ACTION_SPONSOR_CANCEL){
            //发起人取消
            description = if (order_type == VIDEO_CALL) {
                "对方已取消视频通话请求"
            } else {
                "对方已取消音频通话请求"
            }
        } else if (action == VIDEO_CALL_ACTION_ACCEPTED){
            //接听
            description = if (order_type == VIDEO_CALL) {
                "对方已同意您的视频通话请求"
            } else {
                "对方已同意您的音频通话请求"
            }
        } else if (action == VIDEO_CALL_ACTION_REJECT){
            //拒绝接听
            description = if (order_type == VIDEO_CALL) {
                "对方已拒绝您的视频通话请求"
            } else {
                "对方已拒绝您的音频通话请求"
            }
        }else if (action == VIDEO_CALL_ACTION_SPONSOR_TIMEOUT){
            //超时取消音视频请求
            description = if (order_type == VIDEO_CALL) {
                "对方已取消视频通话请求"
            } else {
                "对方已取消音频通话请求"
            }
        }else if (action == VIDEO_CALL_ACTION_HANGUP){

            description = if (order_type == VIDEO_CALL) {
                "对方已挂断视频通话"
            } else {
                "对方已挂断音视频通话"
            }
        }else{
            // LINE_BUSY and any other action get no description text.
            description = ""
        }
        sendMsg(
            roomInfo.getPartner(), business, description
        )
    }


    /**
     * Sent as a one-to-one message (no group id) with normal priority, not limited to online
     * users, and with default offline push info. Send errors are ignored. After a successful send,
     * the message is removed through deleteMessages, whose result is only logged.
     */
    fun sendMsg(userid: String?, str: String, description: String?) {
        val message =
            V2TIMManager.getMessageManager().createCustomMessage(str.toByteArray(), description, null)
        V2TIMManager.getMessageManager().sendMessage(
            message,
            userid,
            null,
            V2TIMMessage.V2TIM_PRIORITY_NORMAL,
            false,
            V2TIMOfflinePushInfo(),
            object : V2TIMSendCallback<V2TIMMessage?> {
                override fun onProgress(progress: Int) {
                }

                override fun onError(code: Int, desc: String) {
                }

                override fun onSuccess(v2TIMMessage: V2TIMMessage?) {
                    v2TIMMessage?.let { v2TIMMessage ->
                        val mMessages: MutableList<V2TIMMessage> = ArrayList()
                        mMessages.add(v2TIMMessage)
                        V2TIMManager.getMessageManager().deleteMessages(mMessages, object :
                            V2TIMCallback {
                            override fun onSuccess() {
                                Log.i("onRecvNewMessage", "onSuccess")
                            }

                            override fun onError(code: Int, desc: String) {
                                Log.i("onRecvNewMessage", "onError:$desc")
                            }
                        })
                    }
                }
            })
    }

    /**
     * Appends 32 characters, each drawn from the 62 letters and digits; nextInt(62) covers the
     * whole alphabet. The random part follows the literal 1400260242, which enterRoom also uses as
     * sdkAppId, and the login user, with "-" between the parts.
     */
    fun createCallID(): String {
        val randomStrings = StringBuilder()
        val str = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789"
        val rand = Random()
        for (i in 0..31) {
            randomStrings.append(str[rand.nextInt(62)])
        }
        return 1400260242.toString() + "-" + TUILogin.getLoginUser() + "-" + randomStrings.toString()
    }


    //////////组装 json格式 消息//////////////
    fun assembleOnlineCall(room: CustomMessage?): CustomMessage {
        // Always replaces onlineCall. With a null room it builds a new outgoing call toward
        // user_id using this user's nickname and face. Otherwise it copies an incoming call and
        // also adopts that call's room id and type, so the callee's later startTRTC joins the
        // caller's room with the caller's media type.
        onlineCall = CustomMessage()
        if (room == null) {
            onlineCall!!.call_id = createCallID()
            onlineCall!!.roomid = mRoomId
            onlineCall!!.invited_list = arrayOf(this.user_id)
            onlineCall!!.setPartner(user_id)
            onlineCall!!.callType = order_type
            onlineCall!!.name = TUILogin.getNickName()
            onlineCall!!.headUrl = TUILogin.getFaceUrl()
        } else {
            onlineCall!!.call_id = room.call_id
            onlineCall!!.roomid = room.roomid
            onlineCall!!.userid = room.userid
            onlineCall!!.invited_list = room.invited_list
            onlineCall!!.callType = room.callType
            onlineCall!!.setPartner(room.getPartner())
            onlineCall!!.name = room.name
            onlineCall!!.headUrl = room.headUrl
            mRoomId = room.roomid
            order_type = room.callType
        }
        return onlineCall!!
    }

    /**
     * A message that convert2VideoCallData does not turn into call data is ignored.
     */
    fun onNewMessage(msg: V2TIMMessage?) {
        val data = CustomMessage.convert2VideoCallData(msg)
        if (data != null) {
            onNewComingCall(data)
        }
    }

    /**
     * 收到新的呼叫
     * @param data
     */
    private fun onNewComingCall(data: CustomMessage) {
        LogUtil.i(TAG, "onNewComingCall current state: " + mCurrentVideoCallStatus + " call_id action: " + data.action + " coming call_id: " + data.call_id + " coming room_id: " + data.roomid + " current room_id: " + onlineCall?.roomid)
        // Past the invitation, only what belongs to this phone's call acts on it.
        if (data.action != VIDEO_CALL_ACTION_DIALING && data.call_id != onlineCall?.call_id) return
        when (data.action) {
            VIDEO_CALL_ACTION_DIALING//进入接听界面
            -> {
                Log.e(TAG, "VIDEO_CALL_ACTION_DIALING")
                // A dialing signal that arrives while free makes this device the callee. While
                // waiting or busy, the line-busy reply is built from the incoming data rather than
                // onlineCall, which leaves the current call untouched.
                if (mCurrentVideoCallStatus == VIDEO_CALL_STATUS_FREE) {
                    //设置当前状态
                    mCurrentVideoCallStatus = VIDEO_CALL_STATUS_WAITING
                    //组装房间信息
                    assembleOnlineCall(data)
                    //延迟启动通话界面
                    mHandler.removeCallbacksAndMessages(null)
                    // mHandler was cleared just above, so the delayed screen launch that
                    // initSessionCall posts is not lost.
                    initSessionCall()
                } else {
                    Log.e(TAG, "mCurrentVideoCallStatus==")
                    LogUtil.i(TAG, "current state =$mCurrentVideoCallStatus")
                    //回复忙
                    sendVideoCallAction(VIDEO_CALL_ACTION_LINE_BUSY, data)
                }
            }

            VIDEO_CALL_ACTION_HANGUP ->  {
                Log.e(TAG, "VIDEO_CALL_ACTION_HANGUP")
                //对方挂断
                doControlBack(RECEIVE_HANGUP_SESSION)
            }
            VIDEO_CALL_ACTION_ACCEPTED //对方接听
            -> {
                Log.e(TAG, "VIDEO_CALL_ACTION_ACCEPTED ${data.userid} mOnlineCall.userid=${onlineCall!!.userid}")
                doControlBack(RECEIVE_ACCEPTED_SESSION)
            }
            VIDEO_CALL_ACTION_SPONSOR_CANCEL ->{
                Log.e(TAG, "VIDEO_CALL_ACTION_SPONSOR_CANCEL")
                mHandler.removeCallbacksAndMessages(null)
                doControlBack(RECEIVE_CANCEL_SESSION)
            }
            VIDEO_CALL_ACTION_REJECT ->{
                Log.e(TAG, "VIDEO_CALL_ACTION_REJECT")
                doControlBack(RECEIVE_REJECT_SESSION)
            }
            VIDEO_CALL_ACTION_LINE_BUSY ->{
                //对方占线
                Log.e(TAG, "VIDEO_CALL_ACTION_LINE_BUSY")
                doControlBack(RECEIVE_BUSY_SESSION)
            }
            VIDEO_CALL_ACTION_SPONSOR_TIMEOUT ->{
                //对方超时取消
                Log.e(TAG, "VIDEO_CALL_ACTION_SPONSOR_TIMEOUT")
                doControlBack(RECEIVE_TIMEOUT_SESSION)
            }
            else -> LogUtil.e(TAG, "unknown data.action: " + data.action)
        }
    }

    private var mCurrentVideoCallStatus = VIDEO_CALL_STATUS_FREE

    /**
     * A no-argument Handler is bound to the looper of the thread that builds the controller, so
     * getInstance must first be called on a thread that has one.
     */
    private val mHandler = Handler()

    /**
     * createVideoCallRequest posts this with a 30 s delay. It reports SESSION_NO_RESPONSE unless a
     * setCallStatus call removes it first.
     */
    private val mVideoCallOutgoingTimeOut = Runnable { this.doControlBack(SESSION_NO_RESPONSE) }

    /**
     * Opens RTCActivity2 in a new task. A caller posts it at once; a callee posts it after
     * INCOMING_MSG_TIME.
     */
    private val msgTask = Runnable { this.startActivityPage() }

    /**
     * renewBookStatus needs both access_token and order_id. Only initSession sets them, and
     * initSessionCall clears order_id, so a callee never updates the booking status.
     */
    private var access_token: String? = null
    private var user_id: String? = null //对方id
    private var order_id: String? = null
    private var order_time = 0

    /**
     * The order matters. isComing is cleared before initView so the ringing starts in caller mode.
     * initView builds the preview view that startTRTC uses. The room is entered before dialing.
     * msgTask is posted last, because the setCallStatus inside createVideoCallRequest clears
     * mHandler.
     */
    fun initSession(userId: String, orderType: Int, orderId: String, userName: String, head: String, accessToken: String, orderTime: Int, roomId: Int) {
        user_id = userId
        order_type = orderType
        order_id = orderId
        user_name = userName
        head_url = head
        access_token = accessToken
        order_time = orderTime
        mRoomId = roomId
        isComing = false

        initView()

        startTRTC()

        createVideoCallRequest()
        mHandler.post(msgTask)
    }

    fun initSessionCall() {

        isComing = true
        // The caller's booking, not this phone's last outgoing one, is what the call is about.
        order_id = null
        initView()
        mHandler.postDelayed(msgTask, INCOMING_MSG_TIME.toLong())

    }


    /**
     * Rebuilds all per-call objects for each session. It creates the timer handler and starts the
     * ringing, with isComing choosing the mode. It builds both preview views and resets the remote
     * lists, with only the cloud preview as a remote view. It turns both media flags back on. It
     * also builds the floating view, whose tap stops the float service and brings RTCActivity2
     * forward. It must run before startTRTC.
     */
    fun initView() {

        mCountHandler = TimeHandler()

        soundPoolUtils = SoundPoolUtils(App.CONTEXT)
        soundPoolUtils!!.startRingAndVibrator(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, isComing)

        mLocalPreviewView = TXCloudVideoView(App.CONTEXT)
        mCloudPreviewView = TXCloudVideoView(App.CONTEXT)
        mRemoteUidList!!.clear()
        mRemoteViewList = arrayListOf(mCloudPreviewView!!)
        videoStatus = true
        audioStatus = true

        mFloatingView = FloatingView(App.CONTEXT)
        mFloatingView?.setOnClickListener {
            FloatWindowService.stopService(App.CONTEXT)
            val intent = Intent(App.CONTEXT, RTCActivity2::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A failed activity start is only printed.
            try {
                App.CONTEXT.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ToolKitService.start(App.CONTEXT);
    }


    private var mTRTCCloud: TRTCCloud? = null
    var mLocalPreviewView: TXCloudVideoView? = null
    var mCloudPreviewView: TXCloudVideoView? = null

    var mFloatingView: FloatingView? = null

    private var mCountHandler: TimeHandler? = null

    var videoStatus = true
        private set
    var audioStatus = true
        private set


    /**
     * Any other order_type enters no room.
     */
    fun startTRTC() {
        // 2: 视频通话, 1: 语音通话
        if (order_type == VIDEO_CALL) {
            enterRoom()
        } else if (order_type == AUDIO_CALL) {
            enterAudioRoom()
        }
    }

    private fun enterRoom() {

        // sharedInstance returns the SDK's single TRTCCloud. exitRoom destroys it, so each call
        // starts with a new one.
        mTRTCCloud = TRTCCloud.sharedInstance(App.CONTEXT)

        mTRTCCloud!!.setListener(TRTCCloudImplListener())
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = 1400260242
        params.userId = TUILogin.getUserId()
        params.roomId = mRoomId
        // The user signature is generated on the device from the user id by GenerateTestUserSig.
        params.userSig = GenerateTestUserSig.genTestUserSig(params.userId)
        params.role = TRTCCloudDef.TRTCRoleAnchor

        // For video, the room is entered first and local audio and camera preview start after. The
        // audio path instead starts speech-quality audio before entering.
        mTRTCCloud!!.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        mTRTCCloud!!.startLocalAudio()
        mTRTCCloud!!.startLocalPreview(mIsFrontCamera, mLocalPreviewView)
        val beautyManager = mTRTCCloud!!.beautyManager
        beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleNature)
        beautyManager.setBeautyLevel(5f)
        beautyManager.setWhitenessLevel(1f)
        //视频编码参数
        val encParam = TRTCCloudDef.TRTCVideoEncParam()
        // The video is encoded at 640x360 in portrait, 15 fps and 550 kbps.
        encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360
        encParam.videoFps = 15
        encParam.videoBitrate = 550
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        mTRTCCloud!!.setVideoEncoderParam(encParam)
    }

    /**
     * 进入语音房间
     */
    private fun enterAudioRoom() {
        mTRTCCloud = TRTCCloud.sharedInstance(App.CONTEXT)
        mTRTCCloud!!.setListener(TRTCCloudImplListener())
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = 1400260242
        params.userId = TUILogin.getUserId()
        params.roomId = mRoomId
        params.userSig = GenerateTestUserSig.genTestUserSig(params.userId)
        params.role = TRTCCloudDef.TRTCRoleAnchor
        // Volume levels are reported every 2000 ms.
        mTRTCCloud!!.enableAudioVolumeEvaluation(2000, true)
        mTRTCCloud!!.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH)
        mTRTCCloud!!.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
    }


    /**
     * Each call flips videoStatus and stops or restarts the local preview to match. startTRTC must
     * have run first, because mTRTCCloud is read with !!.
     */
    fun muteVideo() {
        videoStatus = !videoStatus
        if (!videoStatus) {
            mTRTCCloud!!.stopLocalPreview()
        } else {
            mTRTCCloud!!.startLocalPreview(mIsFrontCamera, mLocalPreviewView)
        }
    }

    /**
     * Each call flips audioStatus, and muteLocalAudio is set to its opposite.
     */
    fun muteAudio() {
        audioStatus = !audioStatus
        if (!audioStatus) {
            mTRTCCloud!!.muteLocalAudio(true)
        } else {
            mTRTCCloud!!.muteLocalAudio(false)
        }
    }

    /**
     * 切换摄像头
     */
    fun switchCamera() {
        // The flag is flipped after the switch, so a later startLocalPreview in muteVideo opens
        // the camera now in use.
        mTRTCCloud!!.switchCamera()
        mIsFrontCamera = !mIsFrontCamera
    }

    /**
     * A callee rejects and a caller cancels; both paths end in doFinish through doControlBack.
     */
    fun doReject() {
        if (isComing) {
            rejectCall()
        } else {
            cancelVideoCall()
        }
        setCallStatus(VIDEO_CALL_STATUS_FREE)
    }

    private fun exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud!!.stopLocalAudio()
            mTRTCCloud!!.stopLocalAudio()
            mTRTCCloud!!.exitRoom()
            mTRTCCloud!!.setListener(null)
        }
        // The shared instance is destroyed even when no room was entered.
        TRTCCloud.destroySharedInstance()
    }

    init {
        mRemoteUidList = ArrayList()
        mRemoteViewList = ArrayList()
    }

    private inner class TRTCCloudImplListener : TRTCCloudListener() {
        /**
         * 远端用户是否存在可播放的主路画面（一般用于摄像头）
         *
         * @param userId    用户id
         * @param available true:该用户开启摄像头 false:该用户停禁用摄像头
         */
        override fun onUserVideoAvailable(userId: String, available: Boolean) {
            // Keeps mRemoteUidList free of duplicates: an available event for a user already
            // listed, or an unavailable event for one not listed, returns at once.
            val index = mRemoteUidList!!.indexOf(userId)
            if (available) {
                if (index != -1) {
                    return
                }

                mRemoteUidList!!.add(userId)
                refreshRemoteVideoViews()
            } else {
                if (index == -1) {
                    return
                }
                mTRTCCloud!!.stopRemoteView(userId)
                mRemoteUidList!!.removeAt(index)
                refreshRemoteVideoViews()
            }
        }

        /**
         * Pairs user i with view i. With one view and users [A], A plays in the view. With no
         * users, the view is hidden.
         */
        private fun refreshRemoteVideoViews() {
            var index = 0
            for (i in mRemoteViewList!!.indices) {
                if (index < mRemoteUidList!!.size) {
                    val uid = mRemoteUidList!![index]
                    mRemoteViewList!![i].visibility = View.VISIBLE
                    mTRTCCloud!!.startRemoteView(uid, mRemoteViewList!![i])
                } else {
                    mRemoteViewList!![i].visibility = View.GONE
                }
                index++
            }
        }

        override fun onError(errCode: Int, errMsg: String, extraInfo: Bundle) {
            Log.d(TAG, "sdk callback onError")
        }

        override fun onEnterRoom(result: Long) {
            LogUtil.i(TAG, "time=" + System.currentTimeMillis() + "  result=" + result)
            // The timer and the hang-up duration count from this moment, not from dialing.
            setEnterRoomTime(System.currentTimeMillis())
        }

        override fun onExitRoom(reason: Int) {
            LogUtil.i(TAG, "time=" + System.currentTimeMillis() + "  reason=" + reason)
            // Leaving the room by any path returns the status to free, which also clears mHandler.
            setCallStatus(VIDEO_CALL_STATUS_FREE)
        }
    }

    inner class TimeHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // The time since entering the room, shown again each second until doFinish.
                TIME_COUNT -> {
                    // For example, 3725 seconds after entering the room shows "01:02:05".
                    mControlListener?.showTime(formatTimeString(((System.currentTimeMillis() - mEnterRoomTime) / 1000).toInt()))
                    sendEmptyMessageDelayed(TIME_COUNT, 1000)
                }
            }
        }
    }

    /**
     * Runs without waiting on the IO dispatcher in GlobalScope, which is tied to no lifecycle. A
     * failed request is only printed.
     */
    private fun renewBookStatus(token: String, orderId: String, status: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            // 在后台线程处理请求
            try {
                RetrofitClient.getService().updateBookStatus(token, orderId, status)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val stringBuffer = StringBuffer()
    /**
     * Hours are shown only when nonzero and wrap every 24 hours (time % 86400). Minutes and
     * seconds are always two digits. Examples: 65 gives "01:05", 3725 gives "01:02:05", and 90000
     * gives "01:00:00". A single shared buffer is reset on each call.
     */
    private fun formatTimeString(time: Int): String {
        stringBuffer.setLength(0)
        val hour = time % 86400 / 3600
        if (hour != 0) {
            if (hour > 9) {
                stringBuffer.append(hour).append(":")
            } else {
                stringBuffer.append(0).append(hour).append(":")
            }
        }
        val min = time % 3600 / 60
        if (min > 0) {
            if (min > 9) {
                stringBuffer.append(min).append(":")
            } else {
                stringBuffer.append(0).append(min).append(":")
            }
        } else {
            stringBuffer.append("00:")
        }
        val sec = time % 60
        if (sec > 9) {
            stringBuffer.append(sec)
        } else {
            stringBuffer.append(0).append(sec)
        }
        return stringBuffer.toString()
    }


    /**
     * Local actions use 0 to 5 and received actions use 10 to 16, so doControlBack can tell them
     * apart in one when.
     */
    companion object {

        /////主动方动作的定义///////
        const val CREATE_SESSION = 0 //创建并发送了
        const val CANCEL_SESSION = 1 //在接通之前，取消本次会话
        const val REJECT_SESSION = 2 //在收到invite对方时，拒绝本次会话 类似占线 忙碌
        const val SESSION_NO_RESPONSE = 3 //发送邀请后，超时未响应
        const val ACCEPTED_SESSION = 4 //接受了会话
        const val HANGUP_SESSION = 5//挂断了会话

        /////被动方收到动作的定义///////
        const val RECEIVE_CREATE_SESSION = 10 //接收到别人发过来的邀请
        const val RECEIVE_CANCEL_SESSION = 11//在没有接通前，对方取消本次会话
        const val RECEIVE_REJECT_SESSION = 12//在接通之前，对方拒绝了本次会话
        const val RECEIVE_ACCEPTED_SESSION = 13//对方已经接受会话
        const val RECEIVE_HANGUP_SESSION = 14//收到对方挂断会话
        const val RECEIVE_BUSY_SESSION = 15//收到对方忙
        const val RECEIVE_TIMEOUT_SESSION = 16//收到对方超时取消

        /**
         * Only FREE counts as idle; BUSY and WAITING both make isBusy true.
         */
        const val VIDEO_CALL_STATUS_FREE = 1
        //正在视频通话中
        const val VIDEO_CALL_STATUS_BUSY = 2
        //正在等待对方响应中
        const val VIDEO_CALL_STATUS_WAITING = 3


        private var mController: CustomAVCallUIController? = null

        /**
         * 呼叫超时时间，超时后则认为对方不在线
         */
        private const val VIDEO_CALL_OUT_GOING_TIME_OUT = 30 * 1000

        /**
         * 来电后启动通话界面的延迟
         */
        private const val INCOMING_MSG_TIME = 100

        private val TAG = CustomAVCallUIController::class.java.simpleName

        /**
         * The message code that TimeHandler handles and doFinish removes.
         */
        val TIME_COUNT = 291

        /**
         * The first call builds the instance, and with it mHandler on the calling thread's looper.
         */
        @JvmStatic
        fun getInstance(): CustomAVCallUIController {
            if (mController == null) {
                mController = CustomAVCallUIController()
            }
            return mController!!
        }
    }

}
