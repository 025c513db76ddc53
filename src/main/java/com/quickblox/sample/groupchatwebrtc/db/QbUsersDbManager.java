/*
 * Caches call users in an SQLite table named users inside the database groupchatwebrtcDB, version
 * 1. One shared helper, built on the application context, takes writes through saveAllUsers and
 * serves reads through getAllUsers. Rows are keyed by user id, so saving the same user again
 * overwrites the stored row instead of adding a second one.
 */
package com.quickblox.sample.groupchatwebrtc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * The call users last loaded from the server, kept in a local table.
 */
public class QbUsersDbManager extends SQLiteOpenHelper {

    private static QbUsersDbManager sInstance;

    private QbUsersDbManager(Context context) {
        super(context, "groupchatwebrtcDB", null, 1);
    }

    public static synchronized QbUsersDbManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QbUsersDbManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY, login TEXT, full_name TEXT, tags TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveAllUsers(ArrayList<QBUser> users, boolean clearOld) {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts run in one transaction. If one fails part way, endTransaction rolls
        // everything back because setTransactionSuccessful was never reached, and the table stays
        // as it was.
        db.beginTransaction();
        try {
            if (clearOld) {
                // With clearOld, users missing from the new list disappear; without it they stay
                // in the table.
                db.delete("users", null, null);
            }
            for (QBUser user : users) {
                ContentValues values = new ContentValues();
                values.put("id", user.getId());
                values.put("login", user.getLogin());
                values.put("full_name", user.getFullName());
                values.put("tags", user.getTags() == null ? null : user.getTags().getItemsAsString());
                // CONFLICT_REPLACE swaps out an existing row with the same id instead of failing
                // the insert.
                db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<QBUser> getAllUsers() {
        ArrayList<QBUser> users = new ArrayList<>();
        // Tags are stored but not read back here, so the returned users carry only id, login and
        // full name, ordered by id. An empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query("users", new String[]{"id", "login", "full_name"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            QBUser user = new QBUser();
            user.setId(cursor.getInt(0));
            user.setLogin(cursor.getString(1));
            user.setFullName(cursor.getString(2));
            users.add(user);
        }
        cursor.close();
        return users;
    }
}
