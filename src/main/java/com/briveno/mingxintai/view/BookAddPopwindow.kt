/*
 * Shows the form for adding a consultation and hands every action to the caller through the shared
 * click listener: the confirm button, the image tap and the protocol link. The caller calls
 * setBookInfo each time to fill in the counselor and time and to reset the form, and may call
 * setBookWayShow to show only the offered ways. Tapping a way button sets mMode through
 * consultWay. After confirm, the caller reads mode, imgPath, contentInfo, isNew and agreeProtocol.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.briveno.mingxintai.R

import java.util.ArrayList

/**
 *
 * 添加咨询弹出窗
 */
class BookAddPopwindow(context: Context, clickListener: View.OnClickListener, fragment: Fragment) : PopupWindow() {
    /**
     * Assigned once in init and used only by setImg as the Glide context.
     */
    private val mContext: Context?

    private var book_info_ly: View? = null
    private var book_success_ly: View? = null
    private var book_failed_ly: View? = null

    private var doctor_name_tv: TextView? = null

    private var book_time_tv: TextView? = null
    private var book_content_et: EditText? = null
    var cbAgree: CheckBox? = null

    private var radioGroup: RadioGroup? = null
    private var oldRadio: RadioButton? = null
    private var newRadio: RadioButton? = null
    private var videoTv: TextView? = null
    private var audioTv: TextView? = null
    private var image: ImageView? = null
    private var imagePath: String? = null
    // 1音频 2视频
    private var mMode = 2

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_book_add, null)


        contentView = view
        mContext = context

        // The second assignment replaces the first, so the window ends up with
        // SOFT_INPUT_ADJUST_RESIZE, which lets the layout shrink while the keyboard is open.
        softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        // A click on the root view closes the window. The empty listener on book_info_ly consumes
        // clicks inside the form so they never reach the root.
        view.setOnClickListener { dismiss() }


        book_info_ly = view.findViewById(R.id.book_info_ly)
        // 拦截点击，避免点到内容区域时关闭弹窗
        book_info_ly?.setOnClickListener { }


        doctor_name_tv = view.findViewById(R.id.add_info_doctor_name_tv)
        book_time_tv = view.findViewById(R.id.add_info_book_time_tv)
        book_content_et = view.findViewById(R.id.book_info_book_context_et)
        // The same listener also gets the image tap and the protocol link tap, so the caller has
        // to tell them apart by view id.
        view.findViewById<Button>(R.id.add_sure_btn).setOnClickListener(clickListener)

        radioGroup = view.findViewById(R.id.is_new_radiogroup)
        oldRadio = view.findViewById(R.id.radio_1)
        newRadio = view.findViewById(R.id.radio_2)



        videoTv = view.findViewById(R.id.video_tv)
        audioTv = view.findViewById(R.id.audio_tv)


        // These labels must match the literals in consultWay and setBookWayShow exactly, or the
        // buttons are not recognized.
        videoTv?.setOnClickListener {
            consultWay("视频咨询")
        }
        audioTv?.setOnClickListener {
            consultWay("音频咨询")
        }

        image = view.findViewById(R.id.add_image_img)
        image?.setOnClickListener(clickListener)

        cbAgree = view.findViewById(R.id.cbAgree)
        view.findViewById<TextView>(R.id.tvUserProtocol_book_add).setOnClickListener(clickListener)
    }

    /**
     * Only an exact match on the video label selects video (mMode 2); any other string, including
     * an unknown one, falls to the audio branch (mMode 1). The chosen button gets the blue
     * background drawable, and the other button loses its background and turns gray.
     */
    private fun consultWay(type: String) {
        if (type == "视频咨询") {
            videoTv?.setTextColor(Color.parseColor("#359EFF"))
            videoTv?.setBackgroundResource(R.drawable.recetangle_bg_blue_5)
            audioTv?.setTextColor(Color.parseColor("#999999"))
            audioTv?.background = null
            mMode = 2
        } else {
            audioTv?.setTextColor(Color.parseColor("#359EFF"))
            audioTv?.setBackgroundResource(R.drawable.recetangle_bg_blue_5)
            videoTv?.setTextColor(Color.parseColor("#999999"))
            videoTv?.background = null
            mMode = 1
        }
    }

    /**
     * Holds 1 or 2, and is 2 until a way has been chosen.
     */
    val mode: Int
        get() = mMode

    /**
     * 设置预约信息状态
     */
    fun setBookInfo(name: String, type: String, time: String) {
        doctor_name_tv?.setText("咨询师名称：$name")
        book_time_tv?.setText("咨询时间：$time")
        imagePath = ""
        image!!.setImageDrawable(null)
        book_content_et?.setText("")
        consultWay(type)
    }


    var agreeProtocol: Boolean
        get() = cbAgree!!.isChecked
        set(checked) { cbAgree!!.isChecked = checked }

    /**
     * Hides both buttons, then shows each one whose label appears in ways. An empty list leaves
     * both hidden, and repeated labels have no further effect. The current mMode is not changed.
     */
    fun setBookWayShow(ways: ArrayList<String>) {
        videoTv?.visibility = View.GONE
        audioTv?.visibility = View.GONE
        ways.forEach {
            if (it.equals("视频咨询")) {
                videoTv?.visibility = View.VISIBLE
            }
            if (it.equals("音频咨询")) {
                audioTv?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Null before the first setBookInfo, an empty string after it, and the last value passed to
     * setImg after that.
     */
    val imgPath: String?
        get() = imagePath

    fun setImg(img: String) {
        // Glide loads into the preview in the background with a placeholder, while imagePath is
        // updated right away, before the load finishes.
        Glide.with(mContext!!).load(img).placeholder(R.mipmap.user_image).into(image!!)
        imagePath = img
    }


    /**
     * Returns the text exactly as typed, without trimming, so it can be empty.
     */
    val contentInfo: String
        get() = book_content_et?.text.toString()

    /**
     * True only when radio_2 is checked; if no button in the group is checked, the result is
     * false.
     */
    val isNew: Boolean
        get() = newRadio!!.isChecked


}
