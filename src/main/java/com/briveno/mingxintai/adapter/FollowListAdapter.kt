/*
 * Shows followed doctors as rows with a circular photo, name, years of practice, address, title
 * and a wrapping group of tag labels. Clicks on the go-to-doctor button and the delete icon are
 * registered as child clicks, so the screen's child-click listener receives them with the row
 * position. LoadMoreModule supports paging.
 */
package com.briveno.mingxintai.adapter

import android.view.LayoutInflater
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.FollowDoctorInfoBean
import com.briveno.mingxintai.view.AutoWrapLayout

class FollowListAdapter(resId: Int = R.layout.item_follow) :
        BaseQuickAdapter<FollowDoctorInfoBean, BaseViewHolder>(resId, null), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.go_doctor_btn,R.id.delete_img)
    }

    private var bitmapTransform = RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: FollowDoctorInfoBean) {
        //医生头像
        Glide.with(context)
            .load(item.image)
            .apply(bitmapTransform)
            .into(helper.getView(R.id.doctor_icon_img))

        //医生名称
        helper.setText(R.id.doctor_name_tv,item.name)
        //从业时间
        helper.setText(R.id.doctor_info_tv,"从业${item.work_age}年")
        //医院地址
        helper.setText(R.id.doctor_loc_tv,item.address)
        //医生头衔
        helper.setText(R.id.doctor_work_title,item.title)

        //标签
        val tagsLayout = helper.getView<AutoWrapLayout>(R.id.tags_autoWrap_ly)
        // A new WrapAdapter is set on every bind and reads this item's tags directly, so the label
        // count and texts match the row being shown.
        tagsLayout.setAdapter(object : AutoWrapLayout.WrapAdapter {
            override fun getItemCount(): Int {
                return item.tags.size
            }

            override fun onCreateTextView(pos: Int): TextView {
                // Inflated with a null parent, so layout params from the XML root are not applied
                // at inflate time.
                val textView = LayoutInflater.from(context).inflate(R.layout.item_home_wrap_tv, null) as TextView
                textView.text = item.tags[pos]
                // Each label's view tag holds its index in item.tags.
                textView.tag = pos
                return textView
            }


        })

    }
}
