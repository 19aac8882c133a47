package com.briveno.mingxintai.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LoginUserDao {
    @Query("select * from userinfo_table order by key_id desc")
    fun queryAll(): List<LoginUserInfo>

    /**
     * Looks up by key_id, the local auto key, not by the id field.
     */
    @Query("select * from userinfo_table where key_id=:id limit 1")
    fun queryUserById(id: Int): LoginUserInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userInfo: LoginUserInfo): Long

    @Update
    fun updateUser(userInfo: LoginUserInfo)

    @Delete
    fun deleteUser(userInfo: LoginUserInfo)
}
