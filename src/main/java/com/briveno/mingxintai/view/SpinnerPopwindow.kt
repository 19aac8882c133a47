/*
 * Shows a list of strings in a popup, with an optional title, highlighting one selected row and
 * reporting row taps to a caller's listener. The four-argument constructor inflates the layout,
 * fills or hides the title, and puts the private adapter on a vertical RecyclerView. The adapter
 * gets the same list and listener references the popup holds. setSelectId moves the highlight and
 * redraws every row. setOnItemClickListener swaps the listener in both the popup and the adapter.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briveno.mingxintai.R

class SpinnerPopwindow : PopupWindow {

    var mRecyclerView: RecyclerView? = null
    var mListView: ListView? = null
    private var mAdapter: RecyAdapter? = null
    private var mTitle: String = ""
    private lateinit var mContext: Context
    private var mList: ArrayList<String>? = null
    private var mListener: OnItemClickListener? = null
    private var mTitleTv: TextView? = null

    /**
     * Gets the tapped row's view, its adapter position as id, and the string at that position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, id: Int, item: String)
    }

    /**
     * Keeps the inflated row and its child with id text; tv is null when the row layout has no
     * such child.
     */
    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item: View?
        var tv: TextView?

        init {
            this.item = itemView
            this.tv = itemView.findViewById(R.id.text)
        }
    }

    /**
     * Reads straight from the list passed to setList, so getItemCount requires setList to have run
     * before the RecyclerView asks for a count.
     */
    private class RecyAdapter : RecyclerView.Adapter<ViewHolder>() {

        private var mList: ArrayList<String>? = null
        private var mListener: OnItemClickListener? = null
        /**
         * Index of the highlighted row, starting at 0, so the first row is highlighted until
         * setSelected changes it; an index outside the list highlights nothing.
         */
        private var selectId: Int = 0

        fun setList(list: ArrayList<String>) {
            mList = list
        }

        fun setSelected(id: Int) {
            this.selectId = id
        }

        fun setOnClickListener(clickListener: OnItemClickListener) {
            mListener = clickListener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_string_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mList!!.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.tv?.let {
                it.text = mList!![position]
            }

            val item = holder.item!!
            // The click reports the position captured at this bind and needs a listener set
            // beforehand.
            item.setOnClickListener { mListener!!.onItemClick(holder.item!!, position, mList!![position]) }

            // Both branches set a colour because holders are reused: with selectId 2, row 2 turns
            // light blue and a recycled holder that was blue turns back to white.
            if (position == selectId) {
                item.setBackgroundColor(Color.parseColor("#D0E8FF"))
            } else {
                item.setBackgroundColor(Color.WHITE)
            }
        }
    }

    /**
     * Stores only the context, leaving contentView, list and adapter unset.
     */
    constructor(context: Context) : super() {
        mContext = context
    }

    constructor(context: Context, title: String, list: ArrayList<String>, clickListener: OnItemClickListener) : super() {
        mContext = context
        mList = list
        mListener = clickListener
        mTitle = title
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.popuwindow_spinner_layout, null)
        contentView = view
        mTitleTv = view.findViewById(R.id.title)
        // Clicks inside the content are swallowed; a click on the backdrop dismisses
        view.findViewById<View>(R.id.info_view).setOnClickListener { }
        view.setOnClickListener { dismiss() }

        // GONE removes the title from layout so it takes no space when the title is empty.
        if (mTitle.isEmpty()) {
            mTitleTv!!.visibility = View.GONE
        } else {
            mTitleTv!!.text = mTitle
        }

        mRecyclerView = view.findViewById(R.id.recycler)
        mRecyclerView!!.layoutManager = LinearLayoutManager(context)
        mAdapter = RecyAdapter()
        // The adapter shares this list rather than a copy, so later changes to it appear after a
        // notify call.
        mAdapter!!.setList(mList!!)

        mAdapter!!.setOnClickListener(mListener!!)
        mRecyclerView!!.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Needs the adapter from the four-argument constructor; notifyDataSetChanged rebinds all rows
     * so the old highlight is cleared too.
     */
    fun setSelectId(id: Int) {
        mAdapter!!.setSelected(id)
        mAdapter!!.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        // The adapter, once the four-argument constructor has built it, takes the new listener too.
        mListener = listener
        mAdapter?.setOnClickListener(listener)
    }

}
