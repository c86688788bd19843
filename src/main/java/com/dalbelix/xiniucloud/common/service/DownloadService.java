/*
 * A bound service that resumes unfinished downloads: each bind reads every row of the down_table
 * SQLite table, and each row with status 1 gets its own AsyncTask. That task streams the row's URL
 * into a .tmp file under /download/ in the app's files directory, asking only for the bytes past
 * the row's stored size. Progress goes to the UpdatePb a client sets through the service MyBinder
 * returns, and onDestroy stops every read loop through one shared flag. A finished task renames
 * its .tmp file only on success, shows the result and calls stopSelf.
 */
package com.dalbelix.xiniucloud.common.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.common.utils.sql_utils.DatabaseHelper;
import com.dalbelix.xiniucloud.personal.bean.DownSqlBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

	protected static final String TAG = "LLL::";
	/**
	 * Resolved once, when the class loads, so AppContext's instance must exist before this service
	 * is first used.
	 */
	protected static final File fileRootPath = AppContext.getInstance()
			.getFilesDir();
	/**
	 * Each DownloadFile call sets these again, so they hold only the latest row's names and paths;
	 * each task keeps its own copies of the file paths.
	 */
	protected String fileName = ""; // the filename for general
	protected String fileNametemp = "";
	protected static final String fileDownloadPath = "/download/";// 文件存放的路径

	protected String urlStr = "";
	protected File downloaddir; // 文件保存路径
	protected File downloadfile; // 文件路径
	protected File downloadfiletemp;// 文件临时路径
	protected int fileSzie; // 文件大小
	protected int fileCache; // 已缓存文件大小
	private SQLiteDatabase db;
	private List<DownSqlBean> arr_dara = new ArrayList<DownSqlBean>();
	/**
	 * Set to 1 in onDestroy; every task's read loop checks it before each read, so all downloads
	 * stop together.
	 */
	private int is_onDestroy = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "-----this is onBind");
		getData();
		return myBinder;
	}

	private MyBinder myBinder = new MyBinder();

	public class MyBinder extends Binder {
		/**
		 * Lets a bound client reach this instance so it can call setUpdatePb before progress
		 * arrives.
		 */
		public DownloadService getService1() {
			return DownloadService.this;
		}
	}

	private void getData() {
		arr_dara.clear();

		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext(),
				"down_table", null, 1);
		db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("down_table", new String[] { "classId", "name",
				"des", "imgUrl", "fildUrl", "type", "bf", "size", "status" },
				null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The bean constructor takes the columns in its own order (classId, imgUrl,
				// fildUrl, name, des, bf, type, size, status), not the query's order, so the two
				// must change together.
				DownSqlBean item = new DownSqlBean(cursor.getInt(cursor
						.getColumnIndex("classId")), cursor.getString(cursor
						.getColumnIndex("imgUrl")), cursor.getString(cursor
						.getColumnIndex("fildUrl")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("des")), cursor.getInt(cursor
						.getColumnIndex("bf")), cursor.getInt(cursor
						.getColumnIndex("type")), cursor.getInt(cursor
						.getColumnIndex("size")), cursor.getInt(cursor
						.getColumnIndex("status")));

				Log.i(TAG, item.name + " -- " + item.status);
				// 寻找未下载完成的文件，并且开始下载
				if (item.status == 1) {
					Log.i(TAG, item.fildUrl);
					// The stored size becomes the byte offset to resume from; 0 requests the whole
					// file.
					DownloadFile(item.size, item.fildUrl, item.classId);
				}
				arr_dara.add(item);
			}
		}

		cursor.close();
		dbHelper.close();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private UpdatePb updatePb;

	public void setUpdatePb(UpdatePb pb) {
		this.updatePb = pb;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		is_onDestroy = 1;
		super.onDestroy();
	}

	/**
	 * 异步方法下载文件
	 */
	protected void DownloadFile(final int resize, final String downloadUrl,
			final int id) {
		Log.e(TAG, "DownloadFile");
		this.fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		this.fileNametemp = fileName + ".tmp";

		downloaddir = new File(fileRootPath + fileDownloadPath);
		downloadfile = new File(fileRootPath + fileDownloadPath + fileName);
		downloadfiletemp = new File(fileRootPath + fileDownloadPath
				+ fileNametemp);
		if (!downloaddir.exists()) {
			// 存放目录不存在时创建目录
			downloaddir.mkdirs();
		}
		// this download's own files: the fields are set again by the next row before this task runs
		final File downloadfile = this.downloadfile, downloadfiletemp = this.downloadfiletemp;
		// 启动一个异步线程下载
		new AsyncTask<String, Integer, String>() {
			// this download's own size and count: the next row's task would overwrite the service's
			int fileSzie, fileCache;

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onProgressUpdate(Integer... progress) {

				// Percent of this response, e.g. 512 bytes of a 2048-byte body gives 25; fileSzie
				// is above 0 here because doInBackground throws before publishing otherwise.
				int pp = (int) (progress[0] * 100.0 / fileSzie);

				Log.i("------0", "" + progress[0]);
				updatePb.update(progress[0], pp, id); // 设置进度条
				super.onProgressUpdate(progress);
			}

			protected String doInBackground(String... params) {
				try {
					// 创建URL
					fileName = params[0].substring(params[0].lastIndexOf("/") + 1);
					URL myURL = new URL(params[0]);

					// 试着连接
					HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
					conn.setDoInput(true);
					// a resumed file asks only for the bytes it lacks
					if (resize > 0)
						conn.setRequestProperty("Range", "bytes=" + resize + "-");
					// 获取大小
					Log.i("------resize1", "" + resize);
					// getContentLength already opens the connection, so the Range header must be
					// set above this line; connect() below then has no further effect.
					Log.i("------resize2", "" + conn.getContentLength());
					conn.connect();
					InputStream is = conn.getInputStream();
					// For a 206 reply this is the length of the remaining range, not of the whole
					// file.
					fileSzie = conn.getContentLength();// 根据响应获取文件大小
					if (fileSzie <= 0)
						throw new RuntimeException("无法获知文件大小 ");
					if (is == null)
						throw new RuntimeException("stream is null");
					if (!downloaddir.exists()) {
						// 存放目录不存在时创建目录
						downloaddir.mkdirs();
					}
					// 把数据存入路径+文件名
					RandomAccessFile fos = new RandomAccessFile(downloadfiletemp, "rwd");
					// a server that sends the whole file (200) is written from the start
					fos.seek(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? resize : 0);
					byte buf[] = new byte[1024];
					int numread = 0;
					// Counts only the bytes of this response, so a resumed download reports
					// progress starting from 0.
					fileCache = 0;
					while (is_onDestroy != 1) {
						numread = is.read(buf);
						// End of stream counts as success even if closing the streams fails.
						if (numread == -1) {
							try {
								if (conn != null)
									conn.disconnect();
								fos.close();
								if (is != null)
									is.close();
								return "下载成功";
							} catch (Exception ex) {
								Log.e(TAG, "error: " + ex.getMessage());
								return "下载成功";
							}
						}

						// 写入文件
						fos.write(buf, 0, numread);
						fileCache += numread;
						// 动态更改进度
						publishProgress(fileCache);
					}
					// Reached once the service is destroyed mid-read; the .tmp file stays for a
					// later resume.
					return "暂停";
				} catch (IOException | RuntimeException e) {
					 e.printStackTrace();
				}
				return "下载失败";
			}

			protected void onPostExecute(String result) {
				// 下载完成后将临时文件重命名为正式文件
				if (downloadfiletemp.exists() && result.equals("下载成功")) {
					downloadfiletemp.renameTo(downloadfile);
				}
				Log.e(TAG, "onPostExecute");
				Toast.makeText(DownloadService.this, result, Toast.LENGTH_SHORT).show();
				// Runs after any one task ends; a client still bound keeps the service alive.
				stopSelf();
				super.onPostExecute(result);
			}
		}.execute(downloadUrl);
	}
}
