/*
 * Shows booking as a popup with three panels in one layout: booking info, success and failure. The
 * caller moves between them with showBookInfo, showSuccess and showFailed. The confirm button, the
 * protocol link and the success panel's go-book text all go to the caller's listener, and the
 * close images dismiss the window. A tap outside the panels closes the window only while the info
 * panel is shown.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.briveno.mingxintai.R

/**
 *
 * 预约窗
 */
class BookPopwindow(context: Context, clickListener: View.OnClickListener) : PopupWindow() {

    private var book_info_ly: View? = null
    private var book_success_ly: View? = null
    private var book_failed_ly: View? = null

    private var doctor_name_tv: TextView? = null
    private var book_type_tv: TextView? = null
    private var book_time_tv: TextView? = null
    private var book_content_et: EditText? = null
    private var failed_hint_tv: TextView? = null
    var cbAgree: CheckBox? = null
    init {

            val view = LayoutInflater.from(context).inflate(R.layout.popwindow_book, null)



        contentView = view

        softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        // This starting dismiss-on-tap handler is replaced by the show methods: showBookInfo puts
        // it back, and showSuccess and showFailed make it do nothing.
        view.setOnClickListener { dismiss() }


        // 各内容区域拦截点击，避免点到内容时关闭弹窗
        book_info_ly = view.findViewById(R.id.book_info_ly)
        book_info_ly?.setOnClickListener {  }

        book_success_ly = view.findViewById(R.id.book_success_ly)
        book_success_ly?.setOnClickListener { }

        book_failed_ly = view.findViewById(R.id.book_failed_ly)
        book_failed_ly?.setOnClickListener {  }


        doctor_name_tv = view.findViewById(R.id.book_info_doctor_name_tv)
        book_type_tv = view.findViewById(R.id.book_info_book_type_tv)
        book_time_tv = view.findViewById(R.id.book_info_book_time_tv)
        book_content_et = view.findViewById(R.id.book_info_book_context_et)
        // The protocol link and success_go_book_tv share this listener, so the caller tells the
        // clicks apart by view id.
        view.findViewById<Button>(R.id.book_sure_btn).setOnClickListener(clickListener)


        failed_hint_tv = view.findViewById(R.id.failed_hint_tv)

        view.findViewById<ImageView>(R.id.close_img).setOnClickListener {  dismiss() }

        cbAgree = view.findViewById(R.id.cbAgree)
        view.findViewById<TextView>(R.id.tvUserProtocol_book).setOnClickListener(clickListener)
        //预约成功控件

        view.findViewById<ImageView>(R.id.success_close_img).setOnClickListener {  dismiss() }

        view.findViewById<TextView>(R.id.success_go_book_tv).setOnClickListener(clickListener)

    }

    /**
     * 设置预约信息状态
     */
    fun setBookInfo(name: String, type: String, time: String) {
         doctor_name_tv?.setText("咨询师名称：$name")
        book_type_tv?.setText("咨询方式：${type}")
         book_time_tv?.setText("咨询时间：$time")
         book_content_et?.setText("")

    }


    val contentInfo: String
        get() = book_content_et?.text.toString()

    /**
     * Reads and writes the checkbox directly; nothing here checks its value before the confirm
     * button is passed on.
     */
    var agreeProtocol: Boolean
        get() = cbAgree!!.isChecked
        set(checked) { cbAgree!!.isChecked = checked }

    /**
     * 显示预约状态
     */
    fun showBookInfo(){
        book_info_ly?.visibility=View.VISIBLE
        book_success_ly?.visibility=View.GONE
        book_failed_ly?.visibility=View.GONE
        contentView.setOnClickListener{dismiss()}
    }

    /**
     * 显示成功状态
     */
    fun showSuccess(){
        book_info_ly?.visibility=View.GONE
        book_success_ly?.visibility=View.VISIBLE
        book_failed_ly?.visibility=View.GONE
        contentView.setOnClickListener{ }
    }

    /**
     * 显示失败状态
     * @param err_msg 错误信息
     */

    fun showFailed(err_msg: String?){
        book_info_ly?.visibility=View.GONE
        book_success_ly?.visibility=View.GONE
        book_failed_ly?.visibility=View.VISIBLE
        contentView.setOnClickListener{ }
        failed_hint_tv?.setText("预约失败，$err_msg，请重新预约")
    }
}
