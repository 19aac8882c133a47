/*
 * Shows the popwindow_evaluate layout as a popup with a rating bar and a text field. Tapping the
 * background outside info_ly dismisses it. The confirm button runs the caller's listener, which
 * reads the input with getScore and getContent. This class keeps no id and has no way to clear the
 * text, so a reused instance keeps whatever was typed before.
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

class RefuseAddPopWindow(context: Context, clickListener: View.OnClickListener) :
    PopupWindow() {

    var ratingBar:AppCompatRatingBar? = null
    var contentEt:EditText? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_evaluate, null)
        contentView = view
        softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // swallow clicks on the panel so they don't reach the dismissing background
        view.findViewById<View>(R.id.info_ly).setOnClickListener { }
        ratingBar = view.findViewById(R.id.ratingBar)
        contentEt = view.findViewById(R.id.evaluate_info_et)
        view.setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.book_sure_btn).setOnClickListener(clickListener)
    }
    fun getScore(): Float? {
        return ratingBar?.rating
    }

    fun getContent(): String {
        return contentEt?.text.toString()
    }
}
