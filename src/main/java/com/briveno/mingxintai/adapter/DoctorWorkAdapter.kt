/*
 * Fills each item_doctor_work row with a label and a background image.
 */
package com.briveno.mingxintai.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.ui.bean.DoctorWorkItemInfo

class DoctorWorkAdapter(resId: Int = R.layout.item_doctor_work) :
        BaseQuickAdapter<DoctorWorkItemInfo, BaseViewHolder>(resId, null) {


    override fun convert(helper: BaseViewHolder, item: DoctorWorkItemInfo) {
        helper.setText(R.id.text,item.text)
        // item.img goes to setBackgroundResource, so it must be a drawable resource id, not an
        // image URL.
        helper.setBackgroundResource(R.id.img,item.img)
    }
}
