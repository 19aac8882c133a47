/*
 * Shows string options as a three-column grid in a popup, with an optional title and one
 * highlighted cell. The four-argument constructor inflates a layout, fills or hides the title, and
 * attaches a BaseQuickAdapter subclass on a GridLayoutManager. It hands that subclass the
 * library's click listener and the list. setSelected(Int) stores the index both here and in the
 * adapter, then rebinds all cells. setSelected(String) only stores the text.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R

class SpinnerPopwindowGridRv : PopupWindow {

    var mRecyclerView: RecyclerView? = null
    var mListView: ListView? = null
    private var mAdapter: RecyAdapter? = null

    private var mTitle: String = ""
    private lateinit var mContext: Context
    private var mList: ArrayList<String>? = null
    private var mListener: OnItemClickListener? = null
    private var mTitleTv: TextView? = null
    private var selectID: Int = 0
    private var selectInfo: String = ""

    /**
     * Each cell inflates item_radiogrid by default; convert styles item_tv as the selected or
     * unselected cell.
     */
    class RecyAdapter(layoutResId: Int = R.layout.item_radiogrid) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        var selectID: Int = 0
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.item_tv, item)

            // No header is added here, so adapterPosition matches the list index: selectID 4
            // highlights the middle cell of the second row.
            if (helper.adapterPosition == selectID) {
                helper.setBackgroundResource(R.id.item_tv, R.drawable.recetangle_fill_blue_bg_50)
                // Each branch sets both background and text colour so a recycled cell drops the
                // other state's styling.
                helper.setTextColor(R.id.item_tv, Color.WHITE)
            } else {
                helper.setBackgroundResource(R.id.item_tv, R.drawable.recetangle_fill_gray_bg_50)
                helper.setTextColorRes(R.id.item_tv, R.color.colorBlackText)
            }

        }

    }

    constructor(context: Context) : super() {
        mContext = context
    }

    constructor(context: Context, title: String, list: ArrayList<String>, clickListener: OnItemClickListener) : super() {
        mContext = context
        mList = list
        mListener = clickListener
        mTitle = title
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.popuwindow_spinner_layout_titlelfet, null)
        contentView = view
        mTitleTv = view.findViewById(R.id.title)
        // Clicks inside the content are swallowed; a click on the backdrop dismisses
        view.findViewById<View>(R.id.info_view).setOnClickListener { }
        mRecyclerView = view.findViewById(R.id.recycler)

        if (mTitle.isEmpty()) {
            mTitleTv!!.visibility = View.GONE
        } else {
            mTitleTv!!.text = mTitle
        }

        // Three columns, so for example seven items fill rows of 3, 3 and 1.
        mRecyclerView!!.layoutManager = GridLayoutManager(context, 3)
        mAdapter = RecyAdapter()

        // Clicks go straight to the library adapter's listener; mListener is only stored in this
        // class.
        mAdapter!!.setOnItemClickListener(clickListener)
        view.setOnClickListener { dismiss() }
        mRecyclerView!!.adapter = mAdapter

        // Passes the list to the adapter as its data and refreshes the grid.
        mAdapter!!.setNewInstance(mList)
    }

    /**
     * Only the adapter's copy of the index affects drawing; the popup's field just mirrors it.
     */
    fun setSelected(id: Int) {
        selectID = id
        mAdapter!!.selectID = id
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Stores the text only: nothing is redrawn and no cell is highlighted by it.
     */
    fun setSelected(info: String) {
        selectInfo = info
    }

}
