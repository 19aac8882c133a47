/*
 * Shows a confirm dialog from my_dialog_layout with a title, a message and up to two buttons.
 * Labels and listeners set before the dialog is first shown are kept in fields and applied in
 * onCreate. setTitle and setMessage also write straight to the views once those exist. A button
 * tap only calls the stored listener, so closing the dialog is left to that listener.
 */
package com.briveno.mingxintai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.briveno.mingxintai.R

class MyDialog(context: Context) : Dialog(context, 0) {
    private var enableStr: String? = null
    private var cancelStr: String? = null
    private var titleStr: String? = null
    private var messageStr: String? = null
    private var enableListener: OnEnableButtonClick? = null
    private var cancelListener: OnCancelButtonClick? = null
    private var enableBtn: Button? = null
    private var cancelBtn: Button? = null
    private var titleTv: TextView? = null
    private var messageTv: TextView? = null

    /**
     * An empty name keeps the earlier label or the layout's own text. The listener is read at
     * click time, so replacing it later still takes effect.
     */
    fun setOnEnableButtonClick(name: String, listener: OnEnableButtonClick) {
        if (!name.isEmpty()) {
            enableStr = name
        }
        enableListener = listener
    }

    /**
     * A non-empty name set before the dialog is first shown is what makes the cancel button
     * visible in onCreate.
     */
    fun setOnCancelButtonClick(name: String, listener: OnCancelButtonClick) {
        if (!name.isEmpty()) {
            cancelStr = name
        }
        cancelListener = listener
    }

    interface OnEnableButtonClick {
        fun onClick()
    }

    interface OnCancelButtonClick {
        fun onClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_dialog_layout)
        enableBtn = findViewById(R.id.sure_btn)
        cancelBtn = findViewById(R.id.cancle_btn)
        titleTv = findViewById(R.id.dialog_title)
        messageTv = findViewById(R.id.dialog_hint)
        enableBtn?.setOnClickListener{enableListener?.onClick()}
        cancelBtn?.setOnClickListener{cancelListener?.onClick()}
        if (titleStr != null && !titleStr!!.isEmpty()) {
            titleTv?.setText(titleStr)
        }
        if (messageStr != null && !messageStr!!.isEmpty()) {
            messageTv?.setText(messageStr)
        }
        if (enableStr != null && !enableStr!!.isEmpty()) {
            enableBtn?.text = enableStr
        }
        // the cancel button is only shown when a label was given for it
        if (cancelStr == null || cancelStr!!.isEmpty()) {
            cancelBtn?.visibility = View.GONE
        } else {
            cancelBtn?.text = cancelStr
            cancelBtn?.visibility = View.VISIBLE
        }
    }

    /**
     * Before onCreate titleTv is null, so only the field is stored for onCreate to apply. An empty
     * title is stored but never shown, which leaves the layout's own text.
     */
    fun setTitle(title: String) {
        titleStr = title
        if (!title.isEmpty()) {
            titleTv?.setText(titleStr)
        }
    }

    fun setMessage(msg: String) {
        messageStr = msg
        if (!msg.isEmpty()) {
            messageTv?.setText(messageStr)
        }
    }
}
