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

    var retingBar:AppCompatRatingBar? = null
    var contentEt:EditText? = null

    init {
        // Uses the evaluate layout, so it needs the same view ids as EvaluateWindow.
        val mMenuView = LayoutInflater.from(context).inflate(R.layout.popwindow_evaluate, null)
        contentView = mMenuView
        softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // swallow clicks on the panel so they don't reach the dismissing background
        mMenuView.findViewById<View>(R.id.info_ly).setOnClickListener { }
        retingBar = mMenuView.findViewById(R.id.ratingBar)
        contentEt = mMenuView.findViewById(R.id.evaluate_info_et)
        // Taps on the root outside info_ly close the window.
        mMenuView.setOnClickListener { dismiss() }
        mMenuView.findViewById<Button>(R.id.book_sure_btn).setOnClickListener(clickListener)
    }
    fun getScore(): Float? {
        return retingBar?.rating
    }

    fun getContent(): String {
        // A missing contentEt gives the text "null".
        return contentEt?.text.toString()
    }
}
