/*
 * Binds each AddNumberCard to a row with its name and a switch checked only when status is 1; the
 * switch id is registered so its taps reach the adapter's child-click listener.
 */
package com.briveno.mingxintai.adapter

import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.model.bean.AddNumberCard

class AddConfigAdapter(layoutResId: Int = R.layout.add_config_item) :
    BaseQuickAdapter<AddNumberCard, BaseViewHolder>(layoutResId) {

    init {
        addChildClickViewIds(R.id.status_sw)
    }

    override fun convert(helper: BaseViewHolder, item: AddNumberCard) {
        helper.setText(R.id.card_name, item.name)
        (helper.getView<Switch>(R.id.status_sw)).isChecked = item.status == 1
    }
}
