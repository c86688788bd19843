/*
 * SQLite helper for download.db, which holds one table, thread_info. A single instance is shared
 * per application context. A version bump recreates the table empty.
 */
package com.dalbelix.xiniucloud.common.utils.down.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库，表 thread_info 的列与 ThreadDAOImpl 的 SQL 对应
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "download.db";
    private static final int VERSION = 1;
    private static final String SQL_CREATE = "create table thread_info(_id integer primary key autoincrement,"
            + "classId integer, fildUrl text, fileName text, imgUrl text, length integer, thread_start integer,"
            + " thread_end integer, finished integer, name text, des text, type integer, status integer,"
            + " down_time text, url text, thread_id integer)";
    private static final String SQL_DROP = "drop table if exists thread_info";
    /**
     * Replaced only when a different application context is passed in.
     */
    private static DBHelper sHelper;
    private Context context;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Keeps the application context, never an activity context.
        Context app = context.getApplicationContext();
        if (sHelper == null || sHelper.context != app) {
            sHelper = new DBHelper(app);
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on upgrade. VERSION must rise whenever the table layout
        // changes.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }
}
