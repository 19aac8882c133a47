/*
 * Shows a popup from popwindow_evaluate with a rating bar and a text field. Taps on the background
 * outside info_ly dismiss it. The confirm button hands control to the caller's listener, which
 * then reads the input through getScore and getContent, along with any id stored by
 * setDoctorBeanId. The id is only held here for the caller, and clearContent empties the text
 * field so the popup can be reused.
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

class EvaluateWindow(context: Context,  clickListener: View.OnClickListener) :
    PopupWindow() {

    var ratingBar:AppCompatRatingBar? = null
    var contentEt:EditText? = null
    var doctorId: String? = null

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
    /**
     * Null only when the layout has no ratingBar view.
     */
    fun getScore(): Float? {
        return ratingBar?.rating
    }

    fun getContent(): String {
        return contentEt?.text.toString()
    }

    fun clearContent(){
        contentEt?.setText("")
    }

    fun setDoctorBeanId(id: String){
        this.doctorId = id
    }

    fun getDoctorBeanId(): String? {
        return doctorId
    }

}
