/*
 * Binds followers (FollowerBean) into rows with a circular avatar, a name and the follow time.
 * LoadMoreModule enables paging, and no child click views are registered.
 */
package com.briveno.mingxintai.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.FollowerBean

class DoctorFollowListAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_doctor_follow) :
    BaseQuickAdapter<FollowerBean, BaseViewHolder>(layoutResId, null),LoadMoreModule{

    private var bitmapTransform =   RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: FollowerBean) {

        Glide.with(context).load(item.image).apply(bitmapTransform).into(helper.getView<ImageView>(R.id.doctor_icon_img))

        // This is the reverse of DoctorEvaluateAdapter: the real name wins, and nick is used only
        // when name is null or empty.
        if (item.name.isNullOrEmpty()){
            helper.setText(R.id.doctor_name_tv,item.nick)
        }else{
            helper.setText(R.id.doctor_name_tv,item.name)
        }
        helper.setText(R.id.follow_time_tv,item.time)
    }
}
