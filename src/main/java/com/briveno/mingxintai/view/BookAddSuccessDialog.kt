/*
 * Shows book_add_success_dialog with the default dialog theme, selected by 0.
 */
package com.briveno.mingxintai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.briveno.mingxintai.R

/**
 * 加号申请提交成功提示，按钮关闭提示后交给调用方
 */
class BookAddSuccessDialog(context: Context, private val listener: View.OnClickListener) : Dialog(context, 0) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.book_add_success_dialog)
        findViewById<Button>(R.id.go_book_btn).setOnClickListener {
            // Dismisses first, so the dialog is already closed when the caller's listener runs.
            dismiss()
            listener.onClick(it)
        }
    }
}
