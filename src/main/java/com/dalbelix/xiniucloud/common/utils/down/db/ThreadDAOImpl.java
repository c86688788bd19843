/*
 * Keeps FileInfo download records in the SQLite table thread_info and maps rows back into FileInfo
 * objects. Every method takes its database from DatabaseManager.getInstance, passing the DBHelper
 * fetched in the constructor. All methods except close are synchronized on the instance, so calls
 * through one object run one at a time. Deletes and updates match rows by classId. The two list
 * queries split rows by status: queryAllFinishThread takes status 0 and queryAllLoadingThread
 * takes every other value.
 */
package com.dalbelix.xiniucloud.common.utils.down.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class ThreadDAOImpl implements ThreadDAO {
	
	private DBHelper dbHelper = null;
		
	public ThreadDAOImpl(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	@Override
	public synchronized void insertThread(FileInfo threadInfo) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// Placeholders bind by position, so the Object array must stay in the same order as the
		// column list. down_time is not written here, and only the four-argument update sets it.
		database.execSQL("insert into thread_info(classId,fildUrl,fileName,imgUrl,length,thread_start,thread_end,finished,name,des,type,status) values(?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[]{threadInfo.classId, threadInfo.fildUrl, threadInfo.fileName, threadInfo.imgUrl, threadInfo.length, 
				threadInfo.thread_start, threadInfo.thread_end, threadInfo.finished, threadInfo.name, threadInfo.des, threadInfo.type, threadInfo.status });
	}

	@Override
	public synchronized void deleteThread(int id) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// The int id is compared against the classId column, not a separate id column.
		database.execSQL("delete from thread_info where classId = ?", 
				new Object[]{id});
	}

	@Override
	public synchronized void updateThread(int classId, int finished, int status, String down_time) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// This is the only method that writes down_time, which queryAllFinishThread later reads
		// back.
		database.execSQL("update thread_info set finished = ?,status = ? ,down_time = ? where classId = ?", 
				new Object[]{finished, status, down_time, classId});
	}
	@Override
	public synchronized void updateThread(int classId, int length, int finished, int status) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// The parameters arrive as length, finished, status, but the array is reordered to match
		// the placeholders: finished, status, length, classId.
		database.execSQL("update thread_info set finished = ?,status = ? ,length = ? where classId = ?", 
				new Object[]{finished, status, length, classId});
	}
	@Override
	public synchronized void updateThread(int classId, int status) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		database.execSQL("update thread_info set status = ? where classId = ?", 
				new Object[]{status, classId});
	}

	@Override
	public synchronized FileInfo queryThread(String classId) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// classId is bound as a string here, while the update and delete methods bind it as an
		// int.
		Cursor cursor = database.rawQuery("select * from thread_info where classId = ?", new String[]{classId});
		// The object is created before the loop, so when no row matches, the caller gets a
		// FileInfo with default fields (classId 0, strings null) rather than null.
		FileInfo thread = new FileInfo();
		// If several rows share the classId, each pass overwrites the fields, so the last row read
		// wins. down_time is not copied.
		while (cursor.moveToNext()) {		
			thread.classId = cursor.getInt(cursor.getColumnIndex("classId"));
			thread.fildUrl = cursor.getString(cursor.getColumnIndex("fildUrl"));
			thread.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
			thread.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));

			thread.length = cursor.getInt(cursor.getColumnIndex("length"));
			thread.finished = cursor.getInt(cursor.getColumnIndex("finished"));
			thread.thread_start = cursor.getInt(cursor.getColumnIndex("thread_start"));
			thread.thread_end = cursor.getInt(cursor.getColumnIndex("thread_end"));

			thread.name = cursor.getString(cursor.getColumnIndex("name"));
			thread.des = cursor.getString(cursor.getColumnIndex("des"));
			thread.type = cursor.getInt(cursor.getColumnIndex("type"));
			thread.status = cursor.getInt(cursor.getColumnIndex("status"));
		}
		cursor.close();
		return thread;
	}

	@Override
	public synchronized List<FileInfo> queryAllLoadingThread() {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// Any nonzero status is selected, including negative values. Rows whose status is NULL
		// fail the comparison in SQL and are left out. down_time is not read, so it stays null in
		// these results.
		Cursor cursor = database.rawQuery("select * from thread_info where status <> 0", new String[]{});
		List<FileInfo>  lists = new ArrayList<FileInfo>();
		while (cursor.moveToNext()) {
			FileInfo thread = new FileInfo();
			thread.classId = cursor.getInt(cursor.getColumnIndex("classId"));
			thread.fildUrl = cursor.getString(cursor.getColumnIndex("fildUrl"));
			thread.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
			thread.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));

			thread.length = cursor.getInt(cursor.getColumnIndex("length"));
			thread.finished = cursor.getInt(cursor.getColumnIndex("finished"));
			thread.thread_start = cursor.getInt(cursor.getColumnIndex("thread_start"));
			thread.thread_end = cursor.getInt(cursor.getColumnIndex("thread_end"));

			thread.name = cursor.getString(cursor.getColumnIndex("name"));
			thread.des = cursor.getString(cursor.getColumnIndex("des"));
			thread.type = cursor.getInt(cursor.getColumnIndex("type"));
			thread.status = cursor.getInt(cursor.getColumnIndex("status"));
			lists.add(thread);
		}
		cursor.close();
		return lists;
	}
	@Override
	public synchronized List<FileInfo> queryAllFinishThread() {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// Unlike the loading query, this one also copies down_time into each result.
		Cursor cursor = database.rawQuery("select * from thread_info where status = 0", new String[]{});
		List<FileInfo>  lists = new ArrayList<FileInfo>();
		while (cursor.moveToNext()) {
			FileInfo thread = new FileInfo();
			thread.classId = cursor.getInt(cursor.getColumnIndex("classId"));
			thread.fildUrl = cursor.getString(cursor.getColumnIndex("fildUrl"));
			thread.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
			thread.imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));

			thread.length = cursor.getInt(cursor.getColumnIndex("length"));
			thread.finished = cursor.getInt(cursor.getColumnIndex("finished"));
			thread.thread_start = cursor.getInt(cursor.getColumnIndex("thread_start"));
			thread.thread_end = cursor.getInt(cursor.getColumnIndex("thread_end"));

			thread.name = cursor.getString(cursor.getColumnIndex("name"));
			thread.des = cursor.getString(cursor.getColumnIndex("des"));
			thread.type = cursor.getInt(cursor.getColumnIndex("type"));
			thread.status = cursor.getInt(cursor.getColumnIndex("status"));
			thread.down_time = cursor.getString(cursor.getColumnIndex("down_time"));
			lists.add(thread);
		}
		cursor.close();
		return lists;
	}

	@Override
	public void close() {
		// Closes both the readable and the writable handle from DatabaseManager. Unlike the other
		// methods, this one is not synchronized.
		DatabaseManager.getInstance(dbHelper).getReadableDatabase().close();
		DatabaseManager.getInstance(dbHelper).getWritableDatabase().close();
	}

	@Override
	public synchronized boolean isExists(String url, int thread_id) {
		SQLiteDatabase database = DatabaseManager.getInstance(dbHelper).getWritableDatabase();
		// The query filters on the url and thread_id columns, with thread_id bound as its decimal
		// string, for example 3 becomes "3".
		Cursor cursor = database.rawQuery("select * from thread_info where url = ? and thread_id = ?", new String[]{url, thread_id+""});
		// moveToNext returns true only if at least one row matched, so the row contents are never
		// read.
		boolean isExits = cursor.moveToNext();
		cursor.close();
		return isExits;
	}

}
