/*
 * Shows one FloatingView as a system overlay for as long as the service runs. startFloatService
 * hands the view over through a companion field and then starts the service. onStartCommand adds
 * the view to the window manager once. onDestroy, reached through stopService, removes it again.
 */
package com.briveno.mingxintai.ui.rtc

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager

/**
 * 显示通话悬浮窗的服务（需要悬浮窗权限）
 */
class FloatWindowService : Service() {

    companion object {
        /**
         * Shared by every service instance and kept after the service stops; each
         * startFloatService call replaces it.
         */
        private var floatingView: FloatingView? = null

        fun startFloatService(context: Context, view: FloatingView?) {
            floatingView = view
            context.startService(Intent(context, FloatWindowService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, FloatWindowService::class.java))
        }
    }

    private var shownView: FloatingView? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val view = floatingView
        // Adding is skipped when there is no view, one is already shown, the view is attached
        // elsewhere, or overlay permission is missing. In each case nothing appears, and the
        // service still returns normally.
        if (view != null && shownView == null && view.parent == null && Settings.canDrawOverlays(this)) {
            // From Android O, overlays need TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE leaves
            // key input with the window beneath.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.TOP or Gravity.END
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
            shownView = view
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated, so the overlay
        // does not come back on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        shownView?.let { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(it) }
        shownView = null
        super.onDestroy()
    }
}
