/*
 * Shows a failure message and an image in a dialog with one confirm button whose click goes to
 * OnButtonClickListener. The button does not close the dialog itself, so the listener decides what
 * happens. The hint text can be set before the dialog is shown, because it is cached and applied
 * in onCreate.
 */
package com.briveno.mingxintai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.briveno.mingxintai.R

class BookErrorDialog : Dialog{

    private var mListener: OnButtonClickListener? = null
    private var failed_info_tv: TextView?=null

    private var failed_hint_img: ImageView?=null

    /**
     * Keeps the hint because the views exist only after onCreate. If setHint is called before
     * show, it stores the text here and onCreate puts it on the view.
     */
    private var hintText:String=""


    constructor(context: Context, themeResId: Int, listener: OnButtonClickListener) : super(context, themeResId) {
        mListener = listener
    }
    /**
     * Passing theme id 0 makes Dialog use its default theme.
     */
    constructor(context: Context, listener: OnButtonClickListener) : super(context, 0){
        mListener = listener
    }

    interface OnButtonClickListener {
        fun onSureClick()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.book_error_dialog)
        findViewById<Button>(R.id.book_sure_btn).setOnClickListener(View.OnClickListener { mListener?.onSureClick() })


        failed_info_tv = findViewById(R.id.book_failed_hint)
        failed_hint_img = findViewById(R.id.image_failed)
        failed_info_tv?.setText(hintText)
    }

    fun setHint(str: String) {
       failed_info_tv?.setText(str)
        hintText=str
    }

    /**
     * Takes effect only after onCreate; before that failed_hint_img is null and the resource is
     * not kept for later.
     */
    fun setImg(res:Int){
        failed_hint_img?.setBackgroundResource(res)
    }
}
