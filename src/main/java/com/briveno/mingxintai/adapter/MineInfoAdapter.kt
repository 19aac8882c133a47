/*
 * Binds each MineItemInfo to a single-layout row, setting its text and using its img value as the
 * image view's background resource.
 */
package com.briveno.mingxintai.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briveno.mingxintai.R
import com.briveno.mingxintai.ui.bean.MineItemInfo

class MineInfoAdapter(layoutResId: Int = R.layout.mine_item) :
    BaseQuickAdapter<MineItemInfo, BaseViewHolder>(layoutResId, null) {
    override fun convert(helper: BaseViewHolder, item: MineItemInfo) {
        helper.setText(R.id.text, item.text)
        helper.setBackgroundResource(R.id.img, item.img)
    }
}
