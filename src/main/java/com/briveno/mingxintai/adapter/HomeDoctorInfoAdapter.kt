/*
 * Binds each DoctorInfoBean to one row of the home doctor list. BaseQuickAdapter calls convert for
 * every row it shows or recycles. convert loads the round avatar through Glide, fills the text
 * fields from the bean, shows or hides the title badge and rebuilds the tag layout. Every view in
 * the row is written on each bind, so nothing from a previous doctor stays on a recycled row.
 * LoadMoreModule gives the adapter the library's load-more paging.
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
import com.briveno.mingxintai.model.bean.DoctorInfoBean
import com.briveno.mingxintai.view.AutoWrapLayout

/**
 * 首页医生列表适配器
 */
class HomeDoctorInfoAdapter(resId: Int = R.layout.item_doctorinfo) :
        BaseQuickAdapter<DoctorInfoBean, BaseViewHolder>(resId, null), LoadMoreModule {


    /**
     * One circle-crop option set is reused for every row's avatar.
     */
    private var bitmapTransform = RequestOptions.bitmapTransform(CircleCrop())

    override fun convert(helper: BaseViewHolder, item: DoctorInfoBean) {
        // Glide is tied to the adapter's context, so the request follows that context's lifecycle.
        // The user_image placeholder shows while the avatar is loading.
        Glide.with(context)
            .load(item.image)
            .apply(bitmapTransform)
            .placeholder(R.mipmap.user_image)
            .into(helper.getView(R.id.ivUserImage))
        // For example, times 12 gives "12人已咨询".
        helper.setText(R.id.tvConsultTimes,"${item.times}人已咨询")
        //医生名称
        helper.setText(R.id.tvDoctorName, item.name)
        //从业时间
        helper.setText(R.id.tvConsultYears, "从业${item.work_age}年")

        // min_price is shown as given, with no scaling: 50 gives "￥50起".
        helper.setText(R.id.tvPrice, "￥${item.min_price}起")

        // 医生级别
        helper.setText(R.id.tcDoctorLevel, item.title)
        // Visibility is set in both branches so a recycled row is reset; setVisible false keeps
        // the badge's space.
        if (item.title.isNullOrEmpty()) {
            helper.setVisible(R.id.tcDoctorLevel, false)
        } else {
            helper.setVisible(R.id.tcDoctorLevel, true)
            helper.setBackgroundResource(
                R.id.tcDoctorLevel,
                R.drawable.recetangle_fill_yellow_bg_10)
        }

        //描述
        helper.setText(R.id.tvConsultInfo, item.direction)


        helper.setText(R.id.tvLocation, item.address)


        //标签
        val tagsLayout = helper.getView<AutoWrapLayout>(R.id.way_autoWrap_ly)
        // Rebuilt on every bind so recycled rows never keep another doctor's tags.
        tagsLayout.setAdapter(object : AutoWrapLayout.WrapAdapter {
            override fun getItemCount(): Int {
                // The count is read from the bound item whenever the layout asks for it, so a
                // doctor with an empty tag list adds no labels.
                return item.tags.size
            }

            override fun onCreateTextView(pos: Int): TextView {
                // The view is inflated with a null parent, so AutoWrapLayout is the one that
                // attaches it. Each label's position is kept as its tag.
                val textView = LayoutInflater.from(context).inflate(R.layout.item_home_wrap_tv, null) as TextView
                textView.text = item.tags[pos]
                textView.tag = pos
                return textView
            }


        })


    }

}
