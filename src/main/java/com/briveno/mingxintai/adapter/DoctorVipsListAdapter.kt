/*
 * Binds each VisitorBean to an item_doctor_vips row: a circular avatar loaded by Glide, the
 * visitor's name and a gender label.
 */
package com.briveno.mingxintai.adapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.VisitorBean

class DoctorVipsListAdapter(resId: Int = R.layout.item_doctor_vips) :
    BaseQuickAdapter<VisitorBean, BaseViewHolder>(resId, null) {

    /**
     * Built once per adapter and reused on every bind, so each avatar load gets the same circle
     * crop.
     */
    private var bitmapTransform = RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: VisitorBean) {
        Glide.with(context)
            .load(item.image)
            .apply(bitmapTransform)
            .into(helper.getView(R.id.user_icon_img))
        helper.setText(R.id.user_name_tv,item.name)
        // A gender of 2 shows 女; every other value, including 0 or unknown codes, shows 男.
        if (item.gender==2){
            helper.setText(R.id.user_gender_tv,"女")
        }else{
            helper.setText(R.id.user_gender_tv,"男")
        }

    }
}
