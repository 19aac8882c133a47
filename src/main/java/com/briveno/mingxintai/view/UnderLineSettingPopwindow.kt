/*
 * Shows a popup form with two price fields and an address field plus a confirm button. Taps on the
 * backdrop go to the caller's cancel listener and the confirm button to its click listener. The
 * caller then reads the entered text through the vipPrice, normalPrice and address getters.
 * setPriceEnable hides or shows the second price row and relabels the first. The setters fill the
 * fields from integers or text.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.briveno.mingxintai.R

class UnderLineSettingPopwindow : PopupWindow {
    var mTitle: String? = null
    var mPriceEt: EditText? = null
    var mPriceNormalEt: EditText? = null
    var addressEt: EditText? = null
    var mPriceEnable = true

    constructor(context: Context, onClickListener: View.OnClickListener, onCancelListener: View.OnClickListener) : super() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.popwindow_underline_config, null)
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        // This second assignment overrides the first, leaving SOFT_INPUT_ADJUST_RESIZE so the
        // popup resizes when the keyboard appears.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        contentView = view
        mPriceEt = view.findViewById(R.id.price_et)
        mPriceNormalEt = view.findViewById(R.id.price_vip_et)
        addressEt = view.findViewById(R.id.address_context_et)
        // Taps on the backdrop go to onCancelListener.
        view.setOnClickListener(onCancelListener)
        // Clicks inside the content are swallowed so they don't reach the backdrop listener
        view.findViewById<View>(R.id.info_ly).setOnClickListener { }
        // Only the confirm button reaches onClickListener; the caller reads the getters from
        // there.
        view.findViewById<Button>(R.id.price_sure_btn).setOnClickListener(onClickListener)
    }
    fun setTitle(title: String) {
        mTitle = title
        contentView?.findViewById<TextView>(R.id.price_title)?.text = title
    }

    /**
     * false hides price_vip_et and its two labels with GONE, so the layout closes the gap, and
     * sets the single-price label; true restores all three and the member label.
     */
    fun setPriceEnable(flag: Boolean) {
        mPriceEnable = flag
        if (!mPriceEnable) {
            contentView?.findViewById<EditText>(R.id.price_vip_et)?.visibility = View.GONE
            contentView?.findViewById<TextView>(R.id.price_vip_tv)?.visibility = View.GONE
            contentView?.findViewById<TextView>(R.id.price_vip_yuan_tv)?.visibility = View.GONE
            contentView?.findViewById<TextView>(R.id.price_tv)?.text = "价格"
        } else {
            contentView?.findViewById<EditText>(R.id.price_vip_et)?.visibility = View.VISIBLE
            contentView?.findViewById<TextView>(R.id.price_vip_tv)?.visibility = View.VISIBLE
            contentView?.findViewById<TextView>(R.id.price_vip_yuan_tv)?.visibility = View.VISIBLE
            contentView?.findViewById<TextView>(R.id.price_tv)?.text = "价格(会员)"
        }
    }

    /**
     * Reads price_et; if that field is null, the safe call yields null and toString gives the text
     * "null".
     */
    val vipPrice: String
        get() = mPriceEt?.text.toString()

    /**
     * Reads price_vip_et, the row setPriceEnable(false) hides; a hidden field still keeps and
     * returns its text.
     */
    val normalPrice: String
        get() = mPriceNormalEt?.text.toString()

    val address: String
        get() = addressEt?.text.toString()

    /**
     * Writes the number as decimal text, so 25 shows as 25 in price_vip_et.
     */
    fun setNormalPrice(price: Int) {
        mPriceNormalEt?.setText(price.toString())
    }

    /**
     * Fills price_et, the field vipPrice reads back.
     */
    fun setVipPrice(price: Int) {
        mPriceEt?.setText(price.toString())
    }

    fun setAddress(address: String) {
        addressEt?.setText(address)
    }

}
