package com.dalbelix.xiniucloud.common.utils.down.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands every DAO the one database connection of its helper. SQLiteOpenHelper keeps that
 * connection and opens it again after a close.
 */
public class DatabaseManager {
    private static DatabaseManager sManager;
    private DBHelper helper;

    private DatabaseManager(DBHelper helper) {
        this.helper = helper;
    }

    public static synchronized DatabaseManager getInstance(DBHelper helper) {
        if (sManager == null || sManager.helper != helper) {
            sManager = new DatabaseManager(helper);
        }
        return sManager;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }
}
