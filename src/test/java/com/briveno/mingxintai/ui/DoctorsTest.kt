/*
 * Drives a visitor's path through the doctor list, a doctor's page, booking and extra-slot
 * requests under Robolectric against a local backend. Companion helpers find a shown TextView by
 * its exact text anywhere in a view tree, tap it or its nearest clickable parent, and look up open
 * dialogs by their text. listed reads the home list straight from its adapter. Each test signs in
 * its own visitor phone, which keeps per-visitor state such as follows, likes and bookings apart.
 * Where data arrives in steps, the user's tap is repeated inside waitUntil until the data is
 * there.
 */
package com.briveno.mingxintai.ui

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.DoctorScheduleAdapter
import com.briveno.mingxintai.adapter.EvaluateAdapter
import com.briveno.mingxintai.adapter.HomeDoctorInfoAdapter
import com.briveno.mingxintai.model.api.RetrofitClient
import com.briveno.mingxintai.model.bean.BookScheduleBean
import com.briveno.mingxintai.model.bean.VisitorInfoBean
import com.briveno.mingxintai.ui.fragment.DoctorInfoFragment
import com.briveno.mingxintai.ui.fragment.HomeFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.random.Random
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The visitor's doctors, from the visitor home: the list, a doctor's page, booking and extra slots. */
class DoctorsTest : AppTest() {

    companion object {
        /**
         * Lazily gives a path in the app's files directory; the extra-slot test writes the picture
         * there before handing it to the gallery.
         */
        val picture by lazy { File(RuntimeEnvironment.getApplication().filesDir, "report.png") }
        /**
         * Depth-first search: a TextView matches only on its exact text and only while shown, so
         * hidden copies are skipped, and the first match in child order wins.
         */
        fun View.find(text: String): View? = when {
            this is TextView && this.text.toString() == text && isShown -> this
            this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
            else -> null
        }

        /** Taps the view showing this text, or the nearest of its parents that answers taps. */
        fun View.tap(text: String) {
            // Climbs from the matched text to the first ancestor with a click listener; a name
            // label inside a list row, for example, taps the row.
            var v: View = find(text) ?: throw AssertionError("no \"$text\" shown")
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
        }

        /**
         * Only dialogs that are still showing count, and each one is searched through its window's
         * decor view.
         */
        fun dialogWith(text: String) = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.window!!.decorView.find(text) != null }

