package com.briveno.mingxintai.ui

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.R
import com.briveno.mingxintai.util.DateUtils
import com.briveno.mingxintai.wxapi.LoginActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The doctor's pages from the doctor's home, against the backend stand-in. */
class DoctorPagesTest : AppTest() {
    private val doctorPhone = "13800001001"
    private val cardVisitor = "13912348099" // seeded holder of two d1001 membership cards

    /** One backend call as the app makes it; the reply must be errcode 0. */
    private fun call(method: String, path: String, token: String?, body: Any? = null, vararg query: Pair<String, Any>): JsonObject {
        val q = (listOfNotNull(token?.let { "access_token" to it }) + query)
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        val c = URL(backend.url() + path + "?" + q).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
            .also { assertEquals(it.toString(), 0, it["errcode"].asInt) }
    }

    /** Signs a user in at the backend, as another device would, and gives its token. */
    private fun token(phone: String): String {
        call("GET", "login/sendSms", null, null, "phone" to "86$phone", "method" to "login")
        val code = backend.smsCode("86$phone", "login")!!
        return call("GET", "login/phone", null, null, "phone" to "86$phone", "code" to code, "method" to "login")["access_token"].asString
    }

    /** A new visitor with a complete profile. */
    private fun visitor(phone: String, name: String) = token(phone).also {
        call("POST", "user/setVisitorInfo", it, mapOf("nick" to name, "name" to name, "gender" to 1, "family" to "", "image" to ""))
    }

    private fun signIn(phone: String): Activity {
        val login = launch() as LoginActivity
        val old = backend.smsCode("86$phone", "login")
        login.view<EditText>(R.id.phone_et).setText(phone)
        login.view<Button>(R.id.get_code_btn).performClick()
        waitUntil("the SMS code") { backend.smsCode("86$phone", "login") != old }
        login.view<EditText>(R.id.code_et).setText(backend.smsCode("86$phone", "login"))
        login.view<Button>(R.id.login_btn).performClick()
        return (startNext() as MainActivity).also { home -> shows(home, "工作台") }
    }

    private fun shows(activity: Activity, vararg words: String) =
        waitUntil("${words.toList()} on screen") { screenTexts(activity).containsAll(words.toList()) }

    private fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView

    private fun Activity.row(rv: Int, position: Int): View {
        waitUntil("row $position") { view<RecyclerView>(rv).findViewHolderForAdapterPosition(position) != null }
        return view<RecyclerView>(rv).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun Activity.tab(title: String) = texts(view(R.id.tab_bar)).let {
        view<android.view.ViewGroup>(R.id.tab_bar).getChildAt(it.indexOf(title)).performClick(); idle()
    }

    @Test
    fun weekBookingsShowAVisitorsBookingAndItsAvatarOpensTheChatWithTheTestLink() {
        // The seeded card holder asks for an extra number today and the doctor's backend agrees it
        // for a time starting now, which makes a booking of this week.
        val v = token(cardVisitor)
        val today = DateUtils.getCurDateStr("yyyy-MM-dd")
        call("POST", "order/addNo", v, mapOf("doctor_id" to "d1001", "consultation_mode" to 1, "date" to today, "is_new" to true, "content" to "最近睡不好"))
        val d = token(doctorPhone)
        val id = call("GET", "order/addNoList", d, null, "size" to 10, "page" to 1)["list"].asJsonArray[0].asJsonObject["id"].asString
        val start = System.currentTimeMillis() / 1000 + 30
        call("GET", "order/agreeAddNo", d, null, "id" to id, "start_time" to start, "end_time" to start + 3000)

        val home = signIn(doctorPhone)
        home.row(R.id.work_rv, 0).performClick()
        shows(home, "预约管理", "陈晨", "音频咨询", DateUtils.getDateStr(start * 1000, "HH:mm") + "-" + DateUtils.getDateStr((start + 3000) * 1000, "HH:mm"))
        val index = DateUtils.getCurrentWeekDays().indexOf(today)
        assertEquals(View.VISIBLE, home.view<View>(listOf(R.id.point_img1, R.id.point_img2, R.id.point_img3, R.id.point_img4, R.id.point_img5, R.id.point_img6, R.id.point_img7)[index]).visibility)
        home.row(R.id.doctor_book_rv, 0).findViewById<View>(R.id.userImage).performClick()
        val chat = startNext()
        assertEquals("v0801", chat.intent.getStringExtra("chatId"))
        assertTrue(chat.intent.getStringExtra("testLink")!!.contains("rg/test?user_id=v0801"))
    }
}
