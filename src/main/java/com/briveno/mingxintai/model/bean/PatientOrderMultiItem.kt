/*
 * Open list entry whose constructor itemType, such as TITLE or ITEM, selects its row type.
 */
package com.briveno.mingxintai.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

// RecyclerView多类型数据适配器 数据实体类
open class PatientOrderMultiItem(override val itemType: Int) : MultiItemEntity {

    companion object {
        val TITLE = 1
        val ITEM = 2
    }
}
