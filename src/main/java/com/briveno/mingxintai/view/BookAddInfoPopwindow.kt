/*
 * Shows the details of one booking request in a popup and lets the caller accept or refuse it.
 * setBookInfo copies an AddNoApplyInfo into the text views and thumbnail and keeps it as
 * bookAddInfo. It also uses the bean's status to decide whether the two buttons and the reason
 * text appear. Both buttons go to the caller's single click listener, which can tell them apart by
 * view id and read bookAddInfo. Tapping the thumbnail opens the full picture in a PhotoView, and
 * tapping that view hides it again.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.luck.picture.lib.photoview.PhotoView
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.AddNoApplyInfo
import com.briveno.mingxintai.util.DateUtils

class BookAddInfoPopwindow(context: Context, clickListener: View.OnClickListener, fragment: Fragment) : PopupWindow() {
    private var book_info_ly: View? = null
    private var book_success_ly: View? = null
    private var book_failed_ly: View? = null
    private var mContext: Context? = null
    private var doctor_name_tv: TextView? = null
    private var book_type_tv: TextView? = null
    private var book_time_tv: TextView? = null
    private var book_content_tv: TextView? = null
    private var book_isnew_tv: TextView? = null
    private var sure_btn: Button? = null
    private var cancel_btn: Button? = null
    private var image: ImageView? = null
    private var book_status_tv: TextView? = null
    private var book_status_title: TextView? = null
    private var imagePath: String? = null
    private var photoView: PhotoView? = null
    private var infoBean: AddNoApplyInfo? = null
    /**
     * The accept and refuse buttons are always shown or hidden together; GONE also removes their
     * space from the layout.
     */
    private fun setShowBtn(show: Boolean) {
        if (show) {
            sure_btn?.visibility = View.VISIBLE
            cancel_btn?.visibility = View.VISIBLE
        } else {
            sure_btn?.visibility = View.GONE
            cancel_btn?.visibility = View.GONE
        }
    }

    /**
     * Null until setBookInfo runs; the button listener can read the displayed booking from here.
     */
    val bookAddInfo: AddNoApplyInfo?
        get() = infoBean

    fun setBookInfo(bean: AddNoApplyInfo) {
        doctor_name_tv?.text = "咨询师名称：" + bean.visitor_name
        // Codes 1 to 5 each map to their own label; any other value, including 0, falls to the
        // else label.
        val type = bean.model
        var typeStr: String
        when (type) {
            1 -> typeStr = "咨询方式：音频咨询"
            2 -> typeStr = "咨询方式：视频咨询"
            3 -> typeStr = "咨询方式：线下咨询"
            4 -> typeStr = "咨询方式：临时音频咨询"
            5 -> typeStr = "咨询方式：临时视频咨询"
            else -> typeStr = "咨询方式：电话咨询"
        }
        book_type_tv?.text = typeStr
        book_time_tv?.text = "咨询时间：" + DateUtils.getDateByDateStr(bean.date, "yyyy-MM-dd", "yyyy年MM月dd日")
        book_content_tv?.text = bean.description
        // Loads the picture as a thumbnail; it relies on mContext and image, which init sets
        // before setBookInfo can be called.
        Glide.with(mContext!!).load(bean.picture).into(image!!)
        if (bean.is_new) {
            book_isnew_tv?.text = "我是咨询师的：新来访者"
        } else {
            book_isnew_tv?.text = "我是咨询师的：老来访者"
        }
        // Stored after the views are filled; the thumbnail click uses it to load the full picture.
        infoBean = bean
        // Buttons appear only while status is 0, so a booking in any other status cannot be
        // answered from this popup.
        if (bean.status == 0) {
            setShowBtn(true)
        } else {
            setShowBtn(false)
        }
        // Status 2 shows the bean's reason in red under its title; 0, 1 and 4 hide both views; any
        // other status leaves them as an earlier call set them.
        when (bean.status) {
            0 -> {
                book_status_tv?.visibility = View.GONE
                book_status_title?.visibility = View.GONE
            }
            1 -> {
                book_status_tv?.visibility = View.GONE
                book_status_title?.visibility = View.GONE
            }
            2 -> {
                book_status_title?.visibility = View.VISIBLE
                book_status_tv?.visibility = View.VISIBLE
                book_status_tv?.setTextColor(Color.parseColor("#E73737"))
                book_status_tv?.setText(bean.reason)
            }
            4 -> {
                book_status_tv?.visibility = View.GONE
                book_status_title?.visibility = View.GONE
            }
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_book_add_info, null)
        contentView = view
        mContext = context
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        view.setOnClickListener { dismiss() }
        book_info_ly = view.findViewById(R.id.info_ly)
        // Swallows clicks on the content area so only taps outside it dismiss the window
        book_info_ly?.setOnClickListener(View.OnClickListener { })
        doctor_name_tv = view.findViewById(R.id.add_info_doctor_name_tv)
        book_type_tv = view.findViewById(R.id.add_info_book_type_tv)
        book_time_tv = view.findViewById(R.id.add_info_book_time_tv)
        book_content_tv = view.findViewById(R.id.book_info_book_context_tv)
        book_isnew_tv = view.findViewById(R.id.add_doctor_is_new_hint)
        // Both buttons share one listener, so the caller tells add_sure_btn from add_refuse_btn by
        // id.
        val sureBtn = view.findViewById<Button>(R.id.add_sure_btn)
        sureBtn.setOnClickListener(clickListener)
        val cancelBtn = view.findViewById<Button>(R.id.add_refuse_btn)
        cancelBtn.setOnClickListener(clickListener)
        // The same two views are looked up again and kept so setShowBtn can change their
        // visibility.
        sure_btn = view.findViewById(R.id.add_sure_btn)
        cancel_btn = view.findViewById(R.id.add_refuse_btn)
        image = view.findViewById(R.id.add_image_img)
        book_status_tv = view.findViewById(R.id.status_hint_tv)
        book_status_title = view.findViewById(R.id.status_title)
        photoView = view.findViewById(R.id.photoView)
        // Tapping the enlarged picture hides it and returns to the details.
        photoView?.setOnClickListener(View.OnClickListener { photoView?.visibility = View.GONE })
        image?.setOnClickListener(View.OnClickListener {
            // Does nothing before setBookInfo has run or when the bean has no picture.
            if (infoBean == null || TextUtils.isEmpty(infoBean!!.picture)) {
                return@OnClickListener
            }
            photoView?.visibility = View.VISIBLE
            Glide.with(mContext!!).load(infoBean?.picture).into(photoView!!)
        })
    }
}
