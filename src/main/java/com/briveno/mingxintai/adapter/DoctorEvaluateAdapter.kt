/*
 * Binds user comments (CommentBean) into rows with a circular avatar, display name, star rating,
 * text, like icon and count, and time. LoadMoreModule enables paging. No child click views are
 * registered.
 */
package com.briveno.mingxintai.adapter

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatRatingBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.CommentBean

class DoctorEvaluateAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_doctor_evaluate) :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(layoutResId, null),LoadMoreModule{

    private var bitmapTransform =   RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        Glide.with(context).load(item.visitor_image).apply(bitmapTransform).into(helper.getView<ImageView>(R.id.ivUserImage))
        // The nickname wins when present. A null or empty nick falls back to visitor_name.
        if (item.visitor_nick.isNullOrEmpty()){
            helper.setText(R.id.tvUserName,item.visitor_name)
        }else{
            helper.setText(R.id.tvUserName,item.visitor_nick)
        }

        // star is converted to Float because the rating bar's rating property takes a Float.
        helper.getView<AppCompatRatingBar>(R.id.ratingBar).rating = item.star.toFloat()
        helper.setText(R.id.content,item.content)

        // The like state only picks which drawable goes into the background.
        if (item.like){
            helper.setBackgroundResource(R.id.good_img,R.mipmap.like_icon_enable)
        }else{
            helper.setBackgroundResource(R.id.good_img,R.mipmap.like_icon)
        }

        // toString() keeps the call on the text overload. BaseViewHolder also has a setText that
        // takes a string resource id.
        helper.setText(R.id.like_num_tv,item.like_num.toString())
        helper.setText(R.id.create_time_tv,item.time)

    }
}
