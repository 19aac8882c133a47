/*
 * Binds add-on booking requests (AddNoApplyInfo) into rows with visitor name, gender label,
 * circular avatar and date. Each row shows either confirm and cancel buttons or a status text,
 * depending on status. Taps on both buttons and on the info text go to the owner's child click
 * listener. LoadMoreModule lets the list page in more items.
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
import com.briveno.mingxintai.model.bean.AddNoApplyInfo

class DoctorBookAddListAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_doctor_bookadd) :
    BaseQuickAdapter<AddNoApplyInfo, BaseViewHolder>(layoutResId, null),LoadMoreModule{

    /**
     * One circle-crop options object is shared by every avatar load in this adapter.
     */
    private var bitmapTransform =   RequestOptions.bitmapTransform(CircleCrop())

    init {
        addChildClickViewIds(R.id.sure_btn,R.id.cancle_btn,R.id.check_info_tv)
    }

    override fun convert(helper: BaseViewHolder, item: AddNoApplyInfo) {

        helper.setText(R.id.user_name_tv,item.visitor_name)
        // Gender 2 shows 女. Any other value, including an unset one, falls back to 男.
        if (item.visitor_gender==2){
            helper.setText(R.id.user_gender_tv,"女")
        }else{
            helper.setText(R.id.user_gender_tv,"男")
        }

        Glide.with(context).load(item.visitor_header).apply(bitmapTransform).into(helper.getView<ImageView>(R.id.userImage))

        helper.setText(R.id.book_date_tv,item.date)

        // Only status 0 shows the two action buttons, with setGone removing the status text from
        // the layout. Every other status removes both buttons and shows the status label. The
        // branches set every one of these views because holders are recycled between rows.
        if (item.status==0) {
            helper.setVisible(R.id.cancle_btn, true)
            helper.setVisible(R.id.sure_btn, true)
            helper.setGone(R.id.book_add_status_tv, true)
        }else{
            helper.setGone(R.id.cancle_btn,true)
            helper.setGone(R.id.sure_btn,true)
            helper.setVisible(R.id.book_add_status_tv,true)
            //状态 0未审核，1已同意，2已拒绝，3已取消
            if(item.status==1){
                helper.setText(R.id.book_add_status_tv,"已同意")
            }else if (item.status==2){
                helper.setText(R.id.book_add_status_tv,"已拒绝")
            }else if (item.status==3){
                helper.setText(R.id.book_add_status_tv,"已取消")
            }
        }
    }
}
