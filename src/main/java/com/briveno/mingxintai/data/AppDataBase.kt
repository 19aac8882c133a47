/*
 * Provides one shared Room database, account.db, over the account and login-user tables, and
 * exposes each DAO through an abstract getter and a property alias. getInstance creates it lazily
 * under a lock. The builder registers migrations so that a file at version 1 or 2 is upgraded step
 * by step to version 3.
 */
package com.briveno.mingxintai.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version needs a matching Migration in buildDatabase, otherwise Room fails to open an
 * existing older database.
 */
@Database(entities = [AccountInfo::class, LoginUserInfo::class], version = 3, exportSchema = true)
abstract class AppDataBase : RoomDatabase() {

    abstract fun getAccountDao(): AccountDao

    abstract fun getLoginUserDao(): LoginUserDao

    val accountDao: AccountDao
        @JvmName("accountDao") get() = getAccountDao()

    val loginUserDao: LoginUserDao
        @JvmName("loginUserDao") get() = getLoginUserDao()

    companion object {
        @Volatile
        private var INSTANCE: AppDataBase? = null
        fun getInstance(context: Context): AppDataBase {
            // This is double-checked locking. The volatile read skips the lock once the database
            // is built, and the second check inside synchronized stops two threads that both
            // passed the first check from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): AppDataBase {
            // applicationContext keeps the singleton from holding on to an Activity.
            return Room.databaseBuilder(context.applicationContext, AppDataBase::class.java, "account.db")
                .addMigrations(migration1_2, migration2_3)
                .allowMainThreadQueries() //Room不允许进行主线程查询数据,我们也可以设置允许主线程查询数据
                .build()
        }

        private val migration1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE account_table ADD COLUMN login_type INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE account_table ADD COLUMN user_id TEXT NOT NULL DEFAULT ''")
            }
        }

        private val migration2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //创建userinfo表
                database.execSQL("CREATE TABLE 'userinfo_table' " +
                        "('key_id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "'errcode' TEXT," +
                        "'errmsg' TEXT," +
                        "'id' TEXT," +
                        "'nick' TEXT," +
                        "'name' TEXT," +
                        "'image' TEXT," +
                        "'gender' INTEGER," +
                        "'phone' TEXT," +
                        "'birthday' TEXT," +
                        "'family' TEXT," +
                        "'role' TEXT," +
                        "'title' TEXT," +
                        "'direction' TEXT," +
                        "'domain' TEXT," +
                        "'brief' TEXT," +
                        "'address' TEXT," +
                        "'work_start' TEXT," +
                        "'times' INTEGER," +
                        "'duration' INTEGER," +
                        "'followers' INTEGER," +
                        "'min_price' INTEGER," +
                        "'new' INTEGER)")
            }
        }
    }
}
