/*
 * Downloads a URL to a file through one shared OkHttpClient. download first builds the request on
 * the caller's thread, then queues it asynchronously. The response handler streams the body to
 * disk, reports whole-percent progress, and finally reports success or failure. Cleanup goes
 * through the close helper on both the error path and the success path.
 */
package com.dalbelix.xiniucloud.common.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（OkHttp，后台线程）。回调都在下载线程上，界面操作由调用方切回主线程。
 */
public class DownloadUtil {
    /**
     * Created on the first get and kept for the life of the process.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Saves url to saveDir/fileName (the directory is created, an existing file replaced).
     * onDownloading gets 0-100 as the percent changes, and always 100 before onDownloadSuccess; with
     * no Content-Length only the 100 comes. A bad URL, a network error or a non-2xx answer gives
     * onDownloadFailed and removes the partial file.
     */
    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            // Leading and trailing blanks are trimmed first.
            request = new Request.Builder().url(url.trim()).build();
        } catch (Exception e) {
            // A URL that OkHttp rejects is reported here, synchronously on the caller's thread,
            // and nothing is queued.
            listener.onDownloadFailed(e);
            return;
        }
        // The callbacks below run on an OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // The body is closed before reporting. No directory or file is touched for a
                    // non-2xx answer.
                    response.close();
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    // The mkdirs result is ignored. If the directory cannot be made, opening the
                    // stream below throws and the catch reports the failure.
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                InputStream is = null;
                FileOutputStream fos = null;
                // Starts at -1 so that the first chunk reports 0% or more.
                int lastProgress = -1;
                try {
                    is = response.body().byteStream();
                    // Is -1 when the server sends no length, and then the progress branch is
                    // skipped.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example with total 5000: after 2048 bytes 204800/5000 gives 40,
                            // after 4096 bytes it gives 81, and at 5000 it gives 100.
                            int progress = (int) Math.min(100, sum * 100 / total);
                            // 100 is held back here so that it is sent only once the stream is
                            // closed, at the end.
                            if (progress != lastProgress && progress < 100) {
                                lastProgress = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                } catch (Exception e) {
                    // Any read, write or open error lands here. The partial file is deleted before
                    // reporting.
                    close(response, fos);
                    file.delete();
                    listener.onDownloadFailed(e);
                    return;
                }
                close(response, fos);
                // Reached only after a full read with no exception.
                listener.onDownloading(100);
                listener.onDownloadSuccess(file);
            }
        });
    }

    /**
     * Closing the response also closes its body stream, which is why the input stream is not
     * closed separately.
     */
    private static void close(Response response, FileOutputStream fos) {
        response.close();
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException ignored) {
        }
    }

    public interface OnDownloadListener {
        /**
         * The saved file.
         */
        void onDownloadSuccess(File file);

        /**
         * Percent done, 0-100; 100 means the file is complete.
         */
        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
