/*
 * Exercises the app database through its account and login-user DAOs: each test takes the shared
 * instance from getInstance, writes rows, then reads them back with queryAll. The tests rely on
 * insert returning the new row's key, and on an insert that reuses an existing key replacing that
 * row instead of adding one. The profile screens' way of replacing the user, delete every stored
 * row and then insert, is checked as its own case.
 */
package com.briveno.mingxintai.data

import org.robolectric.RuntimeEnvironment
import com.briveno.mingxintai.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppDataBaseTest : AppTest() {

    /**
     * Builds a LoginUserInfo that is fixed except for the key, nick and role; a key of 0 lets the
     * database assign one on insert, and the replace test passes that assigned key back in.
     */
    private fun user(key: Int = 0, nick: String = "小明", role: String = "visitor") = LoginUserInfo(
        key, 0, "ok", "u1", nick, "王明", "http://img/1.png", 1, "13800000000", "1990-01-01", "家人",
        role, "", "", "", "", "", "", 0, 0, 0, 0, 1
    )

    @Test
    fun storesAndReadsBackAccountAndLoginUser() {
        val db = AppDataBase.getInstance(RuntimeEnvironment.getApplication())
        db.getAccountDao().insert(AccountInfo(0, "token", 7200, "refresh", "open", "", 1, 1, "u1"))
        db.getLoginUserDao().insert(user())

        // single() fails unless exactly one row is stored, so this also checks that one insert
        // adds one row.
        val account = db.accountDao.queryAll().single()
        assertEquals("token", account.access_token)
        assertEquals("u1", account.user_id)
        assertEquals(1, account.currentUser)
        val stored = db.loginUserDao.queryAll().single()
        assertEquals("小明", stored.nick)
        assertEquals(1, stored.new)
        assertEquals(1, stored.user_type)
    }

    @Test
    fun replacingTheLoginUserLeavesOnlyTheNewRow() {
        val db = AppDataBase.getInstance(RuntimeEnvironment.getApplication())
        // Uses the default nick and role, so the new row's values below show that the replacement
        // took effect.
        db.loginUserDao.insert(user())
        // As the profile screens do: delete what is stored, then insert the fresh profile.
        db.loginUserDao.queryAll().forEach { db.loginUserDao.deleteUser(it) }
        db.loginUserDao.insert(user(nick = "新名字", role = "doctor"))

        val rows = db.loginUserDao.queryAll()
        assertEquals(1, rows.size)
        assertEquals("新名字", rows[0].nick)
        assertEquals("doctor", rows[0].role)
    }

    @Test
    fun savingTheSameAccountAndLoginUserAgainReplacesThem() {
        val db = AppDataBase.getInstance(RuntimeEnvironment.getApplication())
        // insert returns the row id as a Long; passing it back as the key of the next insert makes
        // that insert replace the row, which single() below confirms.
        val id = db.accountDao.insert(AccountInfo(0, "old", 1, "r", "o", "", 1, 1, "u1")).toInt()
        db.accountDao.insert(AccountInfo(id, "new", 1, "r", "o", "", 1, 1, "u1"))
        assertEquals("new", db.accountDao.queryAll().single().access_token)
        // The same replace rule holds for the login-user table when it is given the key insert
        // returned.
        val key = db.loginUserDao.insert(user()).toInt()
        db.loginUserDao.insert(user(key, nick = "新名字"))
        assertEquals("新名字", db.loginUserDao.queryAll().single().nick)
    }

    @Test
    fun deletingTheAccountEmptiesTheTable() {
        val db = AppDataBase.getInstance(RuntimeEnvironment.getApplication())
        db.accountDao.insert(AccountInfo(0, "a", 1, "r", "o", "", 1, 1, "u1"))
        db.accountDao.insert(AccountInfo(0, "b", 1, "r", "o", "", 0, 1, "u2"))
        // Both rows are removed one at a time, including the one whose currentUser is 0, because
        // the DAO is only used here to delete a given row.
        db.accountDao.queryAll().forEach { db.accountDao.deleteAccount(it) }
        assertTrue(db.accountDao.queryAll().isEmpty())
    }
}
