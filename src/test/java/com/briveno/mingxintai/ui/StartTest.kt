/*
 * Robolectric tests of app start and sign-in. They cover a launch with no stored account, SMS
 * sign-in by a visitor, a wrong code, the phone binding that follows wechat_login_btn, auto-login
 * from a stored account, and the doctor and manager homes. SMS codes are read from the test
 * backend by the number with 86 in front and by purpose. The tests then type either the real code
 * or one built to differ from it.
 */
package com.briveno.mingxintai.ui

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.MainActivity
import com.briveno.mingxintai.R
import com.briveno.mingxintai.wxapi.LoginActivity
import com.king.view.splitedittext.SplitEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    @Test
    fun noStoredAccountOpensSignIn() {
        // With nothing stored, launch lands on the sign-in screen.
        assertTrue(launch() is LoginActivity)
    }

    @Test
    fun visitorSignsInBySmsAndSeesTheDoctors() {
        val home = signIn("13912340001")
        assertTrue(home is MainActivity)
        shows(home, "首页", "消息", "我的", "林静")
        // The visitor home must list at least five doctors.
        assertTrue(home.findViewById<RecyclerView>(R.id.rvOrder).adapter!!.itemCount >= 5)
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStays() {
        val login = launch() as LoginActivity
        login.view<EditText>(R.id.phone_et).setText("13912340002")
        login.view<Button>(R.id.get_code_btn).performClick()
        // The code is sent asynchronously, so the test waits until the backend holds it.
        waitUntil("the SMS code") { backend.smsCode("8613912340002", "login") != null }
        // Whichever of 000000 and 111111 is not the real code is typed as the wrong one.
        val wrong = if (backend.smsCode("8613912340002", "login") == "000000") "111111" else "000000"
        login.view<EditText>(R.id.code_et).setText(wrong)
        login.view<Button>(R.id.login_btn).performClick()
        waitUntil("a toast") { ShadowToast.getTextOfLatestToast()?.contains("验证码") == true }
        // A refused code starts no activity and leaves the sign-in screen open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun newWeChatUserBindsAPhoneThenReachesTheHome() {
        val login = launch() as LoginActivity
        login.view<Button>(R.id.wechat_login_btn).performClick()
        val bind = startNext() as PhoneBindActivity
        bind.view<EditText>(R.id.phonenumber_edit).setText("13912340003")
        // The agreement box is ticked before binding.
        bind.view<CheckBox>(R.id.cbAgree_phone).isChecked = true
        bind.view<Button>(R.id.bind_sure_btn).performClick()
        // The binding step asks for a code with the purpose modifyPhone.
        waitUntil("the SMS code") { backend.smsCode("8613912340003", "modifyPhone") != null }
        bind.view<SplitEditText>(R.id.split_code_et).setText(backend.smsCode("8613912340003", "modifyPhone"))
        bind.view<Button>(R.id.code_sure_btn).performClick()
        val home = startNext()
        assertTrue(home is MainActivity)
        shows(home, "首页", "林静")
    }

    @Test
    fun storedAccountWithAutoLoginGoesStraightHome() {
        signIn("13912340004")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        // After a sign-in auto_login is true. The default of false makes the check fail if the key
        // is missing.
        assertTrue(prefs.getBoolean("auto_login", false))
        // Launching again goes straight to the home screen.
        val home = launch()
        assertTrue(home is MainActivity)
        shows(home, "首页", "林静")
    }

    @Test
    fun doctorAndManagerLandOnTheirHomes() {
        val doctorHome = signIn("13800001001")
        // The doctor home has the 工作台 tab and the appointment and extra-slot entries.
        shows(doctorHome, "工作台", "消息", "我的", "林静", "预约管理", "加号服务")
        // Signed out as the logout paths leave it, the manager signs in on the same device.
        val managerHome = signIn("13800009001")
        shows(managerHome, "消息", "我的")
        // The manager's tab bar has only two tabs: 消息 and 我的.
        assertEquals(2, managerHome.findViewById<android.widget.LinearLayout>(R.id.tab_bar).childCount)
    }
}
