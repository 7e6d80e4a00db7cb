/*
 * Singleton SQLite store of accounts in a user table keyed by account, each row holding a password
 * and the millisecond time of its last update. update inserts or replaces, so saving an existing
 * account moves it to the front of findAllByTimeOrder, and findPassword returns "" for an unknown
 * account. The instance keeps the application context, so it outlives any activity passed in.
 */
package com.brareto.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brareto.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored accounts and their passwords. The entry "cur" holds the current account as its
 * password and is never listed as an account.
 */
public class UserDao extends SQLiteOpenHelper {
    private static final String CUR = "cur";
    private static UserDao sInstance;

    private UserDao(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number keeps the existing table as
        // it is.
        super(context, "brareto_user.db", null, 1);
    }

    public static synchronized UserDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDao(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, which lets CONFLICT_REPLACE in update overwrite a row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts or replaces the account with the current time.
     */
    public void update(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("time", System.currentTimeMillis());
        // SQLite's replace deletes the old row and inserts a new one, so the rowid changes as well
        // as the time.
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String account) {
        // Deleting an account that is not stored changes nothing.
        getWritableDatabase().delete("user", "account = ?", new String[]{account});
    }

    /**
     * The account's password, "" when the account is not stored.
     */
    public String findPassword(String account) {
        Cursor cursor = getReadableDatabase().query("user", new String[]{"password"}, "account = ?",
                new String[]{account}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored accounts, newest first.
     */
    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> userInfos = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("user", new String[]{"account", "password"}, "account != ?",
                new String[]{CUR}, null, null, "time DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                userInfos.add(new UserInfo(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return userInfos;
    }
}
