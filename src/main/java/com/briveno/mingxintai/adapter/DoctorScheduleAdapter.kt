/*
 * Binds booking cells (BookScheduleBean) into a single text view each. Text, colours, background,
 * line spacing and enabled state come from item.type: 0 hidden, 1 date header, 2 time slot, 3
 * greyed slot, 4 add-on request, 5 full. A time-based closed flag is computed on every bind, and
 * only types 2 and 4 use it. One highlighted cell is tracked in selectedPosition. setSelected
 * changes it and notifies the old and new rows, so convert redraws both.
 */
package com.briveno.mingxintai.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.BookScheduleBean
import com.briveno.mingxintai.util.DateUtils

class DoctorScheduleAdapter @JvmOverloads constructor(layoutResId :Int = R.layout.item_doctor_schedule):BaseQuickAdapter<BookScheduleBean, BaseViewHolder>(layoutResId,null){

    override fun convert(helper: BaseViewHolder, item: BookScheduleBean) {

        // These are reset first because a recycled holder last used for type 0 would otherwise
        // stay hidden and disabled.
        helper.setVisible(R.id.item_tv,true)
        helper.setEnabled(R.id.item_tv,true)

        // A slot is no longer bookable within one hour of its start; an add-on day expires at the end of that day
        val currentTime = System.currentTimeMillis()/1000
        // Example with now = 10,000 s: start 13,600 gives 0, which is closed, and start 13,601
        // gives 1, which is open. For type 4, a date whose midnight is 0 s stays open until now
        // reaches 86,399 and closes at 86,400.
        val isClosed = if (item.type!=4){
            (item.start.toLong() - currentTime - 3600) <=0
        }else{
            (DateUtils.getDateFromStr(item.date,"yyyy-MM-dd")/1000 + 86400 -1 - currentTime) <0
        }

        when(item.type){
            0->{
                helper.setVisible(R.id.item_tv,false)
                helper.setEnabled(R.id.item_tv,false)
                // Every branch sets the line spacing because types 2 and 3 shrink it to 0.6, and
                // holders move between types.
                helper.getView<TextView>(R.id.item_tv).setLineSpacing(0f,1f)
            }
            1->{
                // item.date must be yyyy-MM-dd. It is compared with today's date in the same
                // pattern, and substring(5) drops the year and its dash, leaving MM-dd under
                // either a "今天" or a weekday label.
                if (item.date.equals(DateUtils.getCurDateStr("yyyy-MM-dd"))){
                    helper.setText(R.id.item_tv,"今天\n"+item.date.substring(5))
                }else{
                    helper.setText(R.id.item_tv,DateUtils.getDateWeekByDate(item.date)+"\n"+item.date.substring(5))
                }

                helper.setTextColor(R.id.item_tv, Color.parseColor("#FFFFFFFF"))
                helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_blue_bg_10)
                // Headers are disabled so they do not react as bookable cells.
                helper.setEnabled(R.id.item_tv,false)
                helper.getView<TextView>(R.id.item_tv).setLineSpacing(0f,1f)
            }
            2->{
                // Seconds are multiplied by 1000 to get milliseconds. The result is shown on three
                // lines, start, "-", end, which the 0.6 spacing pulls together.
                helper.setText(R.id.item_tv,DateUtils.getDateStr(item.start.toLong()*1000,"HH:mm")+"\n-\n"+DateUtils.getDateStr(item.end.toLong()*1000,"HH:mm"))
                helper.getView<TextView>(R.id.item_tv).setLineSpacing(0f,0.6f)
                // A closed slot is greyed and disabled whatever selectedPosition holds.
                if (isClosed){
                    helper.setTextColor(R.id.item_tv, Color.parseColor("#D2D2D2"))
                    helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_full_bg)
                    helper.setEnabled(R.id.item_tv,false)
                }else{
                    // The highlight shows only while this row's position equals selectedPosition. A slot
                    // inside the one-hour window is never highlighted.
                    if (helper.adapterPosition==selectedPosition){
                        helper.setTextColor(R.id.item_tv, Color.parseColor("#FFFFFFFF"))
                        helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_deep_blue_bg_10)
                    }else{
                        helper.setTextColor(R.id.item_tv, Color.parseColor("#99999999"))
                        helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_enable_bg)
                    }

                    helper.setEnabled(R.id.item_tv,true)
                }

            }
            // Type 3 is always greyed and disabled, ignoring both time and selection.
            3->{
                helper.setText(R.id.item_tv,DateUtils.getDateStr(item.start.toLong()*1000,"HH:mm")+"\n-\n"+DateUtils.getDateStr(item.end.toLong()*1000,"HH:mm"))
                helper.getView<TextView>(R.id.item_tv).setLineSpacing(0f,0.6f)
                helper.setTextColor(R.id.item_tv, Color.parseColor("#D2D2D2"))
                helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_full_bg)
                helper.setEnabled(R.id.item_tv,false)
            }
            4->{
                helper.setText(R.id.item_tv,"申请\n加号")
                helper.getView<TextView>(R.id.item_tv).setLineSpacing(0f,1f)

                // The cell is disabled when number is 0 or the day has already ended. Only then
                // does it skip the selection check.
                var isDisabled = 0==item.number || isClosed
                if (isDisabled){
                    helper.setTextColor(R.id.item_tv, Color.parseColor("#FFFFFFFF"))
                    helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_add_bg_10)
                    helper.setEnabled(R.id.item_tv,false)
                }else{
                    helper.setTextColor(R.id.item_tv, Color.parseColor("#FFFFFFFF"))
                    // This branch compares layoutPosition, while type 2 compares adapterPosition.
                    // Both are checked against the same selectedPosition.
                    if (helper.layoutPosition==selectedPosition){
                        helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_deep_blue_bg_10)
                    }else{
                        helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_blue_bg_10)
                    }

                    helper.setEnabled(R.id.item_tv,true)
                }
            }
            // Type 5 shows a fixed 已满 label and is always disabled.
            5->{
                helper.setText(R.id.item_tv,"已满")
                helper.getView<TextView>(R.id.item_tv).setLineSpacing(0f,1f)
                helper.setEnabled(R.id.item_tv,false)
                helper.setTextColor(R.id.item_tv, Color.parseColor("#D2D2D2"))
                helper.setBackgroundResource(R.id.item_tv,R.drawable.recetangle_fill_full_bg)
            }

        }
    }

    /**
     * -1 means no cell is selected. The value is changed only by setSelected.
     */
    private var selectedPosition = -1

    /**
     * position is an adapter position. Both the new and the previous row are notified so the old
     * highlight clears. selectedPosition is overwritten last because the previous value is read first.
     */
    fun setSelected(position: Int){
        notifyItemChanged(position)
        if (selectedPosition!=-1){
            notifyItemChanged(selectedPosition)
        }
        selectedPosition =position
    }
}
