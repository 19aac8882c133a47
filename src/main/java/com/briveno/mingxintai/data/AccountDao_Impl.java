/*
 * Stores and reads AccountInfo records in account_table through a Room database. The constructor
 * builds three statement adapters, for insert, delete and update, and each one pairs fixed SQL
 * with a bind method that copies AccountInfo getters onto numbered parameters. Every public method
 * first asserts it is not inside a suspending transaction, then opens a transaction, runs its
 * statement or query, marks success, and ends the transaction in a finally block. An exception
 * therefore skips the success mark and the work is rolled back. The two queries map cursor columns
 * by name back into the nine-argument AccountInfo constructor.
 */
package com.briveno.mingxintai.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
    // Shared by all three adapters and both queries; every transaction begins and ends on this
    // database object.
    private final RoomDatabase __db;

    // Reused for each insert; its SQL and binding are defined in the constructor below.
    private final EntityInsertionAdapter<AccountInfo> __insertionAdapterOfAccountInfo;

    // Matches rows by id only, so the other fields of the passed AccountInfo have no effect on
    // which row is removed.
    private final EntityDeletionOrUpdateAdapter<AccountInfo> __deletionAdapterOfAccountInfo;

    // Rewrites every column of the row whose id equals the passed object's id.
    private final EntityDeletionOrUpdateAdapter<AccountInfo> __updateAdapterOfAccountInfo;

    public AccountDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAccountInfo = new EntityInsertionAdapter<AccountInfo>(__db) {
            @Override
            public String createQuery() {
                // The column list order must match bind indexes 1 to 9. nullif(?, 0) stores an id
                // of 0 as NULL so the database assigns the key; any other id is inserted as given.
                // OR REPLACE, as the DAO declares: a row with the same id is replaced.
                return "INSERT OR REPLACE INTO `account_table` (`id`,`access_token`,`expires_in`,`refresh_token`,`openid`,`unionid`,`currentUser`,`login_type`,`user_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
                // Each nullable string field is checked and bound with bindNull, because
                // bindString is not given null; the numeric fields are bound directly and have no
                // null case.
                stmt.bindLong(1, value.getId());
                if (value.getAccess_token() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAccess_token());
                }
                stmt.bindLong(3, value.getExpires_in());
                if (value.getRefresh_token() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRefresh_token());
                }
                if (value.getOpenid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOpenid());
                }
                if (value.getUnionid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUnionid());
                }
                // currentUser and login_type go in as longs, the same way as expires_in.
                stmt.bindLong(7, value.getCurrentUser());
                stmt.bindLong(8, value.getLogin_type());
                if (value.getUser_id() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUser_id());
                }
            }
        };
        this.__deletionAdapterOfAccountInfo = new EntityDeletionOrUpdateAdapter<AccountInfo>(__db) {
            @Override
            public String createQuery() {
                // If no row has this id, the statement changes nothing and raises no error.
                return "DELETE FROM `account_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfAccountInfo = new EntityDeletionOrUpdateAdapter<AccountInfo>(__db) {
            @Override
            public String createQuery() {
                // The id appears twice, as parameter 1 in SET and parameter 10 in WHERE. OR ABORT
                // makes a constraint violation abort this statement.
                return "UPDATE OR ABORT `account_table` SET `id` = ?,`access_token` = ?,`expires_in` = ?,`refresh_token` = ?,`openid` = ?,`unionid` = ?,`currentUser` = ?,`login_type` = ?,`user_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AccountInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.getAccess_token() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAccess_token());
                }
                stmt.bindLong(3, value.getExpires_in());
                if (value.getRefresh_token() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRefresh_token());
                }
                if (value.getOpenid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOpenid());
                }
                if (value.getUnionid() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUnionid());
                }
                stmt.bindLong(7, value.getCurrentUser());
                stmt.bindLong(8, value.getLogin_type());
                if (value.getUser_id() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUser_id());
                }
                // Parameter 10 is the WHERE key and gets the same id as parameter 1, so the row
                // keeps its key. For example, id 7 updates only the row with id 7, and an id with
                // no row updates nothing.
                stmt.bindLong(10, value.getId());
            }
        };
    }

    // Returns the row id that the insert statement reports. When the object's id is 0, the
    // database picks the key and that new key is what comes back.
    @Override
    public long insert(final AccountInfo accountInfo) {
        // Room rejects blocking DAO calls made inside a suspending transaction, and this check
        // throws in that case.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfAccountInfo.insertAndReturnId(accountInfo);
            // Reached only when the insert did not throw; endTransaction then commits, and
            // otherwise it rolls back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAccount(final AccountInfo accountInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the count of deleted rows, which this method discards, so callers
            // cannot tell whether a row existed.
            __deletionAdapterOfAccountInfo.handle(accountInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateAccount(final AccountInfo accountInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // As with delete, the affected-row count from handle is dropped.
            __updateAdapterOfAccountInfo.handle(accountInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns every row with the highest id first; an empty table gives an empty list, never null.
    @Override
    public List<AccountInfo> queryAll() {
        final String _sql = "SELECT * FROM account_table order by id desc";
        // Acquired with zero bind arguments. The statement comes from a shared pool and is
        // returned by release() in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Running the read in a transaction means the whole result comes from one consistent view
        // of the table.
        __db.beginTransaction();
        try {
            // false means the cursor is used directly rather than copied, and null means no
            // cancellation signal is passed.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Columns are looked up by name because the column order of SELECT * depends on
                // the table. A missing column throws instead of reading the wrong field.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
                final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expires_in");
                final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
                final int _cursorIndexOfOpenid = CursorUtil.getColumnIndexOrThrow(_cursor, "openid");
                final int _cursorIndexOfUnionid = CursorUtil.getColumnIndexOrThrow(_cursor, "unionid");
                final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
                final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "login_type");
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                // Sized to the row count so the list does not grow while it is filled.
                final List<AccountInfo> _result = new ArrayList<AccountInfo>(_cursor.getCount());
                while(_cursor.moveToNext()) {
                    final AccountInfo _item;
                    final int _tmpId;
                    // getInt returns 0 for a NULL column, while getString returns null, so the
                    // string fields of a row may come back null.
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    final String _tmpAccess_token;
                    _tmpAccess_token = _cursor.getString(_cursorIndexOfAccessToken);
                    final int _tmpExpires_in;
                    _tmpExpires_in = _cursor.getInt(_cursorIndexOfExpiresIn);
                    final String _tmpRefresh_token;
                    _tmpRefresh_token = _cursor.getString(_cursorIndexOfRefreshToken);
                    final String _tmpOpenid;
                    _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
                    final String _tmpUnionid;
                    _tmpUnionid = _cursor.getString(_cursorIndexOfUnionid);
                    final int _tmpCurrentUser;
                    _tmpCurrentUser = _cursor.getInt(_cursorIndexOfCurrentUser);
                    final int _tmpLogin_type;
                    _tmpLogin_type = _cursor.getInt(_cursorIndexOfLoginType);
                    final String _tmpUser_id;
                    _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
                    // The argument order must match the AccountInfo constructor: id, access token,
                    // expires in, refresh token, openid, unionid, currentUser, login type, user
                    // id.
                    _item = new AccountInfo(_tmpId,_tmpAccess_token,_tmpExpires_in,_tmpRefresh_token,_tmpOpenid,_tmpUnionid,_tmpCurrentUser,_tmpLogin_type,_tmpUser_id);
                    _result.add(_item);
                }
                // Marked successful only after every row has been read. Since the read changes
                // nothing, the mark only decides how endTransaction finishes.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed before the statement goes back to the pool, and both steps
                // run even when mapping throws.
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    // Returns the first row whose id matches, or null when there is none; a call with id 3, for
    // example, binds 3 into the single parameter.
    @Override
    public AccountInfo queryAccountById(final int id) {
        final String _sql = "SELECT * FROM account_table WHERE id = (?)";
        // Acquired with room for one argument, which is the id bound next at index 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
                final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expires_in");
                final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refresh_token");
                final int _cursorIndexOfOpenid = CursorUtil.getColumnIndexOrThrow(_cursor, "openid");
                final int _cursorIndexOfUnionid = CursorUtil.getColumnIndexOrThrow(_cursor, "unionid");
                final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
                final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "login_type");
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                final AccountInfo _result;
                // moveToFirst is false on an empty result, which selects the null branch; any
                // further rows are never read.
                if(_cursor.moveToFirst()) {
                    final int _tmpId;
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    final String _tmpAccess_token;
                    _tmpAccess_token = _cursor.getString(_cursorIndexOfAccessToken);
                    final int _tmpExpires_in;
                    _tmpExpires_in = _cursor.getInt(_cursorIndexOfExpiresIn);
                    final String _tmpRefresh_token;
                    _tmpRefresh_token = _cursor.getString(_cursorIndexOfRefreshToken);
                    final String _tmpOpenid;
                    _tmpOpenid = _cursor.getString(_cursorIndexOfOpenid);
                    final String _tmpUnionid;
                    _tmpUnionid = _cursor.getString(_cursorIndexOfUnionid);
                    final int _tmpCurrentUser;
                    _tmpCurrentUser = _cursor.getInt(_cursorIndexOfCurrentUser);
                    final int _tmpLogin_type;
                    _tmpLogin_type = _cursor.getInt(_cursorIndexOfLoginType);
                    final String _tmpUser_id;
                    _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
                    _result = new AccountInfo(_tmpId,_tmpAccess_token,_tmpExpires_in,_tmpRefresh_token,_tmpOpenid,_tmpUnionid,_tmpCurrentUser,_tmpLogin_type,_tmpUser_id);
                } else {
                    _result = null;
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }
}
