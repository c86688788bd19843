/*
 * Downloads one file for the service and reports progress to the client's Messenger. downLoad
 * schedules a once-a-second TimerTask that sends MSG_UPDATE with the byte count, length and
 * classId. It then starts one DownLoadThread on the shared pool, resuming from a saved record when
 * one exists. The thread issues a ranged GET and writes each chunk into the preallocated file at
 * its offset, adding to mFinished and saving progress through dao (status 1 while running, 2 when
 * paused or failed). Reaching the end of the stream leads to checkAllThreadsFinished, which stops
 * the timer and sends MSG_FINISHED. mFinished and isPause are shared by the download thread, the
 * timer thread and the service.
 */
package com.dalbelix.xiniucloud.common.utils.down.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dalbelix.xiniucloud.common.utils.down.db.ThreadDAOImpl;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadTask {
	/**
	 * Shared with the service's InitThread, so init work and downloads run on the same pool.
	 */
	public static ExecutorService sExecutorService = Executors
			.newCachedThreadPool();
	private FileInfo mFileInfo = null;
	/**
	 * Total bytes of the file done, counting bytes saved before a resume, not just bytes read in
	 * this run.
	 */
	private int mFinished = 0;
	public boolean isPause = false;
	/**
	 * downLoad starts a single thread whatever this value is.
	 */
	private int mThreadCount = 1; // 线程数量
	public List<DownLoadThread> threadList;
	private Messenger messenger;
	private Timer mTimer = new Timer();
	private ThreadDAOImpl dao;

	public DownLoadTask(Context mContext, FileInfo mFileInfo,
			int mThreadCount, Messenger messenger) {
		this.mFileInfo = mFileInfo;
		this.mThreadCount = mThreadCount;
		this.messenger = messenger;
		dao = new ThreadDAOImpl(mContext);
		Log.e("mTimer", mTimer.toString());
	}

	public void setMessenger(Messenger messenger) {
		this.messenger = messenger;
	}

	public void downLoad() {
		// First update after 1 s, then every 1 s. Call downLoad only once per task, because
		// cancelTimer discards the timer. Scheduled before the thread starts, since a short file
		// can finish (and cancel the timer) at once.
		mTimer.schedule(timerTask, 1000, 1000);
		// 2.读取数据库的线程信息
		threadList = new ArrayList<DownLoadThread>();
		// A record with classId >= 1 means saved progress; its finished count is kept and only the
		// range and length are reset. Example: length 1000 and finished 400 give start_ 400, the
		// header "bytes=400-1000" and a write position of 400.
		FileInfo downloadFileInfo = dao.queryThread(mFileInfo.classId + "");
		// 3.判断是否存在线程信息
		if (downloadFileInfo != null && downloadFileInfo.classId >= 1) {

			downloadFileInfo.thread_start = 0;
			downloadFileInfo.thread_end = mFileInfo.length;
			downloadFileInfo.length = mFileInfo.length;

			// 4.存在 继续下载
			DownLoadThread thread = new DownLoadThread(downloadFileInfo);
			sExecutorService.execute(thread);
			// The list is created empty just above, so the thread is always added.
			if (!threadList.contains(thread)) {
				threadList.add(thread);
			}

		} else {
			// 4.不存在 开启线程

			mFileInfo.thread_start = 0;
			mFileInfo.thread_end = mFileInfo.length;
			mFileInfo.finished = 0;

			DownLoadThread thread = new DownLoadThread(mFileInfo);
			sExecutorService.execute(thread);
			if (!threadList.contains(thread)) {
				threadList.add(thread);
			}

		}

	}

	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (isPause) {
				// The update below is still sent on this tick, so the client gets the count at the
				// moment of pausing.
				cancelTimer();
			}
			Message msg = new Message();
			msg.what = DownLoadService.MSG_UPDATE;

			Bundle bundle = new Bundle();
			bundle.putInt("mFinished", mFinished);
			bundle.putInt("length", mFileInfo.length);
			bundle.putInt("classId", mFileInfo.classId);

			msg.setData(bundle);

			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 取消timer轮询
	 */
	private synchronized void cancelTimer() {
		// the timer's pause tick and the finish check may both get here: the second one has nothing to cancel
		if (mTimer == null) {
			return;
		}
		// Nulling both fields makes any later call return at the guard above.
		timerTask.cancel();
		timerTask = null;

		mTimer.cancel();
		mTimer = null;

	}

	/**
	 * 下载线程
	 */
	class DownLoadThread extends Thread {
		private FileInfo mThreadInfo;
		/** 线程是否执行完毕的标志 */
		public boolean isFinished = false;
		/** 线程ID */
		private int id;

		@Override
		public boolean equals(Object o) {

			if (o instanceof DownLoadThread) {
				DownLoadThread bean = (DownLoadThread) o;
				return id == bean.id;
			}
			// Equality uses classId against other DownLoadThreads and identity otherwise.
			return super.equals(o);
		}

		public DownLoadThread(FileInfo mThreadInfo) {
			this.mThreadInfo = mThreadInfo;
			id = mThreadInfo.classId;

		}

		public void run() {
			super.run();
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream input = null;
			try {

				URL url = new URL(mThreadInfo.fildUrl);
				conn = (HttpURLConnection) url.openConnection();
				// A read stalled for 26 s throws and is handled as a failure in the finally block.
				conn.setReadTimeout(26000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				int start_ = mThreadInfo.thread_start + mThreadInfo.finished;
				conn.setRequestProperty("Range", "bytes=" + start_ + "-"
						+ mThreadInfo.thread_end);

				// 设置文件写入位置
				File dir = new File(DownLoadService.DOWNLOAD_PATH);
				File file = new File(dir, mFileInfo.fileName);
				if (!file.getCanonicalPath().startsWith(
						dir.getCanonicalPath() + File.separator)) {
					return;
				}
				raf = new RandomAccessFile(file, "rwd");
				raf.seek(start_);

				// 全局变量mFinished结合
				mFinished += mThreadInfo.finished;

				// the asked range (206), or the whole file (200) when the download starts at 0
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
						|| start_ == 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					input = conn.getInputStream();
					// 1024 << 2 gives a 4096-byte buffer.
					byte[] buffer = new byte[1024 << 2];
					int len = -1;

					while ((len = input.read(buffer)) != -1) {
						// 写入文件
						raf.write(buffer, 0, len);

						mFinished += len;

						// Saved after every chunk, so a resume restarts from the last chunk
						// written.
						dao.updateThread(mThreadInfo.classId,
								mThreadInfo.length, mFinished, 1);

						if (isPause) {
							dao.updateThread(mThreadInfo.classId, 2);
							// isPause is set here, so the finally block leaves the status at 2 and
							// the timer cancels itself on its next tick.
							return;
						}

					}
					// Any other response code skips this block and leaves isFinished false, so the
					// finally block treats the run as failed.
					isFinished = true;
					checkAllThreadsFinished();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// a failed download stops its timer and is kept as paused, so it can be started again
				if (!isFinished && !isPause) {
					dao.updateThread(mThreadInfo.classId, 2);
					cancelTimer();
				}
				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (raf != null) {
						raf.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Shares the object's monitor with cancelTimer. With the single thread in threadList, the
	 * finishing thread always completes the task.
	 */
	private synchronized void checkAllThreadsFinished() {
		boolean allFinished = true;
		for (DownLoadThread thread : threadList) {
			if (!thread.isFinished) {
				allFinished = false;
				break;
			}
		}
		if (allFinished) {
			// Periodic updates are stopped before the final MSG_FINISHED, which carries the
			// FileInfo.
			cancelTimer();
			Message m = new Message();
			m.what = DownLoadService.MSG_FINISHED;
			m.obj = mFileInfo;
			try {
				messenger.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
