/*
 * Collects a refusal reason in a popup. The caller attaches an AddNoApplyInfo with setBeanData so
 * that the handler of the shared confirm button can get it back with getBeanData, together with
 * the typed text from getContent.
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
import com.briveno.mingxintai.model.bean.AddNoApplyInfo

/**
 *
 * 拒绝理由
 */
class BookAddRefusePopWindow(context: Context, clickListener: View.OnClickListener) : PopupWindow() {
    var contentEt: EditText?=null
    var mBean:AddNoApplyInfo ?=null

    init {

        setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_bookadd_refuse, null)
        contentView = view


        // 拦截点击，避免点到内容区域时关闭弹窗
        view.findViewById<View>(R.id.info_ly).setOnClickListener { }

        // Any click that reaches the root closes the window. Clicks inside info_ly are consumed by
        // its empty listener above.
        view.setOnClickListener { dismiss() }


        contentEt = view.findViewById(R.id.refuse_reason_et)
        view.findViewById<Button>(R.id.sure_btn).setOnClickListener(clickListener)


    }

    fun setBeanData(bean: AddNoApplyInfo){
        this.mBean=bean
    }

    /**
     * Null until setBeanData has been called. clearContent does not reset it.
     */
    fun getBeanData(): AddNoApplyInfo?{
        return mBean
    }



    fun getContent(): String {
        return contentEt?.text.toString()

    }

    /**
     * Clears only the text field; the attached bean stays in place.
     */
    fun clearContent() {
        contentEt?.setText("")
    }
}
