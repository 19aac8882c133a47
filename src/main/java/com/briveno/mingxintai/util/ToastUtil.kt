/*
 * Shows toasts one at a time from any caller. Each method posts its work through runOnUiThread,
 * cancels whatever toast mToast still holds, then builds a new toast on App.CONTEXT and keeps it
 * in mToast.
 */
package com.briveno.mingxintai.util

import android.widget.Toast
import com.luck.picture.lib.thread.PictureThreadUtils
import com.briveno.mingxintai.App

object ToastUtil {
    private var mToast: Toast? = null

    fun toastLongMessage(message: String?) {
        PictureThreadUtils.runOnUiThread(Runnable {
            // Cancel first so the new message replaces the visible one instead of waiting behind
            // it.
            if (mToast != null) {
                mToast!!.cancel()
                mToast = null
            }
            mToast = Toast.makeText(App.CONTEXT, message, Toast.LENGTH_LONG)
            mToast?.show()
        })
    }

    fun toastShortMessage(message: String?) {
        PictureThreadUtils.runOnUiThread(Runnable {
            if (mToast != null) {
                mToast!!.cancel()
                mToast = null
            }
            mToast = Toast.makeText(App.CONTEXT, message, Toast.LENGTH_SHORT)
            mToast?.show()
        })
    }

}
