/*
 * Robolectric tests of the visitor's mine tab. Each test signs in a phone number of its own, opens
 * one cell of the eight-cell grid, and drives the page that opens against the test backend.
 * Several helpers share the work. mine opens a cell. api runs a suspend call on RetrofitClient
 * with the stored access token, so a test can seed server state or read it back. book completes
 * the profile and books slots with d1001. rows and clickInRow reach the data of a BaseQuickAdapter
 * list and a control inside one row. Each server effect is asserted both on screen and by reading
 * it back through api.
 */
package com.briveno.mingxintai.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BookRequestBean
import com.briveno.mingxintai.model.bean.DoctorSchedulesRequest
import com.briveno.mingxintai.model.bean.FollowDoctorInfoBean
import com.briveno.mingxintai.model.bean.OrderInfoBean
import com.briveno.mingxintai.model.bean.VisitorBookInfoBean
import com.briveno.mingxintai.model.bean.VisitorInfoBean
import com.briveno.mingxintai.R
import com.briveno.mingxintai.ui.viewmodule.ShareViewModel
import com.briveno.mingxintai.util.ServerConstants
import com.briveno.mingxintai.wxapi.LoginActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.king.view.splitedittext.SplitEditText
import com.luck.picture.lib.R as PsR
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The visitor's "mine" tab and the pages it opens, from the visitor home. */
class MineTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every sign-in also waits for d1001's name to show, so the visitor home has loaded its doctor
     * list before a test clicks anything.
     */
    override fun signIn(phone: String): Activity = super.signIn(phone).also { shows(it, "林静") }

    /**
     * The helper waits instead of asserting, because a toast comes from a callback that can finish
     * after the click.
     */
    private fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Opens the "mine" tab, then its grid item (0 cards .. 7 legal documents). */
    private fun mine(home: Activity, item: Int) {
        // Child 2 of the tab bar is the mine tab on the visitor home.
        home.view<LinearLayout>(R.id.tab_bar).getChildAt(2).performClick()
        // The grid counts as ready only when all eight cells are laid out, so getChildAt(item)
        // hits the intended cell.
        waitUntil("the mine grid") { home.findViewById<RecyclerView>(R.id.info_item_rv)?.childCount == 8 }
        home.findViewById<RecyclerView>(R.id.info_item_rv).getChildAt(item).performClick()
        idle()
    }

    private fun <T> api(call: suspend RetrofitClient.(String) -> T): T =
        runBlocking { RetrofitClient.call(AppDataBase.getInstance(app).accountDao.queryAll().first().access_token) }

    /** Completes the profile, then books the last [n] free audio slots of 林静 (d1001) in two weeks through the backend. */
    private fun book(n: Int): List<VisitorBookInfoBean> = api { t ->
        service.setVisitorInfo(t, VisitorInfoBean("访客", "测试", 1, "", "", ""))
        // The request covers fourteen dates, today plus 0 through today plus 13, each written as a
        // yyyy-MM-dd string by LocalDate.toString.
        val days = ArrayList((0L..13L).map { LocalDate.now().plusDays(it).toString() })
        // Only unused slots with mode 0 are kept, and the last n in the server's order are taken.
        // Any booking that does not return errcode 0 fails the test at once.
        service.getDoctorsSchedules(t, DoctorSchedulesRequest("d1001", days)).schedules.filter { !it.used && it.mode == 0 }.takeLast(n)
            .forEach { assertEquals(0, service.doBookRequest(t, BookRequestBean("d1001", 1, it.id, "")).errcode) }
        // Reading the booking list back must give exactly n entries, and that list is what book
        // answers.
        service.getVisitorBookList(t, 0, 1, 20, 1).list.also { assertEquals(n, it.size) }
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * The cast to BaseQuickAdapter reaches the adapter's model list rather than its views, so
     * checks also see rows that are off screen.
     */
    private fun Activity.rows(id: Int) = (list(id).adapter as BaseQuickAdapter<*, *>).data

    private fun Activity.clickInRow(list: Int, row: Int, id: Int) {
        // Idling first lets the row's view holder be bound, and idling after the click lets its
        // handlers, and any dialog they open, run.
        idle()
        list(list).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        idle()
    }

    /** Waits for the page's request to end (its loading dialog, which keeps the user off the page, closes). */
    private fun loaded() = waitUntil("loading to end") { ShadowDialog.getLatestDialog()?.isShowing != true }

    /**
     * This taps the sure button of the newest dialog, so it must be called right after the click
     * that opens that dialog.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<Button>(R.id.sure_btn).performClick()

    @Test
    fun feedbackIsRefusedWhenEmptyAndSentOtherwise() {
        val home = signIn("13912347000")
        // Cell 4 opens feedback in a popup window rather than a page, so the popup is reached
        // through the application's shadow.
        mine(home, 4)
        val pop = shadowOf(app).latestPopupWindow
        val send = pop.contentView.findViewById<Button>(R.id.advice_sure_btn)
        send.performClick()
        toast("请输入您的意见")
        // An empty text is refused, and the popup stays open for another try.
        assertTrue(pop.isShowing)
        pop.contentView.findViewById<EditText>(R.id.advice_context_et).setText("希望增加夜间时段")
        send.performClick()
        toast("提交成功")
        assertFalse(pop.isShowing)
    }

    @Test
    fun cardsAreListedWithTheirSessions() {
        val home = signIn("13800000001")
        mine(home, 0)
        shows(home, "我的会员卡", "林静", "月度会员卡 包含：")
        // Only the start of the card line is fixed, so startsWith is used rather than equality.
        assertTrue(screenTexts(home).any { it.startsWith("4次音频咨询，2次视频咨询") })
    }

    @Test
    fun noCardsShowsTheEmptyText() {
        val home = signIn("13912347009")
        mine(home, 0)
        // A number that has never bought a card gets the empty text.
        shows(home, "您还没有会员卡")
    }

    @Test
    fun appointmentsAreListedByTabAndOneIsEvaluated() {
        val home = signIn("13912347001")
        val booked = book(3)
        // booked[0] keeps status 1, and the other two bookings are moved to statuses 2 and 3, so
        // each tab has exactly one booking.
        api { t -> service.updateBookStatus(t, booked[1].id, 2); service.updateBookStatus(t, booked[2].id, 3) }
        mine(home, 1)
        // The first tab lists all three bookings, whatever their status.
        waitUntil("three bookings") { home.rows(R.id.appointment_rv).size == 3 }
        val tabs = home.view<TabLayout>(R.id.tablayout)
        for ((tab, status) in listOf(1 to "未开始", 2 to "进行中", 3 to "已结束")) {
            tabs.getTabAt(tab)!!.select()
            // Each tab must list exactly one booking whose status equals the tab index.
            waitUntil("tab $status") { home.rows(R.id.appointment_rv).map { (it as VisitorBookInfoBean).status } == listOf(tab) }
            // A booking more than a day away can't be cancelled here: the notice sends the visitor to customer service.
            if (tab == 1) {
                home.clickInRow(R.id.appointment_rv, 0, R.id.appoint_cancle_tv)
                assertEquals("请联系平台客服并说明您取消预约的原因", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_hint).text)
                // Confirming only dismisses the notice; the next line checks that it is closed.
                confirmDialog()
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
            }
        }
        // The loop ends on tab 3, so row 0 is the ended booking, which is the one offered for
        // evaluation.
        home.clickInRow(R.id.appointment_rv, 0, R.id.appoint_evalute_tv)
        val pop = shadowOf(app).latestPopupWindow.contentView
        pop.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating = 4f
        // The number in the text makes this comment unique among d1001's comments when it is read
        // back.
        pop.findViewById<EditText>(R.id.evaluate_info_et).setText("很有帮助 7001")
        pop.findViewById<Button>(R.id.book_sure_btn).performClick()
        toast("评价成功")
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        val comments = api { t -> service.getCommentList(t, "d1001", 50, 1).comments }
        // The star count and the text must both reach the server exactly as entered.
        assertTrue(comments.any { it.content == "很有帮助 7001" && it.star == 4 })
    }

    @Test
    fun ordersPageInAndOneIsDeletedAfterConfirming() {
        val home = signIn("13912347002")
        // Eleven bookings give eleven orders, one more than the first page of ten, so a second
        // page has to be fetched.
        book(11)
        mine(home, 2)
        waitUntil("the first page") { home.rows(R.id.order_rv).size == 10 }
        // The list allows loading more once it has found the first page fills the screen (50 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Scrolling to index 10, past the last loaded row, triggers the second page, which holds
        // the eleventh order.
        home.list(R.id.order_rv).scrollToPosition(10)
        waitUntil("the second page") { home.rows(R.id.order_rv).size == 11 }
        // The id of row 0 is kept so that its deletion can be checked on the server.
        val first = (home.rows(R.id.order_rv)[0] as OrderInfoBean).id
        // The list returns to the top so that row 0 has a bound view holder for clickInRow.
        home.list(R.id.order_rv).scrollToPosition(0)
        home.clickInRow(R.id.order_rv, 0, R.id.order_refund_tv)
        confirmDialog()
        toast("已为您复制订单号")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clipboard holds the order id behind a label, for example 订单号: followed by the id.
        assertEquals("订单号: $first", clip.getItemAt(0).text)
        // The delete needs a confirmation of its own. Afterwards there are ten orders, both on
        // screen and on the server.
        home.clickInRow(R.id.order_rv, 0, R.id.delete_img)
        confirmDialog()
        toast("删除成功")
        assertEquals(10, home.rows(R.id.order_rv).size)
        val left = api { t -> service.getVisitorOrderList(t, 20, 1).orders }
        assertEquals(10, left.size)
        assertFalse(left.any { it.id == first })
    }

    @Test
    fun aFollowIsRemovedAfterConfirming() {
        val home = signIn("13912347003")
        // Two follows are seeded through the API, and the list's order decides which one is row 0.
        api { t -> service.doFollow(t, "d1002"); service.doFollow(t, "d1003") }
        mine(home, 3)
        shows(home, "陈晓雯", "周明远")
        // The destructuring throws if the list has fewer than two rows. The first id is the one
        // deleted below, and the second must remain.
        val (gone, kept) = home.rows(R.id.recyclerV).map { (it as FollowDoctorInfoBean).id }
        home.clickInRow(R.id.recyclerV, 0, R.id.delete_img)
        confirmDialog()
        toast("操作成功")
        assertEquals(listOf(kept), home.rows(R.id.recyclerV).map { (it as FollowDoctorInfoBean).id })
        assertEquals(listOf(kept), api { t -> service.getFollowingList(t, 10, 1).doctors.map { it.id } })
        // This confirms the two rows were different doctors, so the checks above could not pass on
        // a duplicate.
        assertTrue(gone != kept)
    }


    @Test
    fun theProfileIsSavedWithANewAvatarCroppedFromTheGallery() {
        val home = signIn("13912347004")
        givePhoto(File(app.cacheDir, "photo.png").apply {
            // The seeded random pixels make the 400x300 PNG non-uniform and the same on every run,
            // so the server has real content to crop.
            val noise = java.util.Random(7004)
            val pixels = IntArray(400 * 300) { noise.nextInt() }
            outputStream().use { Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        })
        mine(home, 5)
        loaded()
        // The default nickname is 用户 plus the last four digits of the phone number: 13912347004
        // gives 用户7004.
        assertEquals("用户7004", home.view<EditText>(R.id.nick_info_et).text.toString())
        home.view<EditText>(R.id.nick_info_et).setText("小周")
        home.view<EditText>(R.id.name_info_et).setText("周同学")
        home.view<EditText>(R.id.home_name_et).setText("三口之家")
        // The server reports gender 2 below for radio_2.
        home.view<RadioButton>(R.id.radio_2).isChecked = true
        // The tap on the avatar opens the gallery picker, and from here on the test drives that
        // picker as an Activity.
        val gallery = tapUntilStarted { home.view(R.id.icon_img) }
        // The gallery's first cell is its camera, the photo comes next.
        waitUntil("the photo in the gallery") { gallery.list(PsR.id.recycler)?.findViewHolderForAdapterPosition(1) != null }
        // Cell 1 is the photo; its check box selects it, and ps_complete_select confirms the
        // choice.
        gallery.clickInRow(PsR.id.recycler, 1, PsR.id.btnCheck)
        gallery.view<View>(PsR.id.ps_complete_select).performClick()
        waitUntil("the gallery to close") { gallery.isFinishing }
        home.view<Button>(R.id.sure_btn).performClick()
        toast("设置成功")
        // The page has closed once sure_btn can no longer be found in home.
        waitUntil("the page to close") { home.findViewById<View>(R.id.sure_btn) == null }
        val info = api { t -> service.getUserInfo(t, "") }
        assertEquals(listOf("小周", "周同学", 2, "三口之家"), listOf(info.nick, info.name, info.gender, info.family))
        // The server keeps the 200x200 square cut from the middle of the photo.
        val avatar = ImageIO.read(URL(info.image))
        assertEquals(listOf(200, 200), listOf(avatar.width, avatar.height))
        // The locally stored login user must carry the same image URL as the server.
        assertEquals(info.image, AppDataBase.getInstance(app).loginUserDao.queryAll().single().image)
        shows(home, "小周")
        var im: V2TIMUserFullInfo? = null
        // The IM SDK answers through a callback, so im is filled in later and polled below.
        V2TIMManager.getInstance().getUsersInfo(listOf(info.id), object : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
            override fun onSuccess(list: List<V2TIMUserFullInfo>) { im = list[0] }
            override fun onError(code: Int, desc: String) {}
        })
        // The IM nickname carries the name field (周同学), not the nick, and the face URL is the same
        // as the server's avatar.
        waitUntil("the IM profile") { im?.nickname == "周同学" && im?.faceUrl == info.image }
    }

    /** Opens the account page from the avatar on the "mine" tab and waits for its profile fetch. */
    private fun account(home: Activity) {
        // Child 2 of the tab bar is the mine tab; the avatar there opens the account page.
        home.view<LinearLayout>(R.id.tab_bar).getChildAt(2).performClick()
        idle()
        home.view<View>(R.id.user_img).performClick()
        idle()
        loaded()
    }

    @Test
    fun logOutReturnsToTheSignInScreen() {
        val home = signIn("13912347005")
        account(home)
        shows(home, "用户7005", "13912347005")
        home.view<Button>(R.id.logout_btn).performClick()
        confirmDialog()
        waitUntil("the home to close") { home.isFinishing }
        // Logging out sets auto_login to false. The default of true makes the check fail if the
        // key is missing.
        assertFalse(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("auto_login", true))
        // The app restarts at the splash screen, which then leads to sign-in.
        assertTrue(startNext() is SplashActivity)
        assertTrue(startNext() is LoginActivity)
    }

    @Test
    fun unregisterDropsTheAccountAndReturnsToTheSignInScreen() {
        val home = signIn("13912347006")
        // The token is read before the account is unregistered, so the server can be asked about
        // it afterwards.
        val token = AppDataBase.getInstance(app).accountDao.queryAll().first().access_token
        account(home)
        home.view<Button>(R.id.unregister_btn).performClick()
        // The warning must mention membership before the account is dropped.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_hint).text.contains("会员"))
        confirmDialog()
        waitUntil("the home to close") { home.isFinishing }
        assertTrue(startNext() is SplashActivity)
        assertTrue(startNext() is LoginActivity)
        // The server now rejects the old token with the invalid-token code.
        assertEquals(ServerConstants.ERROR_TOKEN_INVALID, runBlocking { RetrofitClient.service.getUserInfo(token, "") }.errcode)
    }

    @Test
    fun thePhoneIsChangedBySmsCode() {
        val home = signIn("13912347007")
        mine(home, 5)
        loaded()
        home.view<TextView>(R.id.change_phone_tv).performClick()
        idle()
        home.view<EditText>(R.id.phonenumber_edit).setText("1291234")
        home.view<Button>(R.id.bind_sure_btn).performClick()
        // A seven-digit number is refused with an error text on the page.
        assertEquals("请输入正确的手机号", home.view<TextView>(R.id.error_tv).text)
        // Spaces and hyphens are accepted, and the number ends up stored as 8613912347008.
        home.view<EditText>(R.id.phonenumber_edit).setText("139 1234-7008")
        home.view<Button>(R.id.bind_sure_btn).performClick()
        waitUntil("the code step") { home.view<View>(R.id.code_input_layout).visibility == View.VISIBLE }
        // The backend is asked for the code by the number with 86 in front and the purpose
        // modifyPhone.
        val code = backend.smsCode("8613912347008", "modifyPhone")!!
        // Any six digits other than the real code serve as the wrong code.
        home.view<SplitEditText>(R.id.split_code_et).setText(if (code == "000000") "111111" else "000000")
        home.view<Button>(R.id.code_sure_btn).performClick()
        waitUntil("the wrong code refused") { ShadowToast.getTextOfLatestToast()?.startsWith("操作失败") == true }
        home.view<SplitEditText>(R.id.split_code_et).setText(code)
        home.view<Button>(R.id.code_sure_btn).performClick()
        // The profile page must show the new number once the right code is accepted.
        waitUntil("the new phone on the profile page") { home.findViewById<TextView>(R.id.phone_number_tv)?.text == "8613912347008" }
        assertEquals("8613912347008", AppDataBase.getInstance(app).loginUserDao.queryAll().single().phone)
        // The shared view model's user is updated too, not only the database.
        assertEquals("8613912347008", ViewModelProvider(home as MainActivity)[ShareViewModel::class.java].loginUserInfo!!.phone)
    }

    @Test
    fun aboutUsOpensItsRecordLink() {
        val home = signIn("13912347010")
        mine(home, 6)
        home.view<TextView>(R.id.tv_beian).performClick()
        // The record link leaves the app as an ACTION_VIEW intent rather than opening a page of
        // its own.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("https://beian.miit.gov.cn", next.dataString)
        // The back key returns to the mine tab, as the page's own back icon does.
        home.onBackPressed()
        waitUntil("the mine grid again") { home.findViewById<RecyclerView>(R.id.info_item_rv)?.isShown == true }
        assertFalse(home.isFinishing)
    }

    @Test
    fun legalDocumentsOpenTheirPages() {
        val home = signIn("13912347011")
        mine(home, 7)
        home.view<View>(R.id.my_yinsi_rl).performClick()
        idle()
        // The privacy row loads the WebView with a URL that ends in the route of that document.
        assertTrue(shadowOf(home.view<WebView>(R.id.webView)).lastLoadedUrl.endsWith("#/privacyStatement"))
        // The back icon returns to the legal list, so the next row can be tapped.
        home.view<View>(R.id.ivBack).performClick()
        idle()
        home.view<View>(R.id.my_user_protocol_rl).performClick()
        idle()
        shows(home, "用户协议")
        assertTrue(shadowOf(home.view<WebView>(R.id.webView)).lastLoadedUrl.endsWith("#/informedContent"))
    }
}
