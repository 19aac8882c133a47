/*
 * Passes the call's intent extras to CustomAVCallUIController.initSession and finishes at once, so
 * this activity shows nothing itself.
 */
package com.briveno.mingxintai.ui.rtc

import android.app.Activity
import android.os.Bundle
import com.tencent.qcloud.tuikit.tuichat.bean.CustomCallMessage
import com.briveno.mingxintai.helper.CustomAVCallUIController

/**
 * 发起通话：把预约信息交给通话控制器，由控制器打开通话界面
 */
class RTCActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras fall back to defaults: empty strings, zeros, and VIDEO_CALL for
        // order_type.
        val extras = intent.extras ?: Bundle()
        CustomAVCallUIController.getInstance().initSession(
            extras.getString("unionid", ""),
            extras.getInt("order_type", CustomCallMessage.VIDEO_CALL),
            extras.getString("order_id", ""),
            extras.getString("name", ""),
            extras.getString("head_url", ""),
            extras.getString("access_token", ""),
            extras.getInt("order_time", 0),
            extras.getInt("room_id", 0)
        )
        finish()
    }
}
