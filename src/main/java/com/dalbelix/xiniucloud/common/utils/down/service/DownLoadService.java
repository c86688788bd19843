/*
 * Runs downloads for a bound client through Messenger messages, all handled on one Handler.
 * MSG_BIND stores the client's reply Messenger and points every existing task at it. MSG_START
 * hands an InitThread to DownLoadTask's shared pool. That thread learns the file size and
 * preallocates the file, then posts MSG_INIT back to the Handler. handleInit then builds and
 * starts a DownLoadTask, records it in mTasks by classId and replies MSG_START. MSG_STOP only sets
 * the task's isPause flag. handleInit sends through the stored reply Messenger, so MSG_BIND is
 * expected before any start.
 */
package com.dalbelix.xiniucloud.common.utils.down.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.common.utils.down.db.ThreadDAOImpl;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownLoadService extends Service {

	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_STOP = "ACTION_STOP";
	public static final String ACTION_UPDATE = "ACTION_UPDATE";
	public static final String ACTION_FINISHED = "ACTION_FINISHED";
	private static final String TAG = "DownLoadService";
	/**
	 * Evaluated when the class loads, so AppContext.context must already be set by then.
	 */
	public static final String DOWNLOAD_PATH = AppContext.context
			.getFilesDir().getAbsolutePath() + "/downloadlist";

	/**
	 * Only InitThread sends this code, back to this service's own Handler.
	 */
	private static final int MSG_INIT = 1;
	public static final int MSG_BIND = 2;
	public static final int MSG_START = 3;
	public static final int MSG_STOP = 4;
	public static final int MSG_UPDATE = 5;
	public static final int MSG_FINISHED = 6;

	/**
	 * Static, so the tasks outlive a single bind; a new start for a classId replaces the earlier
	 * entry.
	 */
	public static Map<Integer, DownLoadTask> mTasks = new LinkedHashMap<Integer, DownLoadTask>();
	private Map<Integer, DownLoadTask> mTasks_s = new LinkedHashMap<Integer, DownLoadTask>();

	private Messenger mActivityMessenger;

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets a new Messenger over the same Handler, so all client messages are
		// handled on that Handler's thread.
		Messenger messenger = new Messenger(mHandler);
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INIT:
				handleInit(msg);
				break;
			case MSG_BIND:
				mActivityMessenger = msg.replyTo;
				Iterator<Map.Entry<Integer, DownLoadTask>> it = mTasks
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, DownLoadTask> entry = it.next();
					// After the client rebinds, progress updates from tasks already running go to
					// the new reply Messenger.
					entry.getValue().setMessenger(mActivityMessenger);
				}
				break;
			case MSG_START:
				handleStart(msg);
				break;
			case MSG_STOP:
				handleStop(msg);
				break;
			}
		}
	};

	private void handleStop(Message msg) {
		FileInfo re = (FileInfo) msg.getData().getSerializable("re");
		Log.e(TAG, "ACTION_STOP");
		DownLoadTask downLoadTask = mTasks.get(re.classId);
		if (downLoadTask != null) {
			// The download thread sees the flag after its next chunk and the timer on its next
			// tick; an unknown classId is ignored.
			downLoadTask.isPause = true;
		}
	}

	private void handleStart(Message msg) {
		FileInfo re = (FileInfo) msg.getData().getSerializable("re");
		Log.e(TAG, "ACTION_START");
		// a file whose task still runs (neither paused nor ended, so its timer is on) gets no second task
		DownLoadTask running = mTasks.get(re.classId);
		if (running != null && !running.isPause && running.timerTask != null) {
			return;
		}
		InitThread mInitThread = new InitThread(re);
		// Given to the pool rather than started, so only its run method is used.
		DownLoadTask.sExecutorService.execute(mInitThread);
	}

	class InitThread extends Thread {
		private FileInfo mFileInfo = null;

		public InitThread(FileInfo mFileInfo) {
			this.mFileInfo = mFileInfo;
		}

		@Override
		public void run() {
			super.run();
			Log.e(TAG, "run");
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				URL url = new URL(mFileInfo.fildUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(6000);
				conn.setRequestMethod("GET");
				// Asking for no compression makes Content-Length the real byte count used to size
				// the file.
				conn.setRequestProperty("Accept-Encoding", "identity");
				int length = -1;
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					length = conn.getContentLength();
				}
				// A non-200 reply or an unknown length (-1) ends here with no message and no
				// database change.
				if (length < 0) {
					return;
				}
				File dir = new File(DOWNLOAD_PATH);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir, mFileInfo.fileName);
				// Canonical paths keep a fileName such as "../x" from resolving outside the
				// download directory.
				if (!file.getCanonicalPath().startsWith(
						dir.getCanonicalPath() + File.separator)) {
					return;
				}
				raf = new RandomAccessFile(file, "rwd");
				// Preallocating the full length lets the download thread seek to any resume offset
				// and write there.
				raf.setLength(length);

				mFileInfo.length = length;

				// Sent back to the Handler so the task is created and mTasks is changed on the
				// Handler thread, not on a pool thread.
				Message msg = mHandler.obtainMessage(MSG_INIT, mFileInfo);
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				// a start that failed is kept as paused, as a failed download is, so it can be started again
				new ThreadDAOImpl(DownLoadService.this).updateThread(mFileInfo.classId, 2);
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void handleInit(Message msg) {
		FileInfo mFileInfo = (FileInfo) msg.obj;
		Log.e(TAG, "1");

		// 启动特定线程下载文件
		DownLoadTask mTask = new DownLoadTask(DownLoadService.this, mFileInfo,
				1, mActivityMessenger);
		mTask.downLoad();
		// Stored only after downLoad has started the task, replacing any paused task for the same
		// classId.
		mTasks.put(mFileInfo.classId, mTask);

		// 更新UI状态
		Message m = new Message();
		m.what = MSG_START;
		m.obj = mFileInfo;

		try {
			mActivityMessenger.send(m);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
