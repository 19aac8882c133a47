/*
 * Room data-access interface for account_table. It runs blocking queries: all rows listed newest
 * id first, one row by id or null when absent, insert that replaces a row with the same id and
 * returns its row id, and update and delete matched by primary key.
 */
package com.briveno.mingxintai.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AccountDao {
    @Query("select * from account_table order by id desc")
    fun queryAll(): List<AccountInfo>

    @Query("select * from account_table where id=:id")
    fun queryAccountById(id: Int): AccountInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(accountInfo: AccountInfo): Long

    @Update
    fun updateAccount(accountInfo: AccountInfo)

    @Delete
    fun deleteAccount(accountInfo: AccountInfo)
}
