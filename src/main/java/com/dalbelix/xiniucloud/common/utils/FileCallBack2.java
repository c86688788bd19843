/*
 * Extends the okhttputils Callback so that the library's worker thread writes the response body to
 * a file and returns it. Progress is posted to the main thread through a Handler. Subclasses
 * supply inProgress and the library's remaining callbacks.
 */
package com.dalbelix.xiniucloud.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 下载文件到 destDir/destFileName，并在主线程报告进度
 */
public abstract class FileCallBack2 extends Callback<File> {
    /**
     * Fixed by the constructor; the directory is created on demand.
     */
    private String destFileDir;
    private String destFileName;
    /**
     * Expected size in bytes, used for the progress when the response gives no length.
     */
    private long size;
    /**
     * Bound to the main looper, so inProgress always runs on the UI thread, after the write that
     * triggered it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public FileCallBack2(String destFileDir, String destFileName, long size) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
        this.size = size;
    }

    /**
     * Runs on the download thread: writes the body to the file and posts inProgress (0..1, capped
     * at 1) to the main thread each time the whole percent changes.
     */
    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            long length = response.body().contentLength();
            // Falls back to the size given by the caller. If both are 0 or less, no progress is
            // posted at all.
            final long total = length > 0 ? length : size;
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            byte[] buf = new byte[2048];
            long sum = 0;
            // Starts at -1 so that the first chunk always posts.
            int lastPercent = -1;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Example: total 4096 and sum 2048 give 0.5, which is 50%. If the real body is
                    // bigger than the fallback size, progress stays at 1.
                    final float progress = Math.min(1f, sum * 1.0f / total);
                    int percent = (int) (progress * 100);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // progress and total are final copies, so each posted Runnable keeps the
                        // values of its own chunk.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inProgress(progress, total, id);
                            }
                        });
                    }
                }
            }
            fos.flush();
            return file;
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
}
