package com.briveno.mingxintai.ui.rtc

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.bookingStatus
import backend.callBooking
import com.briveno.mingxintai.App
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.R
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.helper.TCustomAVCallUIController
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.signature.GenerateTestUserSig
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessageManager
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.trtc.TRTCCloud
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Consultation calls between a visitor and 林静 (d1001). Both phones run in this one process: the
 * call singletons (the controller and the TRTC engine) are swapped per party, and the IM stand-in
 * is logged in as the party acting, which hands it what the other sent.
 */
class CallTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val ctrl = TCustomAVCallUIController::class.java.getDeclaredField("mController").apply { isAccessible = true }
    private val trtc = TRTCCloud::class.java.getDeclaredField("instance").apply { isAccessible = true }
    private val phones = HashMap<String?, Pair<Any?, Any?>>()
    private val controller get() = TCustomAVCallUIController.getInstance()
    private val vibrating get() = shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Before
    fun oneAppListening() {
        // Former tests' Apps still listen to the (static) IM stand-in: only this App's listener stays.
        val listeners = V2TIMMessageManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(V2TIMManager.getMessageManager()) as MutableList<*>
        listeners.removeAll(listeners.filter { it!!.javaClass.name.startsWith(App::class.java.name) }.dropLast(1))
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE)
    }

    private fun usePhone(singletons: Pair<Any?, Any?>?) {
        ctrl.set(null, singletons?.first)
        trtc.set(null, singletons?.second)
        controller.onCreate() // as that phone's App.onCreate does
    }

    /** From now on the test is [user]'s phone. */
    private fun actAs(user: String) {
        phones[TUILogin.getLoginUser()] = ctrl.get(null) to trtc.get(null)
        usePhone(phones[user])
        TUILogin.login(app, 0, user, GenerateTestUserSig.genTestUserSig(user), null)
        idle()
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The visitor [phone] signs in, has a booking with 林静 running now, and taps its call button.
     * The start is MyBookListFragment's (appoint_way_img, :223-:370): its bundle, room_id from
     * im/roomId, then RTCActivity. Answers the booking id and the caller's call screen.
     */
    private fun callFromAppointment(phone: String, model: Int): Pair<String, RTCActivity2> {
        phones[TUILogin.getLoginUser()] = ctrl.get(null) to trtc.get(null)
        usePhone(null)
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("auto_login", false).commit()
        val login = launch()
        login.view<EditText>(R.id.phone_et).setText(phone)
        login.view<Button>(R.id.get_code_btn).performClick()
        waitUntil("the SMS code") { backend.smsCode("86$phone", "login") != null }
        login.view<EditText>(R.id.code_et).setText(backend.smsCode("86$phone", "login"))
        login.view<Button>(R.id.login_btn).performClick()
        startNext()
        val book = backend.callBooking(phone, "d1001", model)
        val token = AppDataBase.getInstance(app).getAccountDao().queryAll().first { it.currentUser == 1 }.access_token
        val item = runBlocking { RetrofitClient.service.getVisitorBookList(token, 0, 1, 10, 1) }.list.first { it.id == book }
        val extras = Bundle().apply {
            putString("unionid", item.doctor_id)
            putString("name", item.doctor_name)
            putInt("order_type", item.model)
            putString("head_url", item.doctor_header)
            putString("order_id", item.id)
            putString("access_token", token)
            putInt("order_time", item.end.toInt() - item.start.toInt())
            putInt("room_id", runBlocking { RetrofitClient.service.getRoomId(token, book) }.room_id)
        }
        Robolectric.buildActivity(RTCActivity::class.java, Intent(app, RTCActivity::class.java).putExtras(extras)).setup()
        return book to startNext() as RTCActivity2
    }

    /** As 林静: the incoming call's screen opens (100 ms after the invitation) and rings. */
    private fun doctorSeesTheCall(): RTCActivity2 {
        actAs("d1001")
        idleFor(100)
        return (startNext() as RTCActivity2).also { assertTrue(vibrating) }
    }

    @Test
    fun anAcceptedCallShowsOnBothSidesAndHangingUpEndsTheBooking() {
        val (book, caller) = callFromAppointment("13912349010", 2)
        val visitor = TUILogin.getLoginUser()!!
        val room = TRTCCloud.sharedInstance(app).roomId
        assertEquals("正在给 林静 打视频电话", caller.view<TextView>(R.id.tvContent).text.toString())
        assertEquals(View.GONE, caller.view<View>(R.id.btnReceived).visibility)
        assertEquals(setOf(visitor), TRTCCloud.getRoomUsers(room))
        // Home moves the call to the floating window; a tap on it goes back to the call screen.
        ShadowSettings.setCanDrawOverlays(true)
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertTrue(started.any { it.component!!.className == ToolKitService::class.java.name })
        Robolectric.buildService(FloatWindowService::class.java, started.last()).create().startCommand(0, 0)
        assertNotNull(controller.mFloatingView!!.parent)
        controller.mFloatingView!!.performClick()
        assertEquals(RTCActivity2::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val callee = doctorSeesTheCall()
        assertTrue(callee.view<TextView>(R.id.tvContent).text.matches(Regex("来自 .+ 的视频邀请")))
        callee.view<Button>(R.id.btnReceived).performClick()
        idle()
        assertFalse(vibrating)
        assertEquals(setOf(visitor, "d1001"), TRTCCloud.getRoomUsers(room))
        assertEquals(View.VISIBLE, callee.view<View>(R.id.trtc_cl_controller).visibility)
        assertSame(controller.mCloudPreviewView, TRTCCloud.sharedInstance(app).remoteViews[visitor])

        actAs(visitor)
        waitUntil("the booking in progress") { backend.bookingStatus(book) == 2 }
        assertEquals(View.VISIBLE, caller.view<View>(R.id.trtc_cl_controller).visibility)
        val engine = TRTCCloud.sharedInstance(app)
        assertSame(controller.mCloudPreviewView, engine.remoteViews["d1001"])
        for (id in listOf(R.id.trtc_btn_mute_audio, R.id.trtc_btn_mute_video, R.id.trtc_btn_switch_camera)) caller.view<Button>(id).performClick()
        assertTrue(engine.isLocalAudioMuted)
        assertFalse(engine.isLocalPreviewStarted)
        assertFalse(engine.isFrontCamera)
        caller.view<Button>(R.id.trtc_btn_hangup).performClick()
        waitUntil("the booking ended") { backend.bookingStatus(book) == 3 }
        assertTrue(caller.isFinishing)
        assertEquals(setOf("d1001"), TRTCCloud.getRoomUsers(room))
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.component!!.className == ToolKitService::class.java.name })

        actAs("d1001")
        assertEquals("对方已挂断", toast())
        assertTrue(callee.isFinishing)
        assertTrue(TRTCCloud.getRoomUsers(room).isEmpty())
        assertFalse(controller.isBusy)
    }

    @Test
    fun aRejectedCallEndsOnBothSidesAndShowsInTheChat() {
        val (book, caller) = callFromAppointment("13912349011", 1)
        val visitor = TUILogin.getLoginUser()!!
        assertEquals("正在给 林静 打语音电话", caller.view<TextView>(R.id.tvContent).text.toString())
        val callee = doctorSeesTheCall()
        assertTrue(callee.view<TextView>(R.id.tvContent).text.matches(Regex("来自 .+ 的通话邀请")))
        callee.view<Button>(R.id.btnReject).performClick()
        assertTrue(callee.isFinishing)
        assertFalse(vibrating)

        actAs(visitor)
        assertEquals("对方已拒绝", toast())
        assertTrue(caller.isFinishing)
        assertFalse(controller.isBusy)
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom)
        assertEquals(1, backend.bookingStatus(book))
        // Each side's chat keeps the call messages it received, worded by CustomCallingMessageBean.
        TUICore.startActivity("TUIC2CChatActivity", Bundle().apply { putString("chatId", "d1001"); putString("chatName", "林静") })
        assertEquals(listOf("林静: 已拒绝"), screenTexts(startNext()).filter { it.startsWith("林静: ") })
    }

    @Test
    fun anUnansweredCallTimesOutOnBothSides() {
        val (_, caller) = callFromAppointment("13912349012", 2)
        val visitor = TUILogin.getLoginUser()!!
        val callee = doctorSeesTheCall()
        actAs(visitor)
        idleFor(30_000)
        assertEquals(app.getString(R.string.out_call_time_out), toast())
        assertTrue(caller.isFinishing)
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom)

        actAs("d1001")
        assertEquals("超时，对方已取消", toast())
        assertTrue(callee.isFinishing)
        assertFalse(vibrating)
        assertFalse(controller.isBusy)
    }

    @Test
    fun aBusyDoctorAnswersBusyAndACancelledCallEndsOnBothSides() {
        val (_, first) = callFromAppointment("13912349013", 2)
        val visitor = TUILogin.getLoginUser()!!
        val callee = doctorSeesTheCall()
        // While 林静's phone rings, another visitor calls her.
        val (_, second) = callFromAppointment("13912349014", 1)
        val other = TUILogin.getLoginUser()!!
        actAs("d1001")
        assertTrue(controller.isBusy)
        actAs(other)
        assertEquals("对方占线，请稍后再试", toast())
        assertTrue(second.isFinishing)
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom)

        actAs(visitor)
        first.view<Button>(R.id.btnReject).performClick()
        assertTrue(first.isFinishing)
        assertFalse(controller.isBusy)
        actAs("d1001")
        assertEquals(app.getString(R.string.incoming_cancel), toast())
        assertTrue(callee.isFinishing)
        assertFalse(vibrating)
        assertFalse(controller.isBusy)
    }
}