        fun shows(text: String) = dialogWith(text) != null
    }

    override fun signIn(phone: String): MainActivity = super.signIn(phone) as MainActivity

    /**
     * Names come from the adapter's data rather than from views, so rows that are off screen count
     * too.
     */
    private fun Activity.listed(): List<String> =
        (view<RecyclerView>(R.id.rvOrder).adapter as HomeDoctorInfoAdapter).data.map { it.name }

    /**
     * The first names must match in order; with fewer than five names the list must hold exactly
     * those, while with five or more it may be longer, as a 30-doctor first page is.
     */
    private fun Activity.showsList(vararg names: String) =
        waitUntil("the list ${names.toList()}") { listed().take(names.size) == names.toList() && (names.size >= 5 || listed().size == names.size) }

    @Test
    fun filtersAndSortChangeWhatIsListed() {
        val home = signIn("13912346000")
        home.showsList("林静", "周明远", "陈晓雯", "王立群", "赵一航")
        home.view<TextView>(R.id.price_low_select_tv).performClick()
        // Sorting by lowest price reorders the same five doctors.
        home.showsList("陈晓雯", "林静", "周明远", "赵一航", "王立群")
        home.view<TextView>(R.id.category_tv).performClick()
        idle()
        // The popup fills the window below the tab.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.height > 0)
        popup().tap("婚恋情感")
        home.showsList("林静", "赵一航")
        home.view<TextView>(R.id.select_tv).performClick()
        val gender = home.view<GridView>(R.id.gender_select_gv)
        idle()
        // Picks the gender grid's item 1 and then confirms the filter.
        gender.performItemClick(gender.getChildAt(1), 1, 1)
        home.view<TextView>(R.id.select_sure_btn).performClick()
        home.showsList("赵一航")
        home.view<TextView>(R.id.price_tv).performClick()
        idle()
        popup().tap("400以下")
        // No doctor matches the price range, so the empty text shows and the adapter holds no
        // rows.
        waitUntil("the empty text") { home.window.decorView.find("没有查询到匹配的咨询师") != null }
        assertEquals(emptyList<String>(), home.listed())
    }

    @Test
    fun searchFindsADoctorByName() {
        val home = signIn("13912346001")
        home.showsList("林静", "周明远", "陈晓雯", "王立群", "赵一航")
        home.view<EditText>(R.id.search_edit).setText("周明")
        home.view<Button>(R.id.search_go_btn).performClick()
        home.showsList("周明远")
    }

    @Test
    fun loadMoreAppendsTheNextPage() {
        val home = signIn("13912346002")
        // The first page holds 30 doctors.
        waitUntil("a first page of 30") { home.listed().size == 30 }
        // The list checks 50 ms after a page whether it fills the screen before it loads more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        home.view<RecyclerView>(R.id.rvOrder).scrollToPosition(30)
        waitUntil("the second page") { home.listed().size == 31 }
        assertEquals("林静", home.listed().first())
        assertEquals("见习咨询师26", home.listed().last())
        // After a name search (an empty name finds everyone) the next page is the search's, not the filter's.
        home.view<TextView>(R.id.category_tv).performClick()
        idle()
        popup().tap("婚恋情感")
        home.showsList("林静", "赵一航")
        // Searching with the field left empty lists every doctor again, as a search rather than as
        // the category filter.
        home.view<Button>(R.id.search_go_btn).performClick()
        waitUntil("the search's first page") { home.listed().size == 30 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        home.view<RecyclerView>(R.id.rvOrder).scrollToPosition(30)
        waitUntil("the search's second page") { home.listed().size == 31 }
    }

    @Test
    fun categoriesAreListedOnceAfterComingBack() {
        val home = signIn("13912346011")
        // Digs the HomeFragment out of the navigation host's primary fragment to observe its view
        // model.
        val list = (home.supportFragmentManager.findFragmentById(R.id.userNavigation)!!.childFragmentManager
            .primaryNavigationFragment!!.childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment).mViewModel
        home.openDoctor("林静")
        var directions = 0
        // Only emissions that carry showDirections are counted, and the count at this point is the
        // baseline.
        list.uiState.observeForever { if (it.showDirections != null) directions++ }
        val before = directions
        home.view<View>(R.id.ivBack).performClick()
        waitUntil("the categories again") { directions > before }
        home.view<TextView>(R.id.category_tv).performClick()
        idle()
        // Categories come once each after 全部; coming back must not add a second copy of them.
        assertEquals(listOf("全部", "情绪管理", "婚恋情感", "亲子教育", "职场压力", "青少年成长", "睡眠障碍", "人际关系"),
            (popup().findViewById<RecyclerView>(R.id.recycler).adapter as BaseQuickAdapter<*, *>).data)
    }

    private fun Activity.openDoctor(name: String) {
        waitUntil("$name listed") { name in listed() }
        view<RecyclerView>(R.id.rvOrder).scrollToPosition(listed().indexOf(name))
        idle()
        window.decorView.tap(name)
        waitUntil("the page of $name") { findViewById<TextView>(R.id.tvDoctorName)?.text == name }
    }

    @Test
    fun customerServiceAndMessageOpenTheChat() {
        val home = signIn("13912346003")
        // Until the staff's details have come the button only says so; the visitor taps again.
        waitUntil("the staff's chat") {
            home.view<View>(R.id.customer_btn).performClick()
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
        }
        val staff = startNext()
        // Compares the chat id and the chat name together as a pair.
        assertEquals("m9001" to "客服小明", staff.intent.getStringExtra("chatId") to staff.intent.getStringExtra("chatName"))
        home.openDoctor("林静")
        home.view<View>(R.id.msg_ll).performClick()
        assertEquals("d1001", startNext().intent.getStringExtra("chatId"))
    }

    private fun Activity.commentsTab(): EvaluateAdapter {
        // The visitor taps the tab itself, which shows on screen below the header.
        val tab = view<TabLayout>(R.id.tablayout).getTabAt(1)!!.view
        assertTrue(Rect().let { tab.getGlobalVisibleRect(it) && !it.isEmpty })
        tab.performClick()
        waitUntil("the comments") { screenTexts(this).contains("咨询节奏很舒服，建议很实用。") }
        return view<RecyclerView>(R.id.evaluate_rv).adapter as EvaluateAdapter
    }

    private fun Activity.tapLike() =
        view<RecyclerView>(R.id.evaluate_rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.good_img).performClick()

    @Test
    fun doctorPageShowsTheDoctorAndItsCommentsThatCanBeLiked() {
        val home = signIn("13912346004")
        home.openDoctor("林静")
        assertTrue(screenTexts(home).containsAll(listOf("国家二级心理咨询师", "上海市徐汇区漕溪北路 88 号", "情绪管理 婚恋情感")))
        val likes = home.commentsTab().data[0].like_num
        home.tapLike()
        // commentsTab reads the adapter again, so the like and the new count come from the list
        // after the tap.
        assertEquals(true to likes + 1, home.commentsTab().data[0].let { it.like to it.like_num })
        // The like reached the server: the page opened again shows it, and it can be taken back.
        home.view<View>(R.id.ivBack).performClick()
        home.openDoctor("林静")
        // The page is opened afresh, so the liked state now comes from the server.
        waitUntil("the liked comment") { home.commentsTab().data.firstOrNull()?.like == true }
        home.tapLike()
        home.view<View>(R.id.ivBack).performClick()
        home.openDoctor("林静")
        waitUntil("the comment unliked") { home.commentsTab().data.firstOrNull()?.let { !it.like && it.like_num == likes } == true }
    }

    /**
     * The follow state is read from the resource the icon's background was made from.
     */
    private fun Activity.followIcon() = view<View>(R.id.favorite_img).background?.let { shadowOf(it).createdFromResId }

    @Test
    fun followThenUnfollow() {
        val home = signIn("13912346005")
        home.openDoctor("周明远")
        waitUntil("the follow state") { home.followIcon() == R.mipmap.icon_like_normal }
        home.view<View>(R.id.favorite_ll).performClick()
        waitUntil("followed") { home.followIcon() == R.mipmap.icon_like_hover }
        home.view<View>(R.id.ivBack).performClick()
        home.openDoctor("周明远")
        waitUntil("followed, as the server says") { home.followIcon() == R.mipmap.icon_like_hover }
        home.view<View>(R.id.favorite_ll).performClick()
        waitUntil("unfollowed") { home.followIcon() == R.mipmap.icon_like_normal }
    }

    /**
     * The open doctor page is the navigation host's primary fragment.
     */
    private fun Activity.page() = (this as MainActivity).supportFragmentManager.findFragmentById(R.id.userNavigation)!!
        .childFragmentManager.primaryNavigationFragment as DoctorInfoFragment

    /** Chooses the way and, in the week's drawer, the first cell [pick] takes; gives that cell. */
    private fun Activity.choose(way: String, pick: (BookScheduleBean) -> Boolean): BookScheduleBean {
        // The ways have to be loaded before one can be chosen.
        waitUntil("the ways") { page().listConsultSettings.isNotEmpty() }
        val grid = view<RecyclerView>(R.id.drawer_time_rv)
        val cells = { (grid.adapter as DoctorScheduleAdapter).data }
        // The week is laid out when a way is chosen; until it has come, the visitor chooses again.
        waitUntil("a time to choose") {
            view<View>(R.id.result_way_choice_tv).performClick()
            idle()
            popup().tap(way)
            cells().any(pick)
        }
        view<View>(R.id.result_time_choice_tv).performClick()
        // The first matching cell is scrolled into view before tapping, since only laid-out rows
        // have a holder.
        val at = cells().indexOfFirst(pick)
        grid.scrollToPosition(at)
        idle()
        grid.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.item_tv).performClick()
        return cells()[at]
    }

    /**
     * Cells of type 2 that start more than an hour from now count as bookable; start is in epoch
     * seconds.
     */
    private val bookable = { c: BookScheduleBean -> c.type == 2 && c.start.toLong() > System.currentTimeMillis() / 1000 + 3600 }

    /** Picks a free audio slot of the doctor whose page is open and asks to book it. */
    private fun Activity.askToBook(): BookScheduleBean {
        val slot = choose("音频咨询", bookable)
        view<View>(R.id.drawer_sure_btn).performClick()
        view<View>(R.id.select_sure_btn).performClick()
        // A slot less than 24 hours away is first confirmed.
        val notice = dialogWith("当前时间离您所选咨询时间不足24小时，您将无法取消预约，请知悉")
        // The notice must show exactly when the slot starts less than 86,400,000 ms (24 hours)
        // away; a slot two hours away expects it, and it is confirmed.
        assertEquals(slot.start.toLong() * 1000 - System.currentTimeMillis() < 86400000, notice != null)
        notice?.window?.decorView?.tap("确定")
        return slot
    }

    private fun Activity.completeProfile() = runBlocking {
        // Completes the profile through the API with the page's own token, without leaving the
        // doctor page.
        RetrofitClient.service.setVisitorInfo(page().access_token, VisitorInfoBean("", "测试", 1, "", "", ""))
    }

    private fun consentAndSend(form: View, consent: String, send: String) {
        // Taps the consent link, agrees in the popup it opens, and then taps the send button.
        form.tap(consent)
        idle()
        popup().tap("同意")
        form.tap(send)
    }

    @Test
    fun aBookingGoesThrough() {
        val home = signIn("13912346006")
        // A membership card of this doctor is granted, so booking is allowed.
        backend.grantCard("8613912346006", "c1001a")
        home.openDoctor("林静")
        home.completeProfile()
        val slot = home.askToBook()
        waitUntil("the booking form") { popup().find("确认预约") != null }
        val form = popup()
        consentAndSend(form, "《心理咨询知情同意书》", "确认预约")
        waitUntil("the booking made") { form.find("预约成功") != null }
        // The booked slot is taken when the week is shown again (or its day's one cell, when it
        // was the day's last free slot).
        form.findViewById<View>(R.id.success_close_img).performClick()
        // Chooses again until the slot's cell is no longer type 2; when the day's last free slot
        // was taken, the day shows one type 5 cell, matched by its date.
        waitUntil("the slot taken") { home.choose("音频咨询") { it.id == slot.id || it.date == slot.date && it.type == 5 }.type != 2 }
    }

    @Test
    fun aBookingWithoutACompleteProfileAsksToCompleteIt() {
        val home = signIn("13912346007")
        backend.grantCard("8613912346007", "c1001a")
        home.openDoctor("林静")
        // The profile is left incomplete, so sending the booking leads to the profile dialog.
        home.askToBook()
        waitUntil("the booking form") { popup().find("确认预约") != null }
        consentAndSend(popup(), "《心理咨询知情同意书》", "确认预约")
        waitUntil("the profile dialog") { shows("来访者信息不完善，请前往个人中心完善您的个人信息") && shows("去编辑") }
    }

    @Test
    fun withoutAMembershipCardTheReasonIsShown() {
        val home = signIn("13912346008")
        // No card is granted, so the booking is refused with the reason to pay elsewhere.
        home.openDoctor("林静")
        home.askToBook()
        waitUntil("the reason") { shows("请前往公众号进行预约支付购买") }
        dialogWith("我知道了")!!.window!!.decorView.tap("我知道了")
        assertTrue(!shows("请前往公众号进行预约支付购买"))
    }

    @Test
    fun anotherWayClearsTheChosenTime() {
        val home = signIn("13912346009")
        home.openDoctor("林静")
        home.choose("音频咨询", bookable)
        home.view<View>(R.id.drawer_sure_btn).performClick()
        assertTrue(home.view<TextView>(R.id.result_time_choice_tv).text.isNotEmpty())
        home.view<View>(R.id.result_way_choice_tv).performClick()
        idle()
        popup().tap("视频咨询")
        // Choosing another way clears the chosen time, and confirming then asks for a time.
        assertEquals("", home.view<TextView>(R.id.result_time_choice_tv).text.toString())
        home.view<View>(R.id.select_sure_btn).performClick()
        assertEquals("请先选择预约时间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExtraSlotRequestWithAnImage() {
        val home = signIn("13912346010")
        backend.grantCard("8613912346010", "c1003a")
        home.openDoctor("陈晓雯")
        home.completeProfile()
        // The page has to report the extra-slot permission before an extra-slot cell can be used.
        waitUntil("the extra-slot permission") { home.page().has_add_permission }
        // A type 4 cell with a positive number is an extra-slot cell that still has places.
        home.choose("音频咨询") { it.type == 4 && it.number > 0 }
        idle()
        val form = popup()
        form.findViewById<EditText>(R.id.book_info_book_context_et).setText("最近总是失眠")
        // The phone holds one picture, which the gallery finds through the media store.
        val random = Random(6)
        ImageIO.write(BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 32) for (y in 0 until 32) setRGB(x, y, random.nextInt())
        }, "png", picture)
        givePhoto(picture)
        val picker = tapUntilStarted { form.findViewById(R.id.add_image_img) }
        val grid = picker.findViewById<RecyclerView>(com.luck.picture.lib.R.id.recycler)
        // The gallery shows two cells, and the picture is the second one.
        waitUntil("the picture in the gallery") { grid.childCount == 2 }
        grid.getChildAt(1).findViewById<View>(com.luck.picture.lib.R.id.btnCheck).performClick()
        // One second of idling lets the selection settle before Completed is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        picker.window.decorView.tap("Completed")
        // The form's add popup has to hold the picture's path.
        waitUntil("the picture in the form") { home.page().addPop!!.imgPath == picture.path }
        var sent: String? = null
        // Records the image URL the view model reports, which the last check reads back.
        home.page().mViewModel.uiState.observeForever { it.showImageUrl?.let { url -> sent = url } }
        consentAndSend(form, "《心理咨询知情同意书》", "提交申请")
        // The request is confirmed by the dialog; afterwards, the bytes at the recorded URL have
        // to equal the picture file.
        waitUntil("the request made") { shows("加号申请已提交，请等待咨询师确认") }
        // The picture went up once, through the signed URL, and is served at the address sent.
        assertTrue(URL(sent).readBytes().contentEquals(picture.readBytes()))
    }
}
