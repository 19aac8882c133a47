/*
 * Maps LoginUserInfo objects to rows of the SQLite table userinfo_table through Room, covering
 * insert, delete, update and two reads. Three statement adapters are built once in the constructor
 * on the shared RoomDatabase and reused on every call. Each public method does its work inside its
 * own transaction on that database and commits only if no exception escapes. Writes bind entity
 * fields to numbered placeholders in a fixed column order, and reads look columns up by name and
 * rebuild entities through a 23-argument constructor, so the column list, the bind order and the
 * constructor order must stay in step. key_id is the row key for delete and update, while
 * queryUserById searches the separate id column.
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

/**
 * Implements the LoginUserDao interface, so callers reach this class only through the methods that
 * interface declares; the adapters and the column mapping stay private here.
 */
public final class LoginUserDao_Impl implements LoginUserDao {
  /**
   * The one database every method works on; each method begins and ends its own transaction on it
   * rather than relying on one opened by the caller.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement text and the binding of all 23 entity fields; insert is its only
   * user.
   */
  private final EntityInsertionAdapter<LoginUserInfo> __insertionAdapterOfLoginUserInfo;

  /**
   * Deletes by key_id alone; deleteUser is its only user.
   */
  private final EntityDeletionOrUpdateAdapter<LoginUserInfo> __deletionAdapterOfLoginUserInfo;

  /**
   * Rewrites every column of the row whose key_id matches the entity; updateUser is its only user.
   */
  private final EntityDeletionOrUpdateAdapter<LoginUserInfo> __updateAdapterOfLoginUserInfo;

