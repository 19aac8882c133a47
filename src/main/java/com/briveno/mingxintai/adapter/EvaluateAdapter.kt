/*
 * Renders review rows from CommentBean: circular avatar, display name, star rating, text, like
 * icon and count, and time. LoadMoreModule lets the owning screen attach paged loading of further
 * comments.
 */
package com.briveno.mingxintai.adapter

import androidx.appcompat.widget.AppCompatRatingBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.CommentBean

class EvaluateAdapter(resId: Int = R.layout.item_evaluate) :
        BaseQuickAdapter<CommentBean, BaseViewHolder>(resId, null),LoadMoreModule {

    /**
     * Shared circle-crop options, reused by every avatar load.
     */
    private var bitmapTransform = RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        Glide.with(context)
            .load(item.visitor_image)
            .apply(bitmapTransform)
            .into(helper.getView(R.id.ivUserImage))

        // The nickname is shown when present; a null or empty nickname falls back to visitor_name.
        if (item.visitor_nick.isNullOrEmpty()){
            helper.setText(R.id.tvUserName,item.visitor_name)
        }else{
            helper.setText(R.id.tvUserName,item.visitor_nick)
        }
        val ratingBar=helper.getView<AppCompatRatingBar>(R.id.ratingBar)
        // star is converted to Float for the rating bar, so a star of 4 becomes 4.0f.
        ratingBar.rating=item.star.toFloat()
        helper.setText(R.id.content,item.content)
        // Both branches set the icon, so a recycled row never keeps the previous item's like
        // state.
        if (item.like){
            helper.setBackgroundResource(R.id.good_img,R.mipmap.like_icon_enable)
        }else{
            helper.setBackgroundResource(R.id.good_img,R.mipmap.like_icon)
        }
        helper.setText(R.id.like_num_tv,"${item.like_num}")
        helper.setText(R.id.create_time_tv,item.time)
    }
}
