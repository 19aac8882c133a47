/*
 * Drives the doctor's screens end to end under Robolectric while a local backend holds the data.
 * Helpers sign users in and set up state over plain HTTP, then the app is signed in as the doctor
 * and its views are tapped and read. call is the single path for direct backend requests and
 * asserts errcode 0, so a failed setup step stops the test at that request. Tests that change the
 * shared doctor's seeded settings or profile write the seeded values back in finally blocks,
 * because later tests read the same records. Number pickers are turned with key events, and the
 * clock is advanced so each step settles.
 */
package com.briveno.mingxintai.ui

import android.app.Activity
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.R
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.util.DateUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

/** The doctor's pages from the doctor's home, against the backend stand-in. */
class DoctorPagesTest : AppTest() {
    private val doctorPhone = "13800001001"
    private val cardVisitor = "13912348099" // seeded holder of two d1001 membership cards

    /** One backend call as the app makes it; the reply must be errcode 0. */
    private fun call(method: String, path: String, token: String?, body: Any? = null, vararg query: Pair<String, Any>): JsonObject {
        // The token, when there is one, goes first as access_token, followed by the query pairs in
        // order, each value URL-encoded; for example token t with page 1 gives
        // access_token=t&page=1.
        val q = (listOfNotNull(token?.let { "access_token" to it }) + query)
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        // The path is appended straight to backend.url(), so the paths passed here carry no
        // leading slash.
        val c = URL(backend.url() + path + "?" + q).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            // Gson writes the body, so a map becomes a JSON object with the keys exactly as given,
            // such as doctor_id or consultation_mode.
            c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        // The whole reply is the assertion message, so a nonzero errcode shows what the backend
        // answered.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
            .also { assertEquals(it.toString(), 0, it["errcode"].asInt) }
    }

    /** Signs a user in at the backend, as another device would, and gives its token. */
    private fun token(phone: String): String {
        // Phones are sent with the 86 prefix. The SMS code is read back from the backend for that
        // phone and purpose, and the non-null assertion fails if none was issued.
        call("GET", "login/sendSms", null, null, "phone" to "86$phone", "method" to "login")
        val code = backend.smsCode("86$phone", "login")!!
        return call("GET", "login/phone", null, null, "phone" to "86$phone", "code" to code, "method" to "login")["access_token"].asString
    }

    /** A new visitor with a complete profile. */
    private fun visitor(phone: String, name: String) = token(phone).also {
        // Fills in the visitor profile fields, so the new visitor counts as having a complete
        // profile.
        call("POST", "user/setVisitorInfo", it, mapOf("nick" to name, "name" to name, "gender" to 1, "family" to "", "image" to ""))
    }

    /**
     * Narrows the base sign-in to MainActivity and waits for the 我的 tab text before the test goes
     * on.
     */
    override fun signIn(phone: String): Activity = (super.signIn(phone) as MainActivity).also { home -> shows(home, "我的") }

