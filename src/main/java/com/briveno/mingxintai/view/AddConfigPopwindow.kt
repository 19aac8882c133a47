/*
 * Popup that lists AddNumberCard items, each with a switch, and lets the caller read back every
 * card's id and on/off status. setList hands one list to both the popup and AddConfigAdapter.
 * Flipping a switch writes 1 or 0 into that list's item, and getConfigList copies ids and statuses
 * out of it. The confirm button runs the listener passed to the constructor, which is where the
 * caller can call getConfigList.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.briveno.mingxintai.R
import com.briveno.mingxintai.adapter.AddConfigAdapter
import com.briveno.mingxintai.model.bean.AddNumberCard
import com.briveno.mingxintai.model.bean.CardAddNumberStatus

class AddConfigPopwindow(context: Context, onClickListener: View.OnClickListener) : PopupWindow() {
    var mArrayList = ArrayList<AddNumberCard>()
    var mTitle: String? = null
    var mAdapter: AddConfigAdapter? = null;

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popwindow_add_config, null)
        contentView = view
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_config_RV)
        mAdapter = AddConfigAdapter().apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    if (view.id == R.id.status_sw) {
                        val swStatus = view as Switch
                        swStatus.isChecked
                        // position indexes mArrayList directly, which holds only while the adapter
                        // shows the same list given to setList. Checked maps to 1 and unchecked to
                        // 0.
                        mArrayList[position].status = if (swStatus.isChecked) 1 else 0
                    }
                }
            })
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        val decoration = SpaceItemDecoration(Rect(0, 0, 0, 2))
        recyclerView.addItemDecoration(decoration)
        recyclerView.adapter = mAdapter
        //点击空白区域关闭弹窗
        view.setOnClickListener {
            dismiss()
        }
        //拦截info_ly点击事件，防止外面点击事件无效
        val infoLayout = view.findViewById<View>(R.id.info_ly)
        // The empty listener consumes taps inside info_ly so they don't reach the root view and
        // dismiss the popup.
        infoLayout.setOnClickListener { }
        val sureBtn = view.findViewById<Button>(R.id.price_sure_btn)
        sureBtn.setOnClickListener(onClickListener)
    }

    fun setTitle(title: String) {
        mTitle = title
        val titleTv = contentView?.findViewById<TextView>(R.id.title_tv)
        titleTv?.text = title
    }

    fun setList(list: ArrayList<AddNumberCard>) {
        mArrayList = list
        // Passing mArrayList itself, not a copy, is what makes switch toggles land in the list
        // that getConfigList reads.
        mAdapter?.setNewInstance(mArrayList)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns an empty list if setList was never called.
     */
    fun getConfigList(): ArrayList<CardAddNumberStatus> {
        val list = ArrayList<CardAddNumberStatus>()
        for (card in mArrayList) {
            list.add(CardAddNumberStatus(card.id, card.status))
        }
        return list
    }

}
