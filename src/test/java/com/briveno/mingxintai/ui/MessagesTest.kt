/*
 * Robolectric tests of the chat side of the app. A visitor sends a text to d1001 through the IM
 * SDK, and then the conversation list on the home's 消息 tab is driven to open the chat, delete the
 * conversation, or show a doctor the test link for one visitor. writeToDoctor must run while the
 * intended visitor is signed in, because the sender is whoever the IM login holds at that moment.
 * openConversation then waits for the list to pick up that conversation before it clicks the row.
 * Two more tests start the report form and the protocol page directly, checking toasts, the report
 * the backend stores, and the loaded URL.
 */
package com.briveno.mingxintai.ui

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.R
import com.briveno.mingxintai.data.AppDataBase
import com.briveno.mingxintai.model.api.RetrofitClient
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MessagesTest : AppTest() {
    /**
     * The getter runs on every access, so it always answers the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The signed-in visitor writes to 林静 (d1001); answers the visitor's id. */
    private fun writeToDoctor(text: String): String {
        val manager = V2TIMManager.getMessageManager()
        // No callback is passed, so delivery is not awaited here; openConversation's waitUntil is
        // what sees the conversation arrive.
        manager.sendMessage(manager.createTextMessage(text), "d1001", null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, null)
        // The sender is the IM login of the moment, so this must follow the signIn of the visitor
        // who is meant to write; the !! fails the test if nobody is logged in.
        return TUILogin.getLoginUser()!!
    }

    /** Opens the home's 消息 tab and taps the conversation with [peer]; answers the chat that opens. */
    private fun openConversation(home: Activity, peer: String): TUIC2CChatActivity {
        // The tab is found by its label rather than by its position, because the visitor, doctor
        // and manager homes have tab bars of different lengths.
        home.view<LinearLayout>(R.id.tab_bar).children.first { (it as TextView).text == "消息" }.performClick()
        val list = home.view<ConversationLayout>(R.id.conversation_layout).conversationList
        // The list is filled asynchronously from the IM SDK, so the test waits for the peer's row
        // and only then takes its index.
        waitUntil("the conversation with $peer") { list.adapter.data.any { it.id == peer } }
        val position = list.adapter.data.indexOfFirst { it.id == peer }
        // Scrolling and then idling makes the RecyclerView bind the row;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The cast fails the test if the activity that startNext answers is not the chat.
        return startNext() as TUIC2CChatActivity
    }

    @Test
    fun aConversationOpensItsChatAndDeleteRemovesIt() {
        val home = signIn("13912349001")
        writeToDoctor("想预约咨询")
        val chat = openConversation(home, "d1001")
        assertEquals("d1001", chat.chatId)
        // The sent text is shown in the chat with the sender's own 我: prefix.
        assertTrue(screenTexts(chat).contains("我: 想预约咨询"))
        val list = home.view<ConversationLayout>(R.id.conversation_layout).conversationList
        // Only one conversation has been written, so row 0 is the one with d1001, and its delete
        // control must leave the list empty.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewWithTag<TextView>("conversation_delete").performClick()
        waitUntil("the conversation gone") { list.adapter.data.isEmpty() }
    }

    @Test
    fun aDoctorsTapCarriesThatVisitorsTestLinkOnly() {
        signIn("13912349002")
        val visitor = writeToDoctor("你好")
        // The second visitor writes, then closes the account: no test link can be had for it.
        signIn("13912349003")
        val gone = writeToDoctor("在吗")
        // The account row marked currentUser == 1 holds the token of the visitor who just signed
        // in, so unregister closes this second visitor and not the first.
        val token = AppDataBase.getInstance(app).getAccountDao().queryAll().first { it.currentUser == 1 }.access_token
        assertEquals(0, runBlocking { RetrofitClient.service.unregister(token) }.errcode)
        // A doctor account signs in, and both visitors' conversations are then opened from its
        // message list.
        val home = signIn("13800001001")
        val link = openConversation(home, visitor).window.decorView.findViewWithTag<TextView>("chat_test_link")
        // The link ends with the visitor's own id, so a tap carries that visitor and no other.
        assertTrue(link.text.endsWith("rg/test?user_id=$visitor"))
        // For the unregistered visitor the chat has no link view at all, rather than an empty one.
        assertNull(openConversation(home, gone).window.decorView.findViewWithTag<TextView>("chat_test_link"))
    }

    @Test
    fun theReportFormNeedsACategoryAndAText() {
        signIn("13912349004")
        // Nothing in the app starts the report form: it is started as declared.
        val form = Robolectric.buildActivity(ComplaintActivity::class.java).setup().get()
        form.view<Button>(R.id.sure_btn).performClick()
        // A submit with nothing chosen is refused first for the missing category, before the text
        // is checked.
        assertEquals("请选择举报的类型", ShadowToast.getTextOfLatestToast())
        val rows = form.view<RecyclerView>(R.id.category_rv)
        // Seven categories are offered; row 3 is the one whose label appears in the stored report
        // below.
        assertEquals(7, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<CheckBox>(R.id.checkbox).performClick()
        // Idling lets the adapter rebind the row after the tap, so the check reads the updated
        // state.
        idle()
        assertTrue(rows.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked)
        form.view<Button>(R.id.sure_btn).performClick()
        assertEquals("请填写问题的详细信息", ShadowToast.getTextOfLatestToast())
        // A refused submit leaves the form open.
        assertFalse(form.isFinishing)
        form.view<EditText>(R.id.content_et).setText("发广告")
        // The form holds its account token only after an asynchronous load, so the submit is
        // tapped only once the token is non-empty.
        waitUntil("the account loaded") { form.access_token.isNotEmpty() }
        form.view<Button>(R.id.sure_btn).performClick()
        waitUntil("the report sent") { form.isFinishing }
        assertEquals("举报提交成功，一经核实，平台将进行严肃处理", ShadowToast.getTextOfLatestToast())
        // The backend keeps the report as one advice entry made of 举报, the category label, a
        // full-width colon and the text. It is keyed by the phone number with 86 in front
        // (8613912349004).
        assertEquals(listOf("举报 广告骚扰：发广告"), backend.advice("8613912349004"))
    }

    @Test
    fun theProtocolPageLoadsTheProtocol() {
        // The page is built without any sign-in.
        val page = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // Robolectric's WebView shadow records the last URL that was loaded, so the check needs no
        // network.
        assertEquals("http://www.app-host.example/app/public/index.php/index/advice/protocol",
            shadowOf(page.view<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
