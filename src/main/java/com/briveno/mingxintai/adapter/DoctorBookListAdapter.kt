/*
 * Binds scheduled consultations (DoctorBookInfoBean) into rows showing visitor name, gender,
 * circular avatar, a status label, a start–end time range and the consultation mode with its icon.
 * Taps on the mode icon and on the avatar go to the owner's child click listener.
 */
package com.briveno.mingxintai.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.DoctorBookInfoBean
import com.briveno.mingxintai.util.DateUtils

class DoctorBookListAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_doctor_book) :
    BaseQuickAdapter<DoctorBookInfoBean, BaseViewHolder>(layoutResId, null) {

    private var bitmapTransform =   RequestOptions.bitmapTransform(CircleCrop())

    init {
        addChildClickViewIds(R.id.book_way_img,R.id.userImage)
    }

    override fun convert(helper: BaseViewHolder, item: DoctorBookInfoBean) {
        helper.setText(R.id.user_name_tv,item.visitor_name)
        // Gender 2 shows 女. Every other value shows 男.
        if (item.visitor_gender==2){
            helper.setText(R.id.user_gender_tv,"女")
        }else{
            helper.setText(R.id.user_gender_tv,"男")
        }
        Glide.with(context).load(item.visitor_header).apply(bitmapTransform).into(helper.getView<ImageView>(R.id.userImage))

        // These status codes do not match DoctorBookAddListAdapter. Here 1 means cancelled and 2
        // means in progress.
        when(item.status){
            0->{
                helper.setText(R.id.book_status_tv,"未开始")
            }
            1->{
                helper.setText(R.id.book_status_tv,"已取消")
            }
            2->{
                helper.setText(R.id.book_status_tv,"进行中")
            }
            3->{
                helper.setText(R.id.book_status_tv,"已结束")
            }
        }

        // start and end are in seconds. They are converted with toLong and multiplied by 1000
        // because DateUtils takes milliseconds. For example, 1800 becomes 1,800,000 ms. Each value
        // is formatted as HH:mm, and the two are joined with a dash.
        helper.setText(R.id.book_time_tv,DateUtils.getDateStr(item.start.toLong() *1000,"HH:mm")+"-"+
            DateUtils.getDateStr(item.end.toLong() * 1000,"HH:mm"))
        //类型 1：语音 2：视频 3：线下
        when(item.model){
            1->{
                helper.setText(R.id.counsult_way_tv,"音频咨询")
                // The icon is set as the view's background. It is made visible again here because
                // an offline row hides it, and holders are reused.
                helper.setBackgroundResource(R.id.book_way_img,R.mipmap.icon_phone)
                helper.setVisible(R.id.book_way_img,true)
            }
            2->{
                helper.setText(R.id.counsult_way_tv,"视频咨询")
                helper.setBackgroundResource(R.id.book_way_img,R.mipmap.icon_video)
                helper.setVisible(R.id.book_way_img,true)
            }
            3->{
                helper.setText(R.id.counsult_way_tv,"线下咨询")
                // For offline rows, BaseViewHolder.setVisible(false) makes the icon invisible but
                // keeps its space in the layout.
                helper.setVisible(R.id.book_way_img,false)
            }
        }

    }
}
