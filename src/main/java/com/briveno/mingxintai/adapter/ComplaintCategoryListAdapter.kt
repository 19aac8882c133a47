/*
 * Shows complaint category strings as rows with a label and a checkbox that is checked when the
 * row text equals selected; taps on the checkbox reach the owner's child click listener.
 */
package com.briveno.mingxintai.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R

class ComplaintCategoryListAdapter @JvmOverloads constructor(layoutResId :Int = R.layout.item_complaint_category):BaseQuickAdapter<String, BaseViewHolder>(layoutResId,null){

    /**
     * 选中投诉类型
     */
    var selected =""

    init {
        addChildClickViewIds(R.id.checkbox)
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.category_tv,item)
        helper.getView<CheckBox>(R.id.checkbox).isChecked = selected.equals(item)
    }

    /**
     * Only stores the category. Checkboxes change when rows are next bound, so the caller must
     * trigger a refresh.
     */
    fun select(category: String){
        this.selected= category

    }
}
