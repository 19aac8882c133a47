/*
 * Binds a mixed list of PatientOrderWrapper rows to two layouts: title rows that show a heading,
 * and order rows that show a patient's avatar, name, VIP badge, consult time range and a call
 * button. The type each wrapper reports picks both the layout registered in init and the branch
 * taken in convert. The call button is registered as a child click view, so the host receives its
 * taps through the adapter's child-click listener. Its label follows the order type, and its icon
 * and colour follow the wrapper's isEnable flag.
 */
package com.briveno.mingxintai.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.PatientOrderMultiItem
import com.briveno.mingxintai.model.bean.PatientOrderWrapper
import com.briveno.mingxintai.util.DateUtils

class AppointmentAdapter constructor(data: MutableList<PatientOrderWrapper>?) : BaseMultiItemQuickAdapter<PatientOrderWrapper, BaseViewHolder>(data){
    /**
     * Built once and reused for every avatar load, so each image is drawn cropped to a circle.
     */
    private var bitmapTransform: RequestOptions? = RequestOptions.bitmapTransform(CircleCrop())

    init {
        // Each row type must be registered before binding, or rows of that type have no layout to
        // inflate.
        addItemType(PatientOrderMultiItem.TITLE,R.layout.item_appointment_title)
        addItemType(PatientOrderMultiItem.ITEM,R.layout.item_appointment)
        // Registering tvCall sends its taps to the child-click listener instead of the whole-row
        // click.
        addChildClickViewIds(R.id.tvCall)
    }

    override fun convert(helper: BaseViewHolder, item: PatientOrderWrapper) {
        when ( helper.itemViewType){
            PatientOrderMultiItem.ITEM -> {
                // ITEM rows need patientOrder to be non-null; the !! throws on a wrapper that
                // lacks one.
                Glide.with(context).load(item.patientOrder!!.head_img_url).apply(bitmapTransform!!).into(helper.getView(R.id.ivUserImage))
                helper.setText(R.id.tvUserName,item.patientOrder!!.name)
                // INVISIBLE rather than GONE keeps the badge's space, so the name does not shift
                // between VIP and non-VIP rows.
                helper.getView<ImageView>(R.id.ivVipLogo).visibility = if (item.patientOrder!!.vip_status == 1) View.VISIBLE else View.INVISIBLE
                // Start and end are both formatted as HH:mm and joined, for example "09:00 -
                // 09:30".
                helper.setText(R.id.tvTime,DateUtils.getSecondDateStr(item.patientOrder!!.consult_start_time,"HH:mm") + " - " + DateUtils.getSecondDateStr(item.patientOrder!!.consult_end_time,"HH:mm"))
                var textCall = helper.getView<TextView>(R.id.tvCall)
                // order_type 1 gives the voice label and icons; any other value falls to the video
                // branch.
                if (item.patientOrder!!.order_type == 1){
                    textCall.compoundDrawablePadding = 3
                    textCall.text = context.getText(R.string.voice_call)
                    // Both outcomes set the icon and the colour, so a recycled view never keeps
                    // the previous row's enabled state.
                    if (item.isEnable){
                        textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_call,0,0,0)
                        textCall.setTextColor(context.resources.getColor(R.color.colorBlueText))
                    }else{
                        textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.voice_call_gray,0,0,0)
                        textCall.setTextColor(context.resources.getColor(R.color.colorGrayText))
                    }
                }else{
                    textCall.compoundDrawablePadding = 3
                    textCall.text = context.getText(R.string.video_call)
                    if (item.isEnable){
                        textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_call,0,0,0)
                        textCall.setTextColor(context.resources.getColor(R.color.colorBlueText))
                    }else{
                        textCall.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video_call_gray,0,0,0)
                        textCall.setTextColor(context.resources.getColor(R.color.colorGrayText))
                    }
                }
            }
            // Title rows only set their heading text.
            PatientOrderMultiItem.TITLE -> {
                helper.setText(R.id.tvAppointmentNum,item.title)
            }
            else ->{}
        }
    }
}
