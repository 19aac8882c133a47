/*
 * Supplies a grid of string options in which one position is drawn as selected. The selection is
 * only an index that getView compares with each position. setSelect just stores that index, so the
 * grid redraws only after the caller calls notifyDataSetChanged. An index of -1, or any index out
 * of range, leaves every item unselected.
 */
package com.briveno.mingxintai.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.briveno.mingxintai.R
import java.util.ArrayList

class RadioGridAdapter(context: Context, itemString: ArrayList<String>, select: Int) : BaseAdapter() {
    private var mContext: Context? = null
    private var mItemString: ArrayList<String>? = null
    private var mSelected = -1

    init {
        mContext = context
        mItemString = itemString
        mSelected = select;
    }

    fun setSelect(selected :Int){
        mSelected = selected
    }

    override fun getCount(): Int {
        // mItemString is set in init from a non-null parameter, so after construction the !!
        // cannot fail.
        return mItemString!!.size
    }

    override fun getItem(position: Int): Any {
        return mItemString!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // A fresh row is inflated on every call, so a row's look depends only on its position and
        // mSelected.
        val view = LayoutInflater.from(mContext!!).inflate(R.layout.item_radiogrid, null)
        val itemTV = view.findViewById<TextView>(R.id.item_tv)
        itemTV.text = mItemString!!.get(position)
        // The selected position gets white text on the blue background, and every other position
        // gets black text on gray.
        if (mSelected == position) {
            itemTV.setTextColor(Color.WHITE)
            itemTV.setBackgroundResource(R.drawable.recetangle_fill_blue_bg)
        } else {
            itemTV.setTextColor(Color.BLACK)
            itemTV.setBackgroundResource(R.drawable.recetangle_fill_gray_bg)
        }

        return view
    }
}
