/*
 * Robolectric tests that run whole consultation calls between a visitor and 林静 and check both
 * ends: the call screens, who is in the TRTC room, toasts, vibration, the controller's busy flag
 * and the booking's status on the backend. signIn and actAs are the only ways the test changes
 * phones. Both first file the static controller and engine now in place under the IM user being
 * left, so a later actAs can put them back, while signIn starts the new phone with none. A call
 * goes from the booking row's button through the overlay prompt and RTCActivity to RTCActivity2,
 * and the callee's screen appears only after actAs plus 100 ms of looper time. Toasts and
 * vibration are process-wide, so each side's checks come right after actAs for that side.
 */
package com.briveno.mingxintai.ui.rtc

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.bookingStatus
import backend.callBooking
import com.briveno.mingxintai.App
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.R
import com.briveno.mingxintai.helper.CustomAVCallUIController
import com.briveno.mingxintai.model.bean.DoctorBookInfoBean
import com.briveno.mingxintai.model.bean.VisitorBookInfoBean
import com.briveno.mingxintai.signature.GenerateTestUserSig
import com.briveno.mingxintai.wxapi.IM_SDK_APP_ID
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessageManager
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.trtc.TRTCCloud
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Consultation calls between a visitor and 林静 (d1001). Both phones run in this one process: the
 * call singletons (the controller and the TRTC engine) are swapped per party, and the IM stand-in
 * is logged in as the party acting, which hands it what the other sent.
 * The call controller's package is instrumented so that its clock is the main looper's.
 */
