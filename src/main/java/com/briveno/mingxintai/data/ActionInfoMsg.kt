/*
 * Room entity pairing an action string with its message text; Room auto-generates the id when it
 * is left at 0.
 */
package com.briveno.mingxintai.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "action_info_table")
data class ActionInfoMsg(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val action: String,
    val msg_info: String
)