  /**
   * All three adapters are created here, before any DAO method can run, and are tied to the same
   * database instance passed in.
   */
  public LoginUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoginUserInfo = new EntityInsertionAdapter<LoginUserInfo>(__db) {
      @Override
      public String createQuery() {
        // A key_id of 0 is turned into NULL by nullif, so an entity that has not been stored yet
        // gets its key from the database instead of being saved with key 0. OR REPLACE, as the DAO
        // declares: a row with the same key is replaced.
        return "INSERT OR REPLACE INTO `userinfo_table` (`key_id`,`errcode`,`errmsg`,`id`,`nick`,`name`,`image`,`gender`,`phone`,`birthday`,`family`,`role`,`title`,`direction`,`domain`,`brief`,`address`,`work_start`,`times`,`duration`,`followers`,`min_price`,`new`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder n receives the field for the n-th column in the INSERT column list, so adding
      // or moving a column means changing the SQL text and this method together. Nullable String
      // fields get bindNull when null; int fields are widened to long by bindLong.
      @Override
      public void bind(SupportSQLiteStatement stmt, LoginUserInfo value) {
        // key_id is bound as it stands; the nullif in the SQL, not this code, decides whether a 0
        // becomes a database-assigned key.
        stmt.bindLong(1, value.getKey_id());
        stmt.bindLong(2, value.getErrcode());
        if (value.getErrmsg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErrmsg());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getNick() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNick());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        // gender is an int field and is never null, so it has no null branch, unlike the String
        // columns around it.
        stmt.bindLong(8, value.getGender());
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBirthday());
        }
        if (value.getFamily() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFamily());
        }
        if (value.getRole() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRole());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTitle());
        }
        if (value.getDirection() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDirection());
        }
        if (value.getDomain() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDomain());
        }
        if (value.getBrief() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBrief());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAddress());
        }
        if (value.getWork_start() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getWork_start());
        }
        // The four int columns from times to min_price are bound without null checks, so a stored
        // row always gets a number here, 0 included.
        stmt.bindLong(19, value.getTimes());
        stmt.bindLong(20, value.getDuration());
        stmt.bindLong(21, value.getFollowers());
        stmt.bindLong(22, value.getMin_price());
        // The Java field user_type is stored in the column named `new`. It is bound last to match
        // the column order above, and queryAll and queryUserById read it back by that same
        // name.
        stmt.bindLong(23, value.getUser_type());
      }
    };
    // Only the key is bound; all other fields of the passed entity are ignored, so any object with
    // the right key_id deletes the row.
    this.__deletionAdapterOfLoginUserInfo = new EntityDeletionOrUpdateAdapter<LoginUserInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `userinfo_table` WHERE `key_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginUserInfo value) {
        // If no row has this key_id, the DELETE affects nothing and no error is raised.
        stmt.bindLong(1, value.getKey_id());
      }
    };
    // OR ABORT makes a constraint violation abort this statement with an error instead of
    // replacing or skipping rows, unlike the OR REPLACE used for inserts.
    this.__updateAdapterOfLoginUserInfo = new EntityDeletionOrUpdateAdapter<LoginUserInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `userinfo_table` SET `key_id` = ?,`errcode` = ?,`errmsg` = ?,`id` = ?,`nick` = ?,`name` = ?,`image` = ?,`gender` = ?,`phone` = ?,`birthday` = ?,`family` = ?,`role` = ?,`title` = ?,`direction` = ?,`domain` = ?,`brief` = ?,`address` = ?,`work_start` = ?,`times` = ?,`duration` = ?,`followers` = ?,`min_price` = ?,`new` = ? WHERE `key_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginUserInfo value) {
        // Positions 1 to 23 follow the same field order as the insert binding, so the SET list
        // lines up with the same getters.
        stmt.bindLong(1, value.getKey_id());
        stmt.bindLong(2, value.getErrcode());
        if (value.getErrmsg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErrmsg());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getNick() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNick());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        stmt.bindLong(8, value.getGender());
        if (value.getPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhone());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBirthday());
        }
        if (value.getFamily() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFamily());
        }
        if (value.getRole() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRole());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTitle());
        }
        if (value.getDirection() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDirection());
        }
        if (value.getDomain() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDomain());
        }
        if (value.getBrief() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBrief());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAddress());
        }
        if (value.getWork_start() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getWork_start());
        }
        stmt.bindLong(19, value.getTimes());
        stmt.bindLong(20, value.getDuration());
        stmt.bindLong(21, value.getFollowers());
        stmt.bindLong(22, value.getMin_price());
        stmt.bindLong(23, value.getUser_type());
        // key_id is bound twice: position 1 writes it into the row and position 24 picks the row
        // in the WHERE clause. Both come from the same getter, so the key never changes; an entity
        // whose key_id matches no row, such as one still holding 0 before insert, updates nothing.
        stmt.bindLong(24, value.getKey_id());
      }
    };
  }

  /**
   * Returns the id that insertAndReturnId reports for the written row. If the adapter throws,
   * setTransactionSuccessful is skipped and endTransaction in the finally block rolls the write
   * back.
   */
  @Override
  public long insert(LoginUserInfo loginUserInfo) {
    // Checks that this blocking call is not made while a suspending transaction is active on the
    // database, before any transaction is started here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLoginUserInfo.insertAndReturnId(loginUserInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The count of deleted rows is not passed back; a caller cannot tell whether a row was removed.
   */
  @Override
  public void deleteUser(LoginUserInfo loginUserInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE with the entity's key bound; any exception skips the commit below.
      __deletionAdapterOfLoginUserInfo.handle(loginUserInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Like deleteUser, the number of changed rows is dropped, so a silent no-op update looks the
   * same as a success.
   */
  @Override
  public void updateUser(LoginUserInfo loginUserInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLoginUserInfo.handle(loginUserInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row, highest key_id first; for keys 1, 2 and 3 the list is ordered 3, 2, 1. An
   * empty table yields an empty list, never null.
   */
  @Override
  public List<LoginUserInfo> queryAll() {
    final String _sql = "SELECT * FROM userinfo_table order by key_id desc";
    // Zero bind arguments, as the SQL has no placeholders. The statement is released in the inner
    // finally block whether reading succeeds or fails.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The read runs inside the transaction opened just above, so all rows come from one
      // consistent view of the table.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are found once by name before the loop; getColumnIndexOrThrow throws if
        // a column is missing, so renaming a table column without changing these names fails on
        // the first query.
        final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "key_id");
        final int _cursorIndexOfErrcode = CursorUtil.getColumnIndexOrThrow(_cursor, "errcode");
        final int _cursorIndexOfErrmsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errmsg");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
        final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
        final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
        final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
        final int _cursorIndexOfFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "family");
        final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
        final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
        final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
        final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
        final int _cursorIndexOfWorkStart = CursorUtil.getColumnIndexOrThrow(_cursor, "work_start");
        final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "followers");
        final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "min_price");
        // The entity field user_type is read from the column named new, matching where the
        // adapters write it.
        final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "new");
        // The list is sized up front from the cursor's row count to avoid regrowth while reading.
        final List<LoginUserInfo> _result = new ArrayList<LoginUserInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final LoginUserInfo _item;
          final int _tmpKey_id;
          _tmpKey_id = _cursor.getInt(_cursorIndexOfKeyId);
          final int _tmpErrcode;
          _tmpErrcode = _cursor.getInt(_cursorIndexOfErrcode);
          final String _tmpErrmsg;
          // Text columns are read with getString, which gives null for a NULL value, mirroring the
          // bindNull branches on the write side.
          _tmpErrmsg = _cursor.getString(_cursorIndexOfErrmsg);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpNick;
          _tmpNick = _cursor.getString(_cursorIndexOfNick);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final int _tmpGender;
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
          final String _tmpPhone;
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
          final String _tmpBirthday;
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
          final String _tmpFamily;
          _tmpFamily = _cursor.getString(_cursorIndexOfFamily);
          final String _tmpRole;
          _tmpRole = _cursor.getString(_cursorIndexOfRole);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpDirection;
          _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
          final String _tmpDomain;
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
          final String _tmpBrief;
          _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
          final String _tmpAddress;
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
          final String _tmpWork_start;
          _tmpWork_start = _cursor.getString(_cursorIndexOfWorkStart);
          final int _tmpTimes;
          _tmpTimes = _cursor.getInt(_cursorIndexOfTimes);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final int _tmpFollowers;
          _tmpFollowers = _cursor.getInt(_cursorIndexOfFollowers);
          final int _tmpMin_price;
          _tmpMin_price = _cursor.getInt(_cursorIndexOfMinPrice);
          final int _tmpUser_type;
          _tmpUser_type = _cursor.getInt(_cursorIndexOfUserType);
          // Arguments are positional and many share the type String, so swapping two of them still
          // compiles but silently puts values in the wrong fields; the order must match the
          // LoginUserInfo constructor.
          _item = new LoginUserInfo(_tmpKey_id,_tmpErrcode,_tmpErrmsg,_tmpId,_tmpNick,_tmpName,_tmpImage,_tmpGender,_tmpPhone,_tmpBirthday,_tmpFamily,_tmpRole,_tmpTitle,_tmpDirection,_tmpDomain,_tmpBrief,_tmpAddress,_tmpWork_start,_tmpTimes,_tmpDuration,_tmpFollowers,_tmpMin_price,_tmpUser_type);
          _result.add(_item);
        }
        // Marked successful only after the whole cursor has been read, so a failure mid-read ends
        // the transaction without a commit.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the statement released before the outer finally ends the
        // transaction, so both are cleaned up even when reading throws.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up by the id column, not by key_id. Returns the first matching row, or null when none
   * matches; with several matches the choice is left to SQLite, since the SQL has no ORDER BY.
   */
  @Override
  public LoginUserInfo queryUserById(int user_id) {
    final String _sql = "SELECT * FROM userinfo_table WHERE id = (?)";
    // One bind argument, for the single placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int parameter is bound as a long at position 1, the only placeholder.
    _statement.bindLong(_argIndex, user_id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "key_id");
        final int _cursorIndexOfErrcode = CursorUtil.getColumnIndexOrThrow(_cursor, "errcode");
        final int _cursorIndexOfErrmsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errmsg");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
        final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
        final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
        final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
        final int _cursorIndexOfFamily = CursorUtil.getColumnIndexOrThrow(_cursor, "family");
        final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
        final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
        final int _cursorIndexOfBrief = CursorUtil.getColumnIndexOrThrow(_cursor, "brief");
        final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
        final int _cursorIndexOfWorkStart = CursorUtil.getColumnIndexOrThrow(_cursor, "work_start");
        final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "times");
        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
        final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "followers");
        final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "min_price");
        // Same name-based column lookup as queryAll, including the read of user_type from the
        // column new.
        final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "new");
        final LoginUserInfo _result;
        // moveToFirst is false on an empty result, which sends the method to the null branch.
        if(_cursor.moveToFirst()) {
          final int _tmpKey_id;
          _tmpKey_id = _cursor.getInt(_cursorIndexOfKeyId);
          final int _tmpErrcode;
          _tmpErrcode = _cursor.getInt(_cursorIndexOfErrcode);
          final String _tmpErrmsg;
          _tmpErrmsg = _cursor.getString(_cursorIndexOfErrmsg);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          final String _tmpNick;
          _tmpNick = _cursor.getString(_cursorIndexOfNick);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final int _tmpGender;
          _tmpGender = _cursor.getInt(_cursorIndexOfGender);
          final String _tmpPhone;
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
          final String _tmpBirthday;
          _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
          final String _tmpFamily;
          _tmpFamily = _cursor.getString(_cursorIndexOfFamily);
          final String _tmpRole;
          _tmpRole = _cursor.getString(_cursorIndexOfRole);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpDirection;
          _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
          final String _tmpDomain;
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
          final String _tmpBrief;
          _tmpBrief = _cursor.getString(_cursorIndexOfBrief);
          final String _tmpAddress;
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
          final String _tmpWork_start;
          _tmpWork_start = _cursor.getString(_cursorIndexOfWorkStart);
          final int _tmpTimes;
          _tmpTimes = _cursor.getInt(_cursorIndexOfTimes);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final int _tmpFollowers;
          _tmpFollowers = _cursor.getInt(_cursorIndexOfFollowers);
          final int _tmpMin_price;
          _tmpMin_price = _cursor.getInt(_cursorIndexOfMinPrice);
          final int _tmpUser_type;
          _tmpUser_type = _cursor.getInt(_cursorIndexOfUserType);
          // Same positional constructor call as in queryAll; the two must be kept in the same
          // order.
          _result = new LoginUserInfo(_tmpKey_id,_tmpErrcode,_tmpErrmsg,_tmpId,_tmpNick,_tmpName,_tmpImage,_tmpGender,_tmpPhone,_tmpBirthday,_tmpFamily,_tmpRole,_tmpTitle,_tmpDirection,_tmpDomain,_tmpBrief,_tmpAddress,_tmpWork_start,_tmpTimes,_tmpDuration,_tmpFollowers,_tmpMin_price,_tmpUser_type);
        } else {
          // A null return means no row had this id; callers must check for it before using the
          // result.
          _result = null;
        }
        // Committed even when nothing was found, since the read itself succeeded.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Cursor and statement are cleaned up here on both the found and the not-found paths.
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Ends the transaction in every case; without the earlier success mark it is rolled back.
      __db.endTransaction();
    }
  }
}