@Config(instrumentedPackages = ["com.briveno.mingxintai.helper"])
class CallTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reflective handle on the static field mController, read and written with a null receiver;
     * setAccessible lets the test replace it whatever its visibility, which is how usePhone puts
     * another phone's controller in place.
     */
    private val ctrl = CustomAVCallUIController::class.java.getDeclaredField("mController").apply { isAccessible = true }
    /**
     * The same for TRTCCloud's static instance, so each phone keeps its own engine, with its room
     * and remote views.
     */
    private val trtc = TRTCCloud::class.java.getDeclaredField("instance").apply { isAccessible = true }
    /**
     * Each phone's singletons, keyed by the IM user who was logged in when the test left that
     * phone. The key is nullable because getLoginUser is stored as it is. A user with no entry
     * gets null here, which usePhone treats as a phone with no singletons yet.
     */
    private val phones = HashMap<String?, Pair<Any?, Any?>>()
    /**
     * A getter rather than a stored value, so every read goes through getInstance after the latest
     * swap instead of keeping the first phone's controller.
     */
    private val controller get() = CustomAVCallUIController.getInstance()
    /**
     * One app means one Vibrator shadow for both phones; false here means neither side is
     * vibrating.
     */
    private val vibrating get() = shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating
    /**
     * Also process-wide: the latest toast from either side, which is why a side's toast is read
     * right after actAs hands that side the other's messages.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Before
    fun oneAppListening() {
        // Former tests' Apps still listen to the (static) IM stand-in: only this App's listener stays.
        val listeners = V2TIMMessageManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(V2TIMManager.getMessageManager()) as MutableList<*>
        // Matches App and its nested or anonymous classes by class name and keeps only the last
        // match, taken as this test's App. With no match nothing is removed.
        listeners.removeAll(listeners.filter { it!!.javaClass.name.startsWith(App::class.java.name) }.dropLast(1))
        // Granted up front, so the permission step of the call button passes without a system
        // prompt in every test.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, READ_PHONE_STATE)
    }

    private fun usePhone(singletons: Pair<Any?, Any?>?) {
        // A null pair writes null to both static fields; signIn relies on this for a phone that
        // has no call singletons yet.
        ctrl.set(null, singletons?.first)
        trtc.set(null, singletons?.second)
        controller.onCreate() // as that phone's App.onCreate does
    }

    /** From now on the test is [user]'s phone. */
    private fun actAs(user: String) {
        // Files the singletons now in place under the user being left, before usePhone overwrites
        // the fields. Without this step the other party's controller and engine, with their call
        // state, would be lost.
        phones[TUILogin.getLoginUser()] = ctrl.get(null) to trtc.get(null)
        usePhone(phones[user])
        // Logging in is what hands this phone the messages the other side sent meanwhile. It comes
        // after the swap, so the controller that gets them is this user's.
        TUILogin.login(app, IM_SDK_APP_ID, user, GenerateTestUserSig.genTestUserSig(user), null)
        idle()
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due on the way.
     * This is how timers fire at once: 100 ms for the ringing screen, 1000 ms per timer tick and
     * 30 000 ms for an unanswered call.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** [phone] signs in on a phone of its own (its own call singletons); answers its home. */
    override fun signIn(phone: String): Activity {
        // The same filing as in actAs, followed by a phone with no singletons, so the user signing
        // in does not reuse the previous user's controller or engine.
        phones[TUILogin.getLoginUser()] = ctrl.get(null) to trtc.get(null)
        usePhone(null)
        return super.signIn(phone)
    }

    /** The row at [position] of the list [list], once it is on screen. */
    private fun Activity.row(list: Int, position: (RecyclerView) -> Int): View {
        var row: View? = null
        // Polls until the list exists and position gives a non-negative index. The -1 that
        // indexOfFirst gives for a booking not loaded yet simply keeps the wait going.
        waitUntil("a row of ${resources.getResourceEntryName(list)}") {
            // scrollToPosition makes the RecyclerView lay out that row, because
            // findViewHolderForAdapterPosition answers null for a row with no bound holder.
            row = findViewById<RecyclerView>(list)?.run { position(this).takeIf { it >= 0 }?.let { scrollToPosition(it); findViewHolderForAdapterPosition(it)?.itemView } }
            row != null
        }
        // The !! relies on waitUntil returning only after its condition held, that is, with row
        // set.
        return row!!
    }

    /**
     * Taps the call button [button] of [book]'s row in [list] (busy, time and offline checks, permissions),
     * cancels the overlay prompt (the app may not draw over others), and answers the call screen that
     * RTCActivity, started with the booking and room_id from im/roomId, has the controller open.
     */
    private fun Activity.call(list: Int, button: Int, book: String): RTCActivity2 {
        // The visitor's list holds VisitorBookInfoBean items and the doctor's holds
        // DoctorBookInfoBean items; any other item type fails the cast. The row is matched by
        // booking id, not by position, so the list's order does not matter.
        row(list) { rv -> (rv.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { ((it as? VisitorBookInfoBean)?.id ?: (it as DoctorBookInfoBean).id) == book } }
            .findViewById<View>(button).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // The order is checked: RTCActivity must start first, and only then RTCActivity2, the call
        // screen that is returned.
        assertTrue(startNext() is RTCActivity)
        return startNext() as RTCActivity2
    }

    /**
     * The visitor [phone] signs in, has a booking with 林静 running now, and taps its call button on
     * "我的预约" of the "mine" tab. Answers the booking id and the caller's call screen.
     */
    private fun callFromAppointment(phone: String, model: Int): Pair<String, RTCActivity2> {
        val home = signIn(phone)
        // Model 2 books a video call and 1 a voice call, as the texts the tests expect (视频电话,
        // 语音电话) show.
        val book = backend.callBooking(phone, "d1001", model)
        home.view<LinearLayout>(R.id.tab_bar).getChildAt(2).performClick()
        home.row(R.id.info_item_rv) { 1 }.performClick()
        return book to home.call(R.id.appointment_rv, R.id.appoint_way_img, book)
    }

    /**
     * The visitor [phone] signs in and has a video booking with 林静 running now; 林静 calls from her
     * week of bookings (the workbench's "预约管理"). Answers the visitor, the booking and her call screen.
     */
    private fun doctorCalls(phone: String): Triple<String, String, RTCActivity2> {
        signIn(phone)
        // Read while the visitor's IM login is current; it is the id that actAs and seesTheCall
        // need later to reach this visitor's phone.
        val visitor = TUILogin.getLoginUser()!!
        val book = backend.callBooking(phone, "d1001", 2)
        // 13800001001 signs in as d1001. Signing her in files the visitor's singletons under the
        // visitor's id, so actAs(visitor) can return to that phone.
        val home = signIn("13800001001")
        home.row(R.id.work_rv) { 0 }.performClick()
        return Triple(visitor, book, home.call(R.id.doctor_book_rv, R.id.book_way_img, book))
    }

    /** As [user]: the incoming call's screen opens (100 ms after the invitation) and rings. */
    private fun seesTheCall(user: String = "d1001"): RTCActivity2 {
        actAs(user)
        // The invitation reached this phone at login. The 100 ms is the delay before its screen
        // starts, and vibration is checked once the screen is there.
        idleFor(100)
        return (startNext() as RTCActivity2).also { assertTrue(vibrating) }
    }

    /** The running time on the call screen, in seconds; it shows during the call. */
    private fun RTCActivity2.seconds() =
        view<TextView>(R.id.tvTime).also { assertTrue(it.isShown) }.text.split(":").fold(0) { s, part -> s * 60 + part.toInt() }

    /** The running time goes on with the clock, a second at a time. */
    private fun RTCActivity2.timeRuns() = seconds().let { start -> for (s in 1..2) { idleFor(1000); assertEquals(start + s, seconds()) } }

    /** The running time stays as it was: the call screen's timer is gone. */
    private fun RTCActivity2.timeStopped() =
        view<TextView>(R.id.tvTime).text.toString().let { last -> idleFor(2000); assertEquals(last, view<TextView>(R.id.tvTime).text.toString()) }

    @Test
    fun anAcceptedCallShowsOnBothSidesAndHangingUpEndsTheBooking() {
        // Model 2, so a video call; caller is the visitor's call screen.
        val (book, caller) = callFromAppointment("13912349010", 2)
        val visitor = TUILogin.getLoginUser()!!
        // The room is read once, from the caller's engine; getRoomUsers is called on the class, so
        // this one id shows who has joined from either phone.
        val room = TRTCCloud.sharedInstance(app).roomId
        assertEquals("正在给 林静 打视频电话", caller.view<TextView>(R.id.tvContent).text.toString())
        assertEquals(View.GONE, caller.view<View>(R.id.btnReceived).visibility)
        // Before anyone answers, only the caller is in the room.
        assertEquals(setOf(visitor), TRTCCloud.getRoomUsers(room))
        // Home moves the call to the floating window; a tap on it goes back to the call screen.
        ShadowSettings.setCanDrawOverlays(true)
        // A close-system-dialogs broadcast with reason homekey takes the place of pressing Home.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        idle()
        // Takes every recorded service start so far, in order; Robolectric records the intents but
        // does not run the services.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertTrue(started.any { it.component!!.className == ToolKitService::class.java.name })
        // The last recorded start is taken as FloatWindowService's and run by hand with create and
        // startCommand, since nothing else runs it.
        Robolectric.buildService(FloatWindowService::class.java, started.last()).create().startCommand(0, 0)
        // A parent means the floating view was really added to a window.
        assertNotNull(controller.mFloatingView!!.parent)
        controller.mFloatingView!!.performClick()
        assertEquals(RTCActivity2::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Switches to 林静, the default user of seesTheCall, while the caller's screen stays open
        // behind.
        val callee = seesTheCall()
        assertTrue(callee.view<TextView>(R.id.tvContent).text.matches(Regex("来自 .+ 的视频邀请")))
        callee.view<Button>(R.id.btnReceived).performClick()
        // Lets the answer take effect before vibration and room membership are read.
        idle()
        assertFalse(vibrating)
        assertEquals(setOf(visitor, "d1001"), TRTCCloud.getRoomUsers(room))
        assertEquals(View.VISIBLE, callee.view<View>(R.id.trtc_cl_controller).visibility)
        // controller is 林静's now, so her preview view must be the view her engine shows for the
        // visitor's stream.
        assertSame(controller.mCloudPreviewView, TRTCCloud.sharedInstance(app).remoteViews[visitor])
        callee.timeRuns()

        actAs(visitor)
        // The visitor's phone learns of the answer only at this login, hence the wait; status 2 is
        // what the booking takes once the call runs.
        waitUntil("the booking in progress") { backend.bookingStatus(book) == 2 }
        assertEquals(View.VISIBLE, caller.view<View>(R.id.trtc_cl_controller).visibility)
        caller.timeRuns()
        // engine is the visitor's own after the swap. Each of the three buttons below is clicked
        // once, so audio goes muted, the local preview stops and the front camera is left.
        val engine = TRTCCloud.sharedInstance(app)
        assertSame(controller.mCloudPreviewView, engine.remoteViews["d1001"])
        for (id in listOf(R.id.trtc_btn_mute_audio, R.id.trtc_btn_mute_video, R.id.trtc_btn_switch_camera)) caller.view<Button>(id).performClick()
        assertTrue(engine.isLocalAudioMuted)
        assertFalse(engine.isLocalPreviewStarted)
        assertFalse(engine.isFrontCamera)
        caller.view<Button>(R.id.trtc_btn_hangup).performClick()
        // Hanging up moves the booking to status 3. caller is finishing, but its timer is still
        // checked, which shows the screen stopped it.
        waitUntil("the booking ended") { backend.bookingStatus(book) == 3 }
        assertTrue(caller.isFinishing)
        caller.timeStopped()
        // Only 林静 is left; she stays in until her phone learns of the hang-up.
        assertEquals(setOf("d1001"), TRTCCloud.getRoomUsers(room))
        // The caller's phone stopped the ToolKitService it started when Home was pressed.
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.component!!.className == ToolKitService::class.java.name })

        actAs("d1001")
        // The toast is read first thing after actAs, before anything else can replace it.
        assertEquals("对方已挂断", toast())
        assertTrue(callee.isFinishing)
        callee.timeStopped()
        // With 林静 gone too, the room is empty and her controller is free for a new call.
        assertTrue(TRTCCloud.getRoomUsers(room).isEmpty())
        assertFalse(controller.isBusy)
    }

    @Test
    fun aRejectedCallEndsOnBothSidesAndShowsInTheChat() {
        // Model 1, so a voice call.
        val (book, caller) = callFromAppointment("13912349011", 1)
        val visitor = TUILogin.getLoginUser()!!
        assertEquals("正在给 林静 打语音电话", caller.view<TextView>(R.id.tvContent).text.toString())
        val callee = seesTheCall()
        // For a voice call the invitation reads 通话邀请, where a video call's reads 视频邀请.
        assertTrue(callee.view<TextView>(R.id.tvContent).text.matches(Regex("来自 .+ 的通话邀请")))
        callee.view<Button>(R.id.btnReject).performClick()
        // The reject button closes 林静's screen at once, without switching phones.
        assertTrue(callee.isFinishing)
        assertFalse(vibrating)

        actAs(visitor)
        assertEquals("对方已拒绝", toast())
        assertTrue(caller.isFinishing)
        assertFalse(controller.isBusy)
        // The caller left the room when the rejection came in, and the booking keeps status 1
        // because the call never ran.
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom)
        assertEquals(1, backend.bookingStatus(book))
        // Each side's chat keeps the call messages it received, worded by CustomCallingMessageBean.
        TUICore.startActivity("TUIC2CChatActivity", Bundle().apply { putString("chatId", "d1001"); putString("chatName", "林静") })
        // Only lines that start with 林静's name are kept, so the visitor's own call messages do not
        // count; exactly one, 已拒绝, must be there.
        assertEquals(listOf("林静: 已拒绝"), screenTexts(startNext()).filter { it.startsWith("林静: ") })
    }

    @Test
    fun aCallAnsweredAfterARejectedOneEndsOnlyTheCallersBooking() {
        // Here 林静 calls, and the visitor is the one who rejects, from the callee's screen.
        val (rejecting, first, _) = doctorCalls("13912349015")
        seesTheCall(rejecting).view<Button>(R.id.btnReject).performClick()
        // Back on 林静's phone the rejection has come in, so she is free before the second call.
        actAs("d1001")
        assertFalse(controller.isBusy)
        // Another visitor calls 林静, who answers and then hangs up.
        val (second, _) = callFromAppointment("13912349016", 1)
        val caller = TUILogin.getLoginUser()!!
        // The idle between the taps lets the answer take effect before the hang-up.
        seesTheCall().let { it.view<Button>(R.id.btnReceived).performClick(); idle(); it.view<Button>(R.id.trtc_btn_hangup).performClick() }
        // caller is the second visitor, whose phone learns of the hang-up at this login.
        actAs(caller)
        waitUntil("the caller's booking ended") { backend.bookingStatus(second) == 3 }
        // The rejected call's booking keeps status 1: ending the answered call does not touch
        // another visitor's booking.
        assertEquals(1, backend.bookingStatus(first))
    }

    @Test
    fun anUnansweredCallTimesOutOnBothSides() {
        // 林静 calls the visitor; caller is her screen.
        val (visitor, _, caller) = doctorCalls("13912349012")
        // The visitor's phone rings, and nobody answers.
        val callee = seesTheCall(visitor)
        actAs("d1001")
        // 30 000 ms of looper time on 林静's phone is long enough for her outgoing call to time out,
        // as the toast shows.
        idleFor(30_000)
        assertEquals(app.getString(R.string.out_call_time_out), toast())
        assertTrue(caller.isFinishing)
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom)

        actAs(visitor)
        // The visitor learns of the timeout only at this login, and her toast is worded
        // differently from the caller's string resource.
        assertEquals("超时，对方已取消", toast())
        assertTrue(callee.isFinishing)
        assertFalse(vibrating)
        assertFalse(controller.isBusy)
    }

    @Test
    fun aBusyDoctorAnswersBusyAndACancelledCallEndsOnBothSides() {
        // first is the first visitor's call screen, for a video call.
        val (_, first) = callFromAppointment("13912349013", 2)
        val visitor = TUILogin.getLoginUser()!!
        // 林静's phone rings and keeps ringing; this is what makes her busy below.
        val callee = seesTheCall()
        // While 林静's phone rings, another visitor calls her.
        val (_, second) = callFromAppointment("13912349014", 1)
        val other = TUILogin.getLoginUser()!!
        actAs("d1001")
        // The second invitation arrives with this login while the first call is still ringing.
        assertTrue(controller.isBusy)
        actAs(other)
        // The second caller is told that 林静 is busy, leaves the room and closes its screen.
        assertEquals("对方占线，请稍后再试", toast())
        assertTrue(second.isFinishing)
        assertFalse(TRTCCloud.sharedInstance(app).isInRoom)

        actAs(visitor)
        // On the caller's screen, btnReject cancels the outgoing call.
        first.view<Button>(R.id.btnReject).performClick()
        assertTrue(first.isFinishing)
        assertFalse(controller.isBusy)
        actAs("d1001")
        // 林静 learns of the cancel at this login; her screen closes and the ringing stops.
        assertEquals(app.getString(R.string.incoming_cancel), toast())
        assertTrue(callee.isFinishing)
        assertFalse(vibrating)
        assertFalse(controller.isBusy)
    }
}
