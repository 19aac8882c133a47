/*
 * Creates and checks the SQLite schema behind AppDataBase and hands out its DAOs. createOpenHelper
 * wraps a RoomOpenHelper delegate with these callbacks: on first creation it builds both tables
 * and the Room master row; when Room recreates the schema it drops them; on open it validates the
 * columns and gives the opened database to the base class. Each DAO getter builds its DAO at most
 * once. clearAllTables empties both tables in one transaction. Both table names are registered
 * with the InvalidationTracker, so observers of those tables hear about writes.
 */
package com.briveno.mingxintai.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The database class that Room.databaseBuilder loads by name, written by hand beside the DAO
 * Impls (the build runs no annotation processor). Version 3: account_table and userinfo_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
    // This string is stored in room_master_table when the database is created, and it is passed to
    // RoomOpenHelper as both the current and the legacy hash. On open, Room compares it with the
    // stored row and refuses a database whose hash differs, so a schema change needs a new string
    // along with a new version.
    private static final String IDENTITY_HASH = "mingxintai-account-db-3";

    // Every column except id is NOT NULL, so each insert must supply all of them. SQLite assigns
    // id when no value is given.
    private static final String CREATE_ACCOUNT = "CREATE TABLE IF NOT EXISTS `account_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `access_token` TEXT NOT NULL, `expires_in` INTEGER NOT NULL, `refresh_token` TEXT NOT NULL, `openid` TEXT NOT NULL, `unionid` TEXT NOT NULL, `currentUser` INTEGER NOT NULL, `login_type` INTEGER NOT NULL, `user_id` TEXT NOT NULL)";

    // Rows are keyed by key_id. The text id column has no unique constraint, so the same id can
    // appear in several rows.
    private static final String CREATE_USERINFO = "CREATE TABLE IF NOT EXISTS `userinfo_table` (`key_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `errcode` INTEGER NOT NULL, `errmsg` TEXT NOT NULL, `id` TEXT NOT NULL, `nick` TEXT NOT NULL, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `gender` INTEGER NOT NULL, `phone` TEXT NOT NULL, `birthday` TEXT NOT NULL, `family` TEXT NOT NULL, `role` TEXT NOT NULL, `title` TEXT NOT NULL, `direction` TEXT NOT NULL, `domain` TEXT NOT NULL, `brief` TEXT NOT NULL, `address` TEXT NOT NULL, `work_start` TEXT NOT NULL, `times` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `followers` INTEGER NOT NULL, `min_price` INTEGER NOT NULL, `new` INTEGER NOT NULL)";

    private volatile AccountDao _accountDao;

    private volatile LoginUserDao _loginUserDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The 3 given to the delegate is the schema version. RoomOpenHelper compares it with the
        // stored version to decide whether to create the tables, migrate them or recreate them.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL(CREATE_ACCOUNT);
                db.execSQL(CREATE_USERINFO);
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The master table holds a single row with the identity hash, and RoomOpenHelper
                // reads it back on later opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `account_table`");
                db.execSQL("DROP TABLE IF EXISTS `userinfo_table`");
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The opened database is stored in mDatabase, where the base class uses it. The
                // invalidation tracker is then set up on that same database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Each table must hold the columns its entity and DAO Impl read and write.
                RoomOpenHelper.ValidationResult account = validate(db, "account_table", "id", "access_token",
                        "expires_in", "refresh_token", "openid", "unionid", "currentUser", "login_type", "user_id");
                // Validation stops at the first table that fails, so a bad account_table hides any
                // problem in userinfo_table.
                if (!account.isValid) {
                    return account;
                }
                return validate(db, "userinfo_table", "key_id", "errcode", "errmsg", "id", "nick", "name",
                        "image", "gender", "phone", "birthday", "family", "role", "title", "direction", "domain",
                        "brief", "address", "work_start", "times", "duration", "followers", "min_price", "new");
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(openCallback).build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    // This only checks that each named column exists; column types, nullability, keys and extra
    // columns are not compared. For example, if account_table has every column but openid, the
    // result is invalid with the message "account_table lacks columns [openid]".
    private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table, String... columns) {
        final Set<String> found = TableInfo.read(db, table).columns.keySet();
        final Set<String> missing = new HashSet<>(Arrays.asList(columns));
        missing.removeAll(found);
        if (missing.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(true, null);
        }
        return new RoomOpenHelper.ValidationResult(false, table + " lacks columns " + missing);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views. The listed names are
        // the tables that observers can watch.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
                "account_table", "userinfo_table");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless the database allows main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction. If either statement throws, endTransaction in
            // the finally block runs without setTransactionSuccessful, so neither table is
            // emptied.
            super.beginTransaction();
            db.execSQL("DELETE FROM `account_table`");
            db.execSQL("DELETE FROM `userinfo_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public AccountDao getAccountDao() {
        // Double-checked locking. Because the field is volatile, the unlocked first read sees a
        // DAO published by another thread. The second check, inside the lock, stops two threads
        // from each building one.
        if (_accountDao == null) {
            synchronized (this) {
                if (_accountDao == null) {
                    _accountDao = new AccountDao_Impl(this);
                }
            }
        }
        return _accountDao;
    }

    @Override
    public LoginUserDao getLoginUserDao() {
        // Same one-time construction as getAccountDao, for the login-user DAO.
        if (_loginUserDao == null) {
            synchronized (this) {
                if (_loginUserDao == null) {
                    _loginUserDao = new LoginUserDao_Impl(this);
                }
            }
        }
        return _loginUserDao;
    }
}
