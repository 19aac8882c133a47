package com.briveno.mingxintai.ui

import android.app.Activity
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
import com.briveno.mingxintai.adapter.HomeDocotorInfoAdapter
import com.briveno.mingxintai.wxapi.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The visitor's doctor list: filters, sorts, search and paging, from the visitor home. */
class DoctorsTest : AppTest() {

    companion object {
        fun View.find(text: String): View? = when {
            this is TextView && this.text.toString() == text && isShown -> this
            this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
            else -> null
        }

        /** Taps the view showing this text, or the nearest of its parents that answers taps. */
        fun View.tap(text: String) {
            var v: View = find(text) ?: throw AssertionError("no \"$text\" shown")
            while (!v.hasOnClickListeners()) v = v.parent as View
            v.performClick()
        }

        fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    fun signIn(phone: String): MainActivity {
        val login = launch() as LoginActivity
        login.view<EditText>(R.id.phone_et).setText(phone)
        login.view<Button>(R.id.get_code_btn).performClick()
        waitUntil("the SMS code") { backend.smsCode("86$phone", "login") != null }
        login.view<EditText>(R.id.code_et).setText(backend.smsCode("86$phone", "login"))
        login.view<Button>(R.id.login_btn).performClick()
        return startNext() as MainActivity
    }

    private fun Activity.listed(): List<String> =
        (view<RecyclerView>(R.id.rvOrder).adapter as HomeDocotorInfoAdapter).data.map { it.name }

    private fun Activity.showsList(vararg names: String) =
        waitUntil("the list ${names.toList()}") { listed().take(names.size) == names.toList() && (names.size >= 5 || listed().size == names.size) }

    @Test
    fun filtersAndSortChangeWhatIsListed() {
        val home = signIn("13912346000")
        home.showsList("林静", "周明远", "陈晓雯", "王立群", "赵一航")
        home.view<TextView>(R.id.price_low_select_tv).performClick()
        home.showsList("陈晓雯", "林静", "周明远", "赵一航", "王立群")
        home.view<TextView>(R.id.category_tv).performClick()
        idle()
        popup().tap("婚恋情感")
        home.showsList("林静", "赵一航")
        home.view<TextView>(R.id.select_tv).performClick()
        val gender = home.view<GridView>(R.id.gender_select_gv)
        idle()
        gender.performItemClick(gender.getChildAt(1), 1, 1)
        home.view<TextView>(R.id.select_sure_btn).performClick()
        home.showsList("赵一航")
        home.view<TextView>(R.id.price_tv).performClick()
        idle()
        popup().tap("400以下")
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
        waitUntil("a first page of 30") { home.listed().size == 30 }
        // The list checks 50 ms after a page whether it fills the screen before it loads more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        home.view<RecyclerView>(R.id.rvOrder).scrollToPosition(30)
        waitUntil("the second page") { home.listed().size == 31 }
        assertEquals("林静", home.listed().first())
        assertEquals("见习咨询师26", home.listed().last())
    }
}
