/*
 * Suspending Room access to action_info_table, so each call must run inside a coroutine. It lists
 * rows newest id first, fetches one row or null by id, and inserts with replace when the id
 * already exists.
 */
package com.briveno.mingxintai.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * action 交互信息
 */
@Dao
interface ActionInfoDao {
    @Query("select * from action_info_table order by id desc")
    suspend fun queryAll(): List<ActionInfoMsg>

    @Query("select * from action_info_table where id=:id limit 1")
    suspend fun queryActionById(id: Int): ActionInfoMsg?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(actionInfo: ActionInfoMsg): Long

    @Update
    suspend fun updateAction(actionInfo: ActionInfoMsg)

    @Delete
    suspend fun deleteAction(actionInfo: ActionInfoMsg)
}
