/*
 * Shows a price entry popup from popwindow_price with two price fields and a confirm button. Both
 * confirm taps and background taps go to the caller's listeners. setTitle and setPriceEnable
 * change the inflated views directly, so they work whether the popup is showing or not. The caller
 * reads the typed values as strings through getVipPrice and getNormalPrice, and can prefill them
 * with setVipPrice and setNormalPrice.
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

class PricePopwindow(context: Context, onClickListener: View.OnClickListener, onCancelListener: View.OnClickListener) :
    PopupWindow() {

    var mTitle: String? = null
    var mPriceEt:EditText? = null
    var mPriceNormalEt:EditText? = null
    var mPriceEnable: Boolean = true


    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_price, null)
        softInputMode = PopupWindow.INPUT_METHOD_NEEDED
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        contentView = view
        mPriceEt = view.findViewById(R.id.price_et)
        mPriceNormalEt = view.findViewById(R.id.price_vip_et)
        // onCancelListener gets taps on the root outside info_ly, so the caller decides whether they
        // dismiss.
        view.setOnClickListener (onCancelListener)
        // swallow clicks on the panel so they don't reach the background listener
        view.findViewById<View>(R.id.info_ly).setOnClickListener { }
        view.findViewById<Button>(R.id.price_sure_btn).setOnClickListener(onClickListener)
    }

    fun setTitle(title: String) {
        this.mTitle = title
        contentView?.findViewById<TextView>(R.id.price_title)?.text = title
    }

    /**
     * When flag is false, the price_vip_et field is hidden along with its two labels, and price_tv
     * gets the shorter of its two texts. That is the field getNormalPrice and setNormalPrice use.
     * When flag is true, all three views show again.
     */
    fun setPriceEnable(flag: Boolean) {
        this.mPriceEnable = flag
        var visible = if (mPriceEnable) View.VISIBLE else View.GONE
        contentView?.findViewById<EditText>(R.id.price_vip_et)?.visibility = visible
        contentView?.findViewById<TextView>(R.id.price_vip_tv)?.visibility = visible
        contentView?.findViewById<TextView>(R.id.price_vip_yuan_tv)?.visibility = visible
        if (flag) {
            contentView?.findViewById<TextView>(R.id.price_tv)?.text = "价格(会员)"
        } else {
            contentView?.findViewById<TextView>(R.id.price_tv)?.text = "价格"
        }
    }

    /**
     * Reads price_et, the field that stays visible whatever setPriceEnable was given.
     */
    fun getVipPrice(): String {
        return mPriceEt?.text.toString()
    }
    fun getNormalPrice(): String {
        return mPriceNormalEt?.text.toString()
    }

    fun setNormalPrice(price: Int){
        mPriceNormalEt?.setText(price.toString())
    }

    fun setVipPrice(price: Int){
        mPriceEt?.setText(price.toString())
    }

}
