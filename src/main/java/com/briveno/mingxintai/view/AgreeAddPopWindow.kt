/*
 * Rating popup that pairs a rating bar with a comment field. The caller's listener on the confirm
 * button reads getScore and getContent, and taps outside the info_ly panel dismiss it.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatRatingBar
import com.briveno.mingxintai.R

class AgreeAddPopWindow(context: Context, clickListener: View.OnClickListener) : PopupWindow() {
    var contentEt: EditText? = null
    var ratingBar: AppCompatRatingBar? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_evaluate, null)
        contentView = view
        //此处的代码不会暴露键盘遮挡popupWindow的布局
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // Overwrites the line above, so only ADJUST_RESIZE stays in effect and the keyboard
        // resizes the window instead of covering the comment field.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        //拦截info_ly点击事件，防止外面点击事件无效
        view.findViewById<View>(R.id.info_ly).setOnClickListener { }
        ratingBar = view.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        contentEt = view.findViewById<EditText>(R.id.evaluate_info_et)
        //点击空白区域关闭弹窗
        view.setOnClickListener {
            dismiss()
        }

        val sureBtn = view.findViewById<Button>(R.id.book_sure_btn)
        sureBtn.setOnClickListener(clickListener)
    }

    /**
     * init always assigns ratingBar, so in practice this returns the bar's current rating rather
     * than null.
     */
    fun getScore(): Float? {
        return ratingBar?.rating
    }

    fun getContent(): String {
        // Returns the comment text exactly as typed, with no trimming.
        return contentEt?.text.toString()
    }
}