    private fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    /** Turns the picker one step at a time, as a key press each, to the value. */
    private fun NumberPicker.pick(target: Int) {
        // Each pass moves one step: DPAD_DOWN raises the value and DPAD_UP lowers it. Advancing
        // the clock and calling computeScroll let the scroll finish before value is read again.
        while (value != target) {
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, if (value < target) KeyEvent.KEYCODE_DPAD_DOWN else KeyEvent.KEYCODE_DPAD_UP))
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            computeScroll()
        }
    }

    private fun Activity.row(rv: Int, position: Int): View {
        // Scrolls on every try, because a RecyclerView only has a view holder for positions it has
        // laid out.
        waitUntil("row $position") {
            view<RecyclerView>(rv).scrollToPosition(position)
            view<RecyclerView>(rv).findViewHolderForAdapterPosition(position) != null
        }
        return view<RecyclerView>(rv).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A touch on the switch: pressed while it toggles. */
    private fun Switch.press() {
        // The switch is held pressed around the click, so code that checks isPressed treats the
        // toggle as the user's touch.
        isPressed = true
        performClick()
        isPressed = false
    }

    private fun Activity.back() {
        // Every sub-page opened from the mine centre is left through its ivBack button.
        view<View>(R.id.ivBack).performClick()
        idle()
    }

    /**
     * Signed in once per test instance and only when a test first needs the doctor's own backend
     * session.
     */
    private val doctor by lazy { token(doctorPhone) }

    /**
     * Reads one entry of the doctor's consultation settings straight from the backend, so it can
     * be compared with what the screens saved.
     */
    private fun settings(key: String) = call("GET", "doctor/consultation/settings", doctor)[key].asJsonObject

    /**
     * The tab is found by the index of its title among the tab bar's texts, so each child has to
     * show exactly one text, in the same order as the children.
     */
    private fun Activity.tab(title: String) = texts(view(R.id.tab_bar)).let {
        view<ViewGroup>(R.id.tab_bar).getChildAt(it.indexOf(title)).performClick(); idle()
    }

    @Test
    fun weekBookingsShowAVisitorsBookingAndItsAvatarOpensTheChatWithTheTestLink() {
        // The seeded card holder asks for an extra number today and the doctor's backend agrees it
        // for a time starting now, which makes a booking of this week.
        val v = token(cardVisitor)
        // The date is taken in the same yyyy-MM-dd form that getCurrentWeekDays uses, so today can
        // be found in that list below.
        val today = DateUtils.getCurDateStr("yyyy-MM-dd")
        call("POST", "order/addNo", v, mapOf("doctor_id" to "d1001", "consultation_mode" to 1, "date" to today, "is_new" to true, "content" to "最近睡不好"))
        // The newest request is first in addNoList, so index 0 is the request just made.
        val id = call("GET", "order/addNoList", doctor, null, "size" to 10, "page" to 1)["list"].asJsonArray[0].asJsonObject["id"].asString
        // The booking starts 30 seconds from now and lasts 3000 seconds (50 minutes), so it falls
        // in this week and its card shows a start-end range in HH:mm.
        val start = System.currentTimeMillis() / 1000 + 30
        call("GET", "order/agreeAddNo", doctor, null, "id" to id, "start_time" to start, "end_time" to start + 3000)
        // Another visitor is given the same time and then closes her account: her test link can't be had.
        val gone = visitor("13912348006", "林夕")
        // The second visitor needs a membership card of this doctor before she may ask for an
        // extra number.
        backend.grantCard("8613912348006", "c1001a")
        call("POST", "order/addNo", gone, mapOf("doctor_id" to "d1001", "consultation_mode" to 1, "date" to today, "is_new" to true, "content" to "心慌"))
        val id2 = call("GET", "order/addNoList", doctor, null, "size" to 10, "page" to 1)["list"].asJsonArray[0].asJsonObject["id"].asString
        call("GET", "order/agreeAddNo", doctor, null, "id" to id2, "start_time" to start, "end_time" to start + 3000)
        call("GET", "unregister", gone)

        val home = signIn(doctorPhone)
        // The first item of the work list opens booking management.
        home.row(R.id.work_rv, 0).performClick()
        shows(home, "预约管理", "陈晨", "林夕", "音频咨询", DateUtils.getDateStr(start * 1000, "HH:mm") + "-" + DateUtils.getDateStr((start + 3000) * 1000, "HH:mm"))
        // Today's index among the week's seven days picks which of the seven dot views must become
        // visible.
        val index = DateUtils.getCurrentWeekDays().indexOf(today)
        val dot = home.view<View>(listOf(R.id.point_img1, R.id.point_img2, R.id.point_img3, R.id.point_img4, R.id.point_img5, R.id.point_img6, R.id.point_img7)[index])
        waitUntil("today's dot") { dot.visibility == View.VISIBLE }
        val rv = home.view<RecyclerView>(R.id.doctor_book_rv)
        (0 until rv.childCount).map(rv::getChildAt).first { texts(it).contains("陈晨") }.findViewById<View>(R.id.userImage).performClick()
        // That chat is kept until the end, when its chatId and testLink extras are checked.
        val chat = startNext()
        (0 until rv.childCount).map(rv::getChildAt).first { texts(it).contains("林夕") }.findViewById<View>(R.id.userImage).performClick()
        // Opening the chat of the closed account gives no testLink extra.
        assertNull(startNext().intent.getStringExtra("testLink"))
        // Another day of the strip lists that day's bookings instead.
        home.view<View>(listOf(R.id.text_layout_1, R.id.text_layout_2)[if (index == 0) 1 else 0]).performClick()
        waitUntil("the other day's list") { !screenTexts(home).contains("陈晨") }
        assertEquals("v0801", chat.intent.getStringExtra("chatId"))
        assertTrue(chat.intent.getStringExtra("testLink")!!.contains("rg/test?user_id=v0801"))
    }

    @Test
    fun extraSlotRequestsAreRefusedWithAReasonAndAgreedWithATime() {
        val v = token(cardVisitor)
        // getCurrentWeekDays()[6] is this week's last day, and seven more days give the same
        // weekday one week later; a week ending on the 14th puts both requests on the 21st.
        val date = LocalDate.parse(DateUtils.getCurrentWeekDays()[6]).plusDays(7).toString() // the last day open to requests
        // The two requests are sent in order, so the second is newest and lists at position 0,
        // while the first lists at position 1.
        for (text in listOf("想约周末", "焦虑加重")) {
            call("POST", "order/addNo", v, mapOf("doctor_id" to "d1001", "consultation_mode" to 2, "date" to date, "is_new" to false, "content" to text))
        }
        val home = signIn(doctorPhone)
        home.row(R.id.work_rv, 1).performClick()
        shows(home, "加号服务", "陈晨", date)
        // The older request is refused with a reason.
        home.row(R.id.doctor_bookadd_rv, 1).findViewById<View>(R.id.cancle_btn).performClick()
        popup().findViewById<EditText>(R.id.refuse_reason_et).setText("当天已满")
        popup().findViewById<View>(R.id.sure_btn).performClick()
        toast("操作成功")
        shows(home, "已拒绝")
        // The newer one is opened, agreed, and given 15:30 on its date.
        home.row(R.id.doctor_bookadd_rv, 0).findViewById<View>(R.id.check_info_tv).performClick()
        // consultation_mode 2 shows as video, and is_new false shows as a returning visitor.
        assertTrue(texts(popup()).containsAll(listOf("咨询方式：视频咨询", "焦虑加重", "我是咨询师的：老来访者")))
        popup().findViewById<View>(R.id.add_sure_btn).performClick()
        idle()
        // Day 31 of May, then June: the day and the times become June 30th's.
        val (month, day) = popup().findViewById<NumberPicker>(R.id.month_numberPk) to popup().findViewById<NumberPicker>(R.id.day_numberPk)
        val was = month.value to day.value
        // Setting May 31 and then June makes the day drop to 30, because June has 30 days; the end
        // time shown follows the new date.
        month.pick(5)
        day.pick(31)
        month.pick(6)
        assertEquals(30, day.value)
        assertTrue(texts(popup()).contains("结束时间为：${date.take(4)}/06/30 00:50"))
        // Month and day go back to the request's date, so the 15:30 start below is on that date.
        month.pick(was.first)
        day.pick(was.second)
        popup().findViewById<NumberPicker>(R.id.hour_numberPk).pick(15)
        popup().findViewById<NumberPicker>(R.id.minutes_numberPk).pick(30)
        // The end time is always 50 minutes after the start: 15:30 gives 16:20, just as the
        // default time gave 00:50.
        assertTrue(texts(popup()).contains("结束时间为：${date.replace('-', '/')} 16:20"))
        popup().findViewById<View>(R.id.book_add_sure_btn).performClick()
        toast("操作成功")
        shows(home, "已同意", "已拒绝")
        // The start is in epoch seconds, so finding it among the visitor's bookings shows the
        // agreed time reached the backend.
        val start = DateUtils.getDateFromStr("$date 15:30", "yyyy-MM-dd HH:mm") / 1000
        assertTrue(call("GET", "order/visitorBookList", v, null, "type" to 0)["list"].asJsonArray.any { it.asJsonObject["start"].asLong == start })
        // After agreeing, the refused request is still at position 1, and its info shows both its
        // content and the refusal reason.
        home.row(R.id.doctor_bookadd_rv, 1).findViewById<View>(R.id.check_info_tv).performClick()
        assertTrue(texts(popup()).containsAll(listOf("想约周末", "当天已满")))
    }

    @Test
    fun incomeShowsTheMonthsTotalAndItsDaysAndAnotherYearCanBePicked() {
        // The first free slot of mode 0 over the two weeks from this Monday is booked, which gives
        // the doctor an income entry for the check below.
        val v = visitor("13912348003", "吴悠")
        val monday = LocalDate.now().with(DayOfWeek.MONDAY)
        val slot = call("POST", "doctor/schedules", v, mapOf("doctor_id" to "d1001", "dates" to (0L..13L).map { monday.plusDays(it).toString() }))["schedules"]
            .asJsonArray.map { it.asJsonObject }.first { !it["used"].asBoolean && it["mode"].asInt == 0 }
        call("POST", "order/book", v, mapOf("doctor_id" to "d1001", "consultation_model" to 1, "schedule_id" to slot["id"].asString, "message" to ""))
        val home = signIn(doctorPhone)
        home.tab("我的")
        home.view<View>(R.id.my_money_rl).performClick()
        val today = LocalDate.now()
        // Months are rows 0 to 11, so month m is row m - 1; for March, row 2 is the month and its
        // days open at row 3.
        val month = home.row(R.id.income_rv, today.monthValue - 1)
        shows(home, "${today.year}年", "${today.monthValue}月")
        assertTrue(home.view<TextView>(R.id.year_income_tv).text.startsWith("年总收入："))
        month.performClick()
        // Row monthValue is the row right after the month, where clicking the month puts its days.
        assertTrue(texts(home.row(R.id.income_rv, today.monthValue)).containsAll(listOf("吴悠", "音频咨询", "+300.0")))
        // The picker's year column, turned to last year, lists last year's twelve months.
        home.view<View>(R.id.year_bill_title).performClick()
        // The year picker is a dialog walked by child position: in its root, child 1 holds the
        // year column first, and child 0 holds the confirm button at index 1.
        val picker = ShadowDialog.getLatestDialog()
        idle()
        (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).let { root ->
            ((root.getChildAt(1) as ViewGroup).getChildAt(0) as NumberPicker).pick(today.year - 1)
            ((root.getChildAt(0) as ViewGroup).getChildAt(1) as Button).performClick()
        }
        // A year with no bookings shows a total of 0.0 but still lists all twelve months.
        shows(home, "${today.year - 1}年", "年总收入：0.0")
        assertEquals(12, home.view<RecyclerView>(R.id.income_rv).adapter!!.itemCount)
    }

    @Test
    fun commentsFollowersAndMembersAreListed() {
        // The new visitor follows the doctor, so she appears in the followers list.
        call("GET", "follow", visitor("13912348004", "郑一"), null, "doctor_id" to "d1001")
        val home = signIn(doctorPhone)
        home.tab("我的")
        home.view<View>(R.id.evaluate_rl).performClick()
        shows(home, "来访者评价", "小雨", "林老师很耐心，帮我理清了焦虑的来源。")
        // Each list is opened from the mine centre, so the test goes back and selects the tab
        // again before opening the next one.
        home.back()
        home.tab("我的")
        home.view<View>(R.id.follow_rl).performClick()
        shows(home, "关注我的来访者", "郑一")
        home.back()
        home.tab("我的")
        home.view<View>(R.id.my_vips_rl).performClick()
        shows(home, "我的会员", "张晴", "陈晨")
    }

    /** The doctor's consultation settings, opened from the mine centre and loaded. */
    private fun settingsPage() = signIn(doctorPhone).also { home ->
        home.tab("我的")
        home.view<View>(R.id.my_service_rl).performClick()
        // The phone switch turning checked shows the settings have loaded, because the seeded
        // doctor has that way switched on.
        waitUntil("the settings") { home.view<Switch>(R.id.phone_sw).isChecked }
    }

    @Test
    fun aConsultationPriceIsChangedItsSwitchTurnedOffAndACardGivenExtraNumbers() {
        val home = settingsPage()
        // The group switch starts off, and pressing it opens the price popup for joining the group
        // instead of saving straight away.
        assertFalse(home.view<Switch>(R.id.group_sw).isChecked)
        home.view<Switch>(R.id.group_sw).press()
        idle()
        assertTrue(texts(popup()).contains("入群交流"))
        popup().findViewById<EditText>(R.id.price_et).setText("99")
        popup().findViewById<View>(R.id.price_sure_btn).performClick()
        // The whole JSON entry is compared, so status, both prices and the address are checked;
        // the single price entered is saved as both price and vip_price.
        waitUntil("the price saved") { settings("join_group").toString() == """{"status":1,"price":99,"vip_price":99,"address":""}""" }
        // Each saved change reloads the settings behind a dialog, and waiting for that dialog to
        // close keeps the next press from landing during the reload.
        waitUntil("the settings reloaded") { !ShadowDialog.getLatestDialog().isShowing }
        home.view<Switch>(R.id.group_sw).press()
        waitUntil("the switch off") { settings("join_group").toString() == """{"status":0,"price":99,"vip_price":99,"address":""}""" }
        // The members' cards: the quarterly card is given extra numbers.
        waitUntil("the settings reloaded") { !ShadowDialog.getLatestDialog().isShowing }
        home.view<View>(R.id.add_rl).performClick()
        idle()
        val cards = popup().findViewById<RecyclerView>(R.id.list_config_RV)
        // Rows contribute empty texts as well, and these are filtered out so only the two card
        // names are compared.
        assertEquals(listOf("月度会员卡", "季度会员卡"), texts(cards).filter { it.isNotEmpty() })
        try {
            cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.status_sw).performClick()
            popup().findViewById<View>(R.id.price_sure_btn).performClick()
            // Every card at status 1 means the quarterly card now takes extra numbers as well.
            waitUntil("the card changed") { call("GET", "doctor/consultation/settings", doctor)["cards"].asJsonArray.all { it.asJsonObject["status"].asInt == 1 } }
        } finally {
            // Runs even if the test fails, so the quarterly card goes back to status 0 for later
            // tests.
            call("POST", "doctor/card/modifyAddNumberStatus", doctor, mapOf("cards" to listOf(mapOf("id" to "c1001b", "status" to 0))))
        }
    }

    @Test
    fun aNewVideoPriceIsTheLowestOnTheVisitorsDoctorList() {
        val home = settingsPage()
        try {
            // Pressing the checked video switch turns video off at once, and pressing it again
            // opens the price popup.
            home.view<Switch>(R.id.video_sw).press()
            waitUntil("video off") { settings("video")["status"].asInt == 0 }
            waitUntil("the settings reloaded") { !ShadowDialog.getLatestDialog().isShowing }
            home.view<Switch>(R.id.video_sw).press()
            idle()
            popup().findViewById<EditText>(R.id.price_vip_et).setText("280")
            popup().findViewById<EditText>(R.id.price_et).setText("260")
            popup().findViewById<View>(R.id.price_sure_btn).performClick()
            // Reads the video price from the backend until it shows the new value.
            waitUntil("the price saved") { settings("video")["price"].asInt == 280 }
            // Prices are yuan: 林静's new lowest price, and 周明远's seeded 450.
            shows(signIn("13912348005"), "林静", "￥280起", "￥450起")
        } finally {
            // Puts back the seeded video settings: on, price 400, vip_price 350, no address.
            call("POST", "doctor/consultation/modifySettinigs", doctor, mapOf("key" to "video", "status" to 1, "price" to 400, "vip_price" to 350, "address" to ""))
        }
    }

    @Test
    fun thePricePopupRefusesAnEmptyPriceAndItsBackdropTurnsTheSwitchBack() {
        val home = settingsPage()
        // The backend entry is kept so the end of the test can check that nothing was saved.
        val before = settings("temp_video")
        home.view<Switch>(R.id.temp_video_sw).press()
        idle()
        assertTrue(texts(popup()).contains("临时视频"))
        // An empty price is refused with a toast and leaves the popup open.
        popup().findViewById<EditText>(R.id.price_et).setText("")
        popup().findViewById<View>(R.id.price_sure_btn).performClick()
        toast("请输入价格")
        // Tapping the popup's backdrop closes it and turns the switch back off.
        popup().performClick()
        idle()
        assertFalse(home.view<Switch>(R.id.temp_video_sw).isChecked)
        assertEquals(before, settings("temp_video"))
    }

    @Test
    fun theProfileEditorsSaveTheTitleTheBriefAndANewAvatar() {
        val home = signIn(doctorPhone)
        home.tab("我的")
        home.view<View>(R.id.my_info_rl).performClick()
        shows(home, "个人资料", "国家二级心理咨询师、")
        // The seeded profile is kept so the finally block can write back the title, brief and
        // image.
        val seeded = call("GET", "user/info", doctor)
        try {
            home.view<View>(R.id.my_head_info_rl).performClick()
            shows(home, "我的头衔", "国家二级心理咨询师")
            // The title is entered with a space between its parts; the profile page shows the
            // parts joined by 、, while the backend keeps the space.
            home.view<EditText>(R.id.content_et).setText("国家一级心理咨询师 督导")
            home.view<View>(R.id.finish_btn).performClick()
            shows(home, "个人资料", "国家一级心理咨询师、督导")
            home.view<View>(R.id.my_brief_info_rl).performClick()
            shows(home, "个人简介", seeded["brief"].asString)
            home.view<EditText>(R.id.content_et).setText("专注情绪与关系议题。")
            home.view<View>(R.id.finish_btn).performClick()
            // A saved brief is also written to the local login-user row, which is read here until
            // it matches.
            waitUntil("the brief stored") { AppDataBase.getInstance(home).loginUserDao.queryAll().firstOrNull()?.brief == "专注情绪与关系议题。" }
            assertEquals("国家一级心理咨询师 督导", call("GET", "user/info", doctor)["title"].asString)
            // A 300x200 photo from the gallery, cropped to 200x200, becomes the avatar.
            givePhoto(File(home.cacheDir, "photo.png").apply {
                outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            })
            // Taps the avatar row until the gallery activity starts, then works inside that
            // activity.
            val gallery = tapUntilStarted { home.view(R.id.my_icon_rl) }
            // Checks the given photo, which is row 1 of the gallery's list.
            gallery.row(com.luck.picture.lib.R.id.recycler, 1).findViewById<View>(com.luck.picture.lib.R.id.btnCheck).performClick()
            // The clock is moved on so the selection settles before it is completed.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            gallery.view<View>(com.luck.picture.lib.R.id.ps_complete_select).performClick()
            shows(home, "我的收入") // saved, the profile page closes
            val image = call("GET", "user/info", doctor)["image"].asString
            assertEquals(image, AppDataBase.getInstance(home).loginUserDao.queryAll().first().image)
            // The stored avatar is fetched from its URL and has to be 200 by 200 after the crop.
            ImageIO.read(URL(image)).let { assertEquals(listOf(200, 200), listOf(it.width, it.height)) }
        } finally {
            // Writes back each of the three seeded values, whatever the test changed.
            for (key in listOf("title", "brief", "image")) call("POST", "user/setDoctorInfo", doctor, mapOf("attribute" to key, "value" to seeded[key].asString))
        }
    }

    @Test
    fun theDirectionEditorKeepsToFourDirections() {
        val home = signIn(doctorPhone)
        home.tab("我的")
        home.view<View>(R.id.my_info_rl).performClick()
        shows(home, "个人资料")
        home.view<View>(R.id.my_direction_info_rl).performClick()
        shows(home, "咨询方向", "人际关系")
        val all = home.view<ViewGroup>(R.id.autoWrap_all_ly)
        // Finds a tag by its exact text among the children of the all-tags layout.
        val tag = { text: String -> (0 until all.childCount).map(all::getChildAt).first { (it as TextView).text == text } }
        val selected = { texts(home.view(R.id.autoWrap_selected_ly)) }
        try {
            tag("亲子教育").performClick()
            tag("职场压力").performClick()
            tag("青少年成长").performClick()
            // The two seeded directions plus two new picks make four; the third pick is not added,
            // and the full hint shows.
            assertEquals(listOf("情绪管理", "婚恋情感", "亲子教育", "职场压力"), selected())
            assertEquals(View.VISIBLE, home.view<View>(R.id.select_full_hint_tv).visibility)
            tag("婚恋情感").performClick()
            // Tapping a selected tag in the all-tags list removes it from the selection.
            assertEquals(listOf("情绪管理", "亲子教育", "职场压力"), selected())
            home.view<View>(R.id.finish_btn).performClick()
            shows(home, "个人资料", "情绪管理、亲子教育、职场压力")
            // The backend stores the directions separated by spaces, while the profile page joins
            // them with 、.
            assertEquals("情绪管理 亲子教育 职场压力", call("GET", "user/info", doctor)["direction"].asString)
        } finally {
            // Puts back the seeded two directions.
            call("POST", "user/setDoctorInfo", doctor, mapOf("attribute" to "direction", "value" to "情绪管理 婚恋情感"))
        }
    }

    @Test
    fun aManagersMineCentreShowsOnlyItsRowsAndSendsFeedback() {
        // Signs in as a manager account, whose mine centre shows only the service and information
        // rows.
        val home = signIn("13800009001")
        home.tab("我的")
        shows(home, "客服小明", "意见反馈", "关于我们", "法律文件")
        // None of the doctor-only rows may be on screen.
        assertTrue(screenTexts(home).intersect(setOf("我的收入", "个人资料", "我的评价", "关注我的", "我的会员", "服务设置")).isEmpty())
        home.view<View>(R.id.my_yijian_rl).performClick()
        // Sending empty feedback is refused with a prompt and leaves the popup open for the text.
        popup().findViewById<View>(R.id.advice_sure_btn).performClick()
        toast("请输入您的意见")
        popup().findViewById<EditText>(R.id.advice_context_et).setText("希望增加夜间客服")
        popup().findViewById<View>(R.id.advice_sure_btn).performClick()
        toast("提交成功")
    }
}
