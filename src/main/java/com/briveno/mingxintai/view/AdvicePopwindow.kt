/*
 * Popup with a text field for free-form advice. Tapping outside the info_ly panel dismisses it.
 * The confirm button runs the caller's listener, which can read the text with getContent and reset
 * the field with clearContent.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import com.briveno.mingxintai.R

class AdvicePopwindow(context: Context, clickListener: View.OnClickListener) : PopupWindow() {
    var contentEt: EditText? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_advice, null)
        contentView = view

        //此处的代码不会暴露键盘遮挡popupWindow的布局
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // This second assignment overwrites the first, so only ADJUST_RESIZE applies, letting the
        // window shrink above the keyboard.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        contentEt = view.findViewById<EditText>(R.id.advice_context_et)
        //点击空白区域关闭弹窗
        view.setOnClickListener {
            dismiss()
        }
        //拦截info_ly点击事件，防止外面点击事件无效
        val infoLayout = view.findViewById<View>(R.id.info_ly)
        infoLayout.setOnClickListener { }
        val sureBtn = view.findViewById<Button>(R.id.advice_sure_btn)
        sureBtn.setOnClickListener(clickListener)
    }

    fun getContent(): String {
        return contentEt?.text.toString()
    }

    fun clearContent() {
        // Lets the same popup be shown again with an empty field after a submission.
        contentEt?.setText("")
    }
}
