/*
 * A green box with the white, centred label 通话中, built to be added as the call overlay window.
 */
package com.briveno.mingxintai.ui.rtc

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 通话悬浮窗：通话界面退到后台时显示，点击回到通话界面
 */
class FloatingView(context: Context) : FrameLayout(context) {
    init {
        setBackgroundColor(Color.parseColor("#FF2E7D32"))
        val text = TextView(context)
        text.text = "通话中"
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        // Converts 12 dp to pixels: at density 2.0 that gives 24 px of padding on each side.
        val padding = (12 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        addView(text)
    }
}
