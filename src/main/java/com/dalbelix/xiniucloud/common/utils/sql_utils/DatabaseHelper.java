/*
 * Creates down_table in the database file named by the caller. On any version change it drops and
 * recreates that table, so the stored rows are lost.
 */
package com.dalbelix.xiniucloud.common.utils.sql_utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载表 down_table，列与 DownloadService 读取的对应
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String SQL_CREATE = "create table down_table(_id integer primary key autoincrement,"
            + " classId integer, name text, des text, imgUrl text, fildUrl text, type integer, bf integer,"
            + " size integer, status integer)";

    /**
     * Unlike DBHelper, this has no shared instance: each new helper opens its own connection to
     * the named file.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists down_table");
        db.execSQL(SQL_CREATE);
    }
}
