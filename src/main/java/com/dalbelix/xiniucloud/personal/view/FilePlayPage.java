/*
 * Shows one lesson file: a URL containing ".pdf" or ".PDF" is rendered in a PDFView, and anything
 * else is played from a local copy in a GSY video player. For a PDF, downFile first looks for a
 * file with the same name in the app's files directory; if none is found, it downloads the file,
 * renames it and loads it. For video, initPlay builds the player, and its onPrepared callback both
 * enables rotation and reports the duration through saveStudyTime. The isPlay and isPause flags
 * are set by that callback and by the lifecycle methods. They decide whether rotations reach the
 * player and whether onDestroy releases it.
 */
package com.dalbelix.xiniucloud.personal.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.service.DownloadUtil;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.StringUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.common.utils.down.service.DownLoadService;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

/**
 * 文件播放详情页
 */
public class FilePlayPage extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.detail_player)
    StandardGSYVideoPlayer detailPlayer;
    @BindView(R.id.layout_ab)
    RelativeLayout layout_ab;


    /**
     * 当前页索引
     */
    private Integer pageNumber = 0;
    /**
     * Thumbnail shown before playback. initPlay creates it once, and loadCoverImage fills it, so
     * it must exist before loadCoverImage runs.
     */
    private ImageView imageView;
    /**
     * True from onPause to onResume; onConfigurationChanged passes rotations to the player only
     * while it is false.
     */
    private boolean isPause;
    /**
     * Set only in onPrepared. Until then, onDestroy does not release the player and
     * onConfigurationChanged does not forward rotations.
     */
    private boolean isPlay;
    /**
     * Stays null on the PDF path, which is why onBackPressed, onDestroy and the listeners check it
     * before use.
     */
    private OrientationUtils orientationUtils;
    private String Fileurl;
    private int lessonId, lessonType;
    /**
     * True once downFile has a local or downloaded copy to show. If it is still false after the
     * scan, a download is started.
     */
    private boolean ishave = false;
    private GSYVideoOptionBuilder gsyVideoOption;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_file_play_page;
    }

    /**
     * Puts lessonId, fileurl and title into the intent. lessonType is not put, so for pages opened
     * here initData reads its default of -1.
     */
    public static void startTo(Context context, int lessonId, String fileurl, String title) {
        Intent intent = new Intent(context, FilePlayPage.class);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("fileurl", fileurl);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        setTitle(StringUtils.isEmpty(title) ? "" : title);
        lessonId = getIntent().getIntExtra("lessonId", -1);
        lessonType = getIntent().getIntExtra("lessonType", -1);
        Fileurl = getIntent().getStringExtra("fileurl");
        // A missing lessonId (default -1) or an empty URL stops here after the toast. Neither
        // downFile nor initPlay runs, and the views keep their layout visibility.
        if (lessonId < 0 || StringUtils.isEmpty(Fileurl)) {
            ToastUtil.show("信息获取异常！");
            return;
        }

        // The check is a substring test, so ".pdf" anywhere in the URL, not only at its end,
        // selects the PDF branch.
        if (Fileurl.indexOf(".pdf") >= 0 | Fileurl.indexOf(".PDF") >= 0) {
            detailPlayer.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            downFile(Fileurl);
        } else {
            detailPlayer.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            File files = new File(DownLoadService.DOWNLOAD_PATH + "/" + new File(Fileurl.trim()).getName());
            Fileurl = "file://" + DownLoadService.DOWNLOAD_PATH + "/" + new File(Fileurl.trim()).getName();
            initPlay();
        }


    }

    @OnClick({})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Must run after Fileurl holds the local path. It builds the thumbnail, the orientation helper
     * and the option builder, and reuses the image view and the builder if they already exist.
     */
    private void initPlay() {
        if (imageView == null) {
            imageView = new ImageView(this);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        loadCoverImage(Fileurl, R.mipmap.bg_start);
        //隐藏title
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        //隐藏返回按钮
        detailPlayer.getBackButton().setVisibility(View.GONE);
        //设置旋转
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //播放前不可旋转
        orientationUtils.setEnable(false);
        if (gsyVideoOption == null) {
            gsyVideoOption = new GSYVideoOptionBuilder();
        }
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true) //滑动调节
                .setRotateViewAuto(false) //关闭自动旋转
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(Fileurl)
                .setCacheWithPlay(false)
                .setVideoTitle(StringUtils.isEmpty(getIntent().getStringExtra("title")) ? "" : getIntent().getStringExtra("title"))
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        Log.i("-----", "6666666");
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        isPlay = true;
                        // Reports the player's duration once per prepare. Integer division drops
                        // the remainder, e.g. 125400 becomes 125.
                        saveStudyTime(detailPlayer.getDuration() / 1000);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        Log.i("-----", "77777777");
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        Log.i("-----", "55555555");
                        if (orientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            orientationUtils.setEnable(!lock);
                        }
                    }
                }).build(detailPlayer);
        // Replaces the player's own fullscreen handling: the orientation helper rotates the screen
        // first, then the player opens its fullscreen window.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("-----", "00000000");
                //直接横屏
                orientationUtils.resolveByClick();
                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(mContext, true, true);
            }
        });

    }

    /**
     * Sets default options on this Glide request manager and loads url into imageView, so
     * imageView must already exist. frame(1000000) asks for the frame at one second, since Glide
     * takes microseconds, and res shows while loading and on error.
     */
    public void loadCoverImage(String url, int res) {
        Glide.with(getApplicationContext())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(1000000)
                                .centerCrop()
                                .error(res)
                                .placeholder(res))
                .load(url)
                .into(imageView);
    }


    /**
     * Registered through onLoad in both PDF loads; it does nothing with the page count.
     */
    @Override
    public void loadComplete(int nbPages) {

    }

    /**
     * Registered through onPageChange; page changes are not stored, so pageNumber keeps its start
     * value.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }


    /**
     * Sends the seconds value together with lessonId; the success callback ignores the answer.
     */
    private void saveStudyTime(int studyTime) {
        RequestClient.getInstance().saveStudyTime(lessonId, studyTime).
                enqueue(new CompleteCallBack<Object>(mContext, false) {
                    @Override
                    public void success(Object o) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Log.i("-----", "33333333");
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        // backToProtVideo runs first to return the screen to portrait. If the player was in its
        // fullscreen window, backFromWindowFull closes it and returns true, and the activity stays
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        Log.i("-----", "2222222");
        // getCurrentPlayer is used so the pause reaches the fullscreen player when one is open.
        detailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("-----", "8888888");
        // Release happens only after onPrepared. On the PDF path, or for a video that never
        // prepared, the player is left as it is.
        if (isPlay && detailPlayer != null) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("-----", "6876767676767");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(getApplicationContext(), "横屏", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getApplicationContext(), "竖屏", Toast.LENGTH_SHORT).show();

        }

        // Rotation is passed to the player only while playing and not paused. The two trues
        // hide the action bar and the status bar, as in the fullscreen button.
        if (isPlay && !isPause) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }


    /**
     * Looks in the app's files directory for the URL's last path segment, e.g. a URL ending in
     * /doc/guide.pdf looks for guide.pdf. A hit loads at once. A miss downloads to _guide.pdf,
     * renames it to guide.pdf and loads that, so the next visit finds it in the scan.
     */
    private void downFile(String url) {
        ishave = false;
        final String name = new File(url.trim()).getName();
        //先查找本地有没有
        File files = null;
        File file2files = new File(AppContext.context.getFilesDir().getAbsolutePath());
        File[] subFile = file2files.listFiles();
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                String filename = subFile[iFileLength].getName();
                // 判断文件名是否一致
                if (filename.equals(name)) {
                    files = subFile[iFileLength];
                    if (files != null) {
                        Uri uris = Uri.fromFile(files);
                        if (pdfView != null && uris != null) {
                            ishave = true;
                            // recycle clears any document already shown before the new one loads.
                            pdfView.recycle();
                            try {
                                // Wires this activity as page and load listener. An
                                // IllegalStateException from load is dropped, so the page stays
                                // open without a document.
                                pdfView.fromUri(uris)
                                        .defaultPage(pageNumber)
                                        .onPageChange(this)
                                        .enableAnnotationRendering(true)
                                        .onLoad(this)
                                        .spacing(0) // in dp
                                        .load();
                            } catch (IllegalStateException ignored) {
                            }

                        }
                    } else {
                        ishave = false;
                        ToastUtil.show("获取资源异常！");
                    }
                    // The first matching name ends the scan.
                    break;
                } else {
                    ishave = false;
                }
            } else {
                ishave = false;
            }
        }
        if (!ishave) {
            // The download is written as "_" + name and renamed only on success, so the plain name
            // that the scan looks for appears only after a completed download.
            DownloadUtil.get().download(url, AppContext.context.getFilesDir().getAbsolutePath(), "_" + name, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(final File file) {
                    // The view is updated inside runOnUiThread, which runs the block on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtils.isEmpty(file)) {
                                File nfile = FixFileName(AppContext.context.getFilesDir().getAbsolutePath() + "/_" + name, name);
                                // If FixFileName returns null, the downloaded file itself is
                                // shown.
                                Uri uri = Uri.fromFile(nfile == null ? file : nfile);
                                if (pdfView != null && uri != null) {
                                    ishave = true;
                                    pdfView.recycle();
                                    try {
                                        pdfView.fromUri(uri)
                                                .defaultPage(pageNumber)
                                                .onPageChange(FilePlayPage.this)
                                                .enableAnnotationRendering(true)
                                                .onLoad(FilePlayPage.this)
                                                .spacing(0) // in dp
                                                .load();
                                    } catch (IllegalStateException ignored) {
                                    }

                                }
                            } else {
                                ToastUtil.show("文档地址出错！");
                            }
                        }
                    });
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed(Exception e) {
                    ToastUtil.show("文档下载失败：" + e.getMessage());
                }
            });
        }


    }


    /**
     * Renames filePath to newFileName in the same folder, e.g. <files>/_guide.pdf with guide.pdf
     * gives <files>/guide.pdf. Returns null when the source is missing or the new name is blank;
     * otherwise it returns a File for the new path.
     */
    public File FixFileName(String filePath, String newFileName) {
        File f = new File(filePath);
        if (!f.exists()) { // 判断源文件是否存在
            return null;
        }
        String s = newFileName.trim();
        if ("".equals(s) || s == null) {
            return null;
        }
        String newFilePath = "";
        if (f.isDirectory()) { // 判断是否为文件夹
            newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + s;
        } else {
            newFilePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + s;
        }

        File nf = new File(newFilePath);
        try {
            f.renameTo(nf);
        } catch (Exception err) {
            err.printStackTrace();
            return null;
        }
        return new File(newFilePath.trim());
    }
}
