/*
 * Shows one lesson in one of three presenters and lets the user like, collect, download and share
 * it. onResume fetches the lesson by id through RequestClient, stores it in postCurriculumDetails
 * (null until that first response), and setData then picks a presenter by lessonType: the video
 * player for 0, a PDF for 1 (found in or downloaded into the app files directory by downFile), or
 * the HTML content in the WebView otherwise. Like and collect changes are sent to the server and
 * copied into the local details only after success. Share first fetches share info, then opens a
 * bottom dialog for the share platforms and WeWork. Study time is reported as the video duration
 * once the player is prepared, and as 300 seconds on each setData for the other types.
 */
package com.dalbelix.xiniucloud.study.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;
import com.dalbelix.xiniucloud.common.view.CompletedView;
import com.dalbelix.xiniucloud.personal.view.DownLoadPage;
import com.dalbelix.xiniucloud.personal.view.FilePlayPage;
import com.dalbelix.xiniucloud.study.adapter.PostCurriculumClassAdapter;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumDetails;
import com.dalbelix.xiniucloud.study.bean.ShareInfo;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaLink;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * The two PDF listener interfaces exist so this activity can be passed to the PDFView builder's
 * onPageChange and onLoad calls in downFile; both callbacks are empty.
 */
public class PostCurriculumDetailsActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {
    @BindView(R.id.im_z)
    ImageView im_z;
    @BindView(R.id.pd_pro)
    CompletedView circleProgress;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.im_dowm)
    ImageView im_dowm;
    @BindView(R.id.im_collection)
    ImageView im_collection;
    @BindView(R.id.tv_teacher)
    TextView tv_teacher;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.detail_player)
    StandardGSYVideoPlayer detailPlayer;
    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.tv_courses_num)
    TextView tv_courses_num;
    @BindView(R.id.tv_person_num)
    TextView tv_person_num;
    @BindView(R.id.tv_fraction_num)
    TextView tv_fraction_num;
    @BindView(R.id.tv_des)
    TextView tv_des;
    @BindView(R.id.tv_lessontime)
    TextView tv_lessontime;

    @BindView(R.id.webview)
    WebView mWebView;

    /**
     * Label array indexed directly by lessonType in setData, so lessonType must stay within 0..3
     * or that lookup throws.
     */
    private String[] arr = {"视频", "PDF", "下载", "图文"};
    private PostCurriculumClassAdapter postCurriculumClassAdapter;

    /**
     * Set true when a non-video presenter is shown or the activity pauses, and false again at the
     * start of setData; with isPlay it decides whether rotation switches the player to fullscreen.
     */
    private boolean isPause;
    /**
     * Becomes true the first time the player reports prepared and nothing resets it; onDestroy
     * releases the player only when it is true.
     */
    private boolean isPlay;
    /**
     * Read from the "courseId" extra with -1 as default; sharing refuses any value that is not
     * above 0, and ref can replace it.
     */
    private int lessonId;
    /**
     * Null until the first getClassDetails response arrives; the click handler ignores every
     * button except share while it is null.
     */
    private PostCurriculumDetails postCurriculumDetails;

    /**
     * Recreated on each initPlay after the previous instance's listener is released, so only one
     * orientation listener is active at a time.
     */
    private OrientationUtils orientationUtils;

    /**
     * Kept across initPlay calls so loading another lesson rebuilds the player from the same
     * builder and thumbnail view.
     */
    private GSYVideoOptionBuilder gsyVideoOption;
    private ImageView imageView;


    /**
     * The lesson id is stored under the "courseId" key, which initData reads back; the title also
     * becomes the video title in initPlay.
     */
    public static void startTo(Context context, int lessonId, String title) {
        Intent intent = new Intent(context, PostCurriculumDetailsActivity.class);
        intent.putExtra("courseId", lessonId);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }


    /**
     * Only reads the extras and sets up the list; the lesson itself is loaded by onResume, which
     * runs after this on every start.
     */
    @Override
    public void initData() {
        // A missing or empty title extra becomes an empty title until setData replaces it with the
        // lesson name.
        setTitle(StringUtils.isEmpty(getIntent().getStringExtra("title")) ? "" : getIntent().getStringExtra("title"));
        lessonId = getIntent().getIntExtra("courseId", -1);

        postCurriculumClassAdapter = new PostCurriculumClassAdapter(mContext, 2);
        RecyclerView.LayoutManager analysisLayoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(analysisLayoutManager);
        ((LinearLayoutManager) analysisLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        rv.setAdapter(postCurriculumClassAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration
                .VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.divider_line_20);
        itemDecoration.setDrawable(drawable);
        rv.addItemDecoration(itemDecoration);


    }

    /**
     * Share is allowed before the details arrive because it needs only lessonId; all buttons pass
     * through the double-click check before the switch.
     */
    @OnClick({R.id.im_dowm, R.id.pdfView, R.id.im_collection, R.id.ll_z, R.id.im_share})
    public void onViewClicked(View view) {
        // Download, like and collect need the lesson details, which arrive after onResume.
        if (postCurriculumDetails == null && view.getId() != R.id.im_share) {
            return;
        }
        // When isDoubleClick returns true the whole click is ignored.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.im_dowm:
                    // Download needs write permission; without it the permission is requested with
                    // EXTERNAL_STORAGE_REQ_CODE and this tap ends, so the user taps again once it
                    // is granted.
                    int permiss =
                            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permiss != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQ_CODE);
                        return;
                    } else {
                        // The download page receives the lesson id, cover, file URL, the file name
                        // derived from the URL, name, description and lessonType.
                        DownLoadPage.startTo(mContext, new FileInfo(lessonId, postCurriculumDetails.photo, postCurriculumDetails.fileurl,
                                StringUtils.getFileName(postCurriculumDetails.fileurl), postCurriculumDetails.name, postCurriculumDetails.descriptions, 0, 0, 0, 0, postCurriculumDetails.lessonType, 1));

                    }

                    break;
                case R.id.im_collection://收藏
                    // Any collect value other than -1 counts as collected here and sends -1; -1
                    // sends 1. For example collect 1 sends -1, and after success setIconBack shows
                    // the plain icon.
                    collection(2, postCurriculumDetails.collect != -1 ? -1 : 1);
                    break;
                case R.id.ll_z:
                    // Mirror of collect with the test inverted: likes -1 sends 1, anything else
                    // sends -1.
                    collection(1, postCurriculumDetails.likes == -1 ? 1 : -1);
                    break;

                case R.id.im_share:

                    if (lessonId > 0) {
                        RequestClient.getInstance().getShareInfo(lessonId).enqueue(new CompleteCallBack<ShareInfo>(mContext, false) {
                            @Override
                            public void success(ShareInfo o) {
                                // The share content lives in the web field that showShareDialog
                                // reads; an empty URL falls back to a fixed default, and an empty
                                // title or description becomes empty text.
                                web = new UMWeb(StringUtils.isEmpty(o.shareUrl) ? "http://share.example" : o.shareUrl);
                                web.setTitle(StringUtils.isEmpty(o.shareTitle) ? "" : o.shareTitle);
                                web.setThumb(new UMImage(mContext, o.shareImage));
                                web.setDescription(StringUtils.isEmpty(o.shareContent) ? "" : o.shareContent);
                                if (web != null) {
                                    showShareDialog();
                                } else {
                                    ToastUtil.show("获取分享信息出错！");
                                }
                            }
                        });

                    } else {
                        ToastUtil.show("lessonId 获取错误！");
                    }
                    break;
                case R.id.pdfView:
                    // Tapping the PDF opens the file player only once the current lesson's PDF is
                    // on disk, which ishave tracks, and the URL is not empty.
                    if (postCurriculumDetails != null && ishave) {
                        if (!StringUtils.isEmpty(postCurriculumDetails.fileurl)) {
                            FilePlayPage.startTo(mContext, lessonId, postCurriculumDetails.fileurl, postCurriculumDetails.name);
                        }

                    }
                    break;
            }
        }

    }


    /**
     * The callers pass 1 for like and 2 for collect, and status 1 or -1. The local copy changes
     * only in the success callback, so a failed request leaves the icons as they were.
     */
    private void collection(final int types, final int status) {
        RequestClient.getInstance().setZCollection(lessonId, types, status).
                enqueue(new CompleteCallBack<Object>(mContext, false) {
                    @Override
                    public void success(Object o) {
                        if (types == 1) {
                            postCurriculumDetails.likes = status;
                            // The count follows the new status: likesCount 4 with status 1 becomes
                            // 5, and with status -1 becomes 3.
                            postCurriculumDetails.likesCount += (status == 1 ? 1 : -1);

                        }
                        if (types == 2) {
                            postCurriculumDetails.collect = status;
                        }
                        setIconBack();
                    }
                });
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_post_curriculum_details;
    }

    /**
     * The label resource id is kept for the WeWork link's appName, and the WeWork API is
     * registered with SCHEMA here and unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringId = this.getApplicationInfo().labelRes;
        iwwapi = WWAPIFactory.createWWAPI(this);
        iwwapi.registerApp(SCHEMA);
    }

    /**
     * Switches the screen to another lesson: the old PDF is released before the refetch, whose
     * setData picks the presenter for the new lesson. It passes false where onResume passes true.
     */
    public void ref(int lessonId) {
        this.lessonId = lessonId;
        pdfView.recycle();
        reData(false);


    }


    /**
     * Each response replaces postCurriculumDetails wholesale and redraws everything through
     * setData.
     */
    private void reData(boolean isshow) {
        RequestClient.getInstance().getClassDetails(lessonId).enqueue(new CompleteCallBack<PostCurriculumDetails>(mContext, isshow) {
            @Override
            public void success(PostCurriculumDetails o) {
                postCurriculumDetails = o;
                setData();

            }
        });
    }


    /**
     * Glide's frame option takes microseconds, so 1000000 picks the frame at one second when the
     * URL is a video; res serves as both placeholder and error image. It draws into imageView,
     * which stays null until initPlay has created it.
     */
    public void loadCoverImage(String url, int res) {
        Glide.with(getApplicationContext())
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(1000000)
                                .centerCrop()
                                .error(res)
                                .placeholder(res)
                ).load(url)
                .into(imageView);
    }

    /**
     * Needs postCurriculumDetails set, since the thumbnail, URL and study time come from it.
     * Rotation stays disabled until the video is prepared.
     */
    private void initPlay() {

        if (imageView == null) {
            imageView = new ImageView(this);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(imageView)
                .load(postCurriculumDetails.photo)
                .into(imageView);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);

        //外部辅助的旋转，帮助全屏
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        if (gsyVideoOption == null) {
            gsyVideoOption = new GSYVideoOptionBuilder();
        }
        gsyVideoOption.setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(postCurriculumDetails.fileurl)
                .setCacheWithPlay(false)
                .setVideoTitle(StringUtils.isEmpty(getIntent().getStringExtra("title")) ? "" : getIntent().getStringExtra("title"))
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        isPlay = true;
                        // Reports the player duration divided by 1000 as study time, e.g. 125000
                        // becomes 125; a missing player reports 0.
                        saveStudyTime(detailPlayer != null ? (detailPlayer.getDuration() / 1000) : 0);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        // Leaving fullscreen through the player also returns the screen to
                        // portrait.
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // Locking the player turns automatic rotation off, and unlocking turns it back on,
                // which onConfigurationChanged relies on.
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        })
                .build(detailPlayer);

        // The fullscreen button rotates first through orientationUtils, then opens the player's
        // window fullscreen.
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //直接横屏
                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                detailPlayer.startWindowFullscreen(mContext, true, true);
            }
        });


    }
    /**
     * Null until share info arrives; showShareDialog is only called after it has been set, and
     * every share target reads it.
     */
    private UMWeb web;


    /**
     * Runs only while the player view is bound. It resumes the current player, drops any loaded
     * PDF and clears isPause before choosing a presenter, so each call starts from the same state;
     * each branch shows exactly one of player, PDF view and WebView.
     */
    private void setData() {
        if (detailPlayer != null) {
            detailPlayer.getCurrentPlayer().onVideoResume(false);

            setTitle(postCurriculumDetails.name);
            pdfView.recycle();
            isPause = false;
            // Video lessons keep the player visible and the download button shown, and rebuild the
            // player for the new URL.
            if (postCurriculumDetails.lessonType == 0) {
                detailPlayer.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
                im_dowm.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.GONE);
                initPlay();
            } else if (postCurriculumDetails.lessonType == 1) {
                pdfView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                detailPlayer.setVisibility(View.GONE);
                im_dowm.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.GONE);
                if (detailPlayer != null) {
                    detailPlayer.getCurrentPlayer().onVideoPause();
                }
                isPause = true;
                ishave = false;
                downFile(postCurriculumDetails.fileurl);


            } else {
                detailPlayer.setVisibility(View.GONE);
                pdfView.setVisibility(View.GONE);
                im_dowm.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.GONE);
                if (detailPlayer != null) {
                    detailPlayer.getCurrentPlayer().onVideoPause();
                }
                isPause = true;

                //支持javascript
                WebSettings settings=mWebView.getSettings();
                settings.setLoadWithOverviewMode(true);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setAllowFileAccess(false);
                settings.setAllowFileAccessFromFileURLs(false);


                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient());
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // The content is wrapped in a body, and the js script is appended so every image
                // is stretched to full width with auto height; the base URL is null.
                mWebView.loadDataWithBaseURL(null, "<html><body>" + postCurriculumDetails.content + "</body></html>" + js, "text/html; charset=UTF-8", "utf-8", null);
            }

            tv_courses_num.setText(arr[postCurriculumDetails.lessonType]);
            tv_person_num.setText(postCurriculumDetails.studeNumber + "");
            tv_fraction_num.setText(postCurriculumDetails.qualifiedCredits + "");
            tv_teacher.setText(postCurriculumDetails.teacherName);
            tv_des.setText(postCurriculumDetails.descriptions);
            tv_lessontime.setText("学习时长：" + postCurriculumDetails.lessonTime + "分钟");
            setIconBack();
            postCurriculumClassAdapter.setData(postCurriculumDetails.dataList);
            // Non-video lessons report a fixed 5 * 60 = 300 seconds each time setData runs, which
            // includes every resume; video lessons report from onPrepared.
            if (postCurriculumDetails.lessonType != 0) {
                saveStudyTime(5 * 60);
            }
        }
    }

    /**
     * Only the value 1 shows the active like or collect icon; every other value shows the plain
     * one.
     */
    private void setIconBack() {
        if (postCurriculumDetails.likes == 1) {
            im_z.setImageResource(R.mipmap.uz);
        } else {
            im_z.setImageResource(R.mipmap.z);
        }
        tv_num.setText(postCurriculumDetails.likesCount + "");

        if (postCurriculumDetails.collect == 1) {
            im_collection.setImageResource(R.mipmap.ugz);
        } else {
            im_collection.setImageResource(R.mipmap.gz);
        }

    }

    /**
     * The report is sent with nothing done on success; the response is ignored.
     */
    private void saveStudyTime(int studyTime) {
        RequestClient.getInstance().saveStudyTime(lessonId, studyTime)
                .enqueue(new CompleteCallBack<Object>(mContext, false) {
                    @Override
                    public void success(Object o) {
                    }
                });
    }

    /**
     * Restores portrait first; if the player was in window fullscreen, backFromWindowFull leaves
     * it and the press ends there instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Refetching on every resume gives the first load and also refreshes counts and presenter
     * after returning from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reData(true);
        GSYVideoManager.onResume();

    }

    /**
     * Pauses the current player and marks the screen paused so rotation is ignored until setData
     * runs again.
     */
    @Override
    protected void onPause() {
        if (detailPlayer != null) {
            detailPlayer.getCurrentPlayer().onVideoPause();
        }
        GSYVideoManager.onPause();
        super.onPause();
        isPause = true;
    }

    /**
     * The current player is released only if it ever prepared; all videos, the PDF and the WeWork
     * registration are released afterward.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPlay && detailPlayer != null) {
            detailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        GSYVideoManager.releaseAllVideos();
        if (pdfView != null) pdfView.recycle();
        iwwapi.unregisterApp();

    }

    /**
     * Only a video that has played and is not paused follows a rotation into fullscreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause && detailPlayer != null) {
            detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    /**
     * Shows a toast for the result, an error with its message, or a cancel; the start callback
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "成功了", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Results are forwarded to UMShareAPI so the share SDK can complete the flow it started and
     * call shareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Application label resource id, set in onCreate and read for the WeWork link's appName.
     */
    private int stringId;
    /**
     * APPID and AGENTID go into every WeWork link; SCHEMA is used when registering with the WeWork
     * API.
     */
    private static final String APPID = "YOUR_WEWORK_APP_ID";
    private static final String SCHEMA = "YOUR_WEWORK_SCHEMA";
    private static final String AGENTID = "YOUR_WEWORK_AGENT_ID";
    private IWWAPI iwwapi;
    /**
     * True once the current lesson's PDF exists under its final name, either found by the scan or
     * downloaded; it gates opening the file player.
     */
    private boolean ishave = false;
    /**
     * Request code passed when asking for write permission before a download.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;

    private boolean isloading = false;
    /** Names of the PDFs whose download this screen started and that has not ended yet. */
    private final Set<String> downloading = new HashSet<>();


    /**
     * Passed as the default page on each PDF load; nothing else assigns it, so PDFs open at page
     * 0.
     */
    private Integer pageNumber = 0;


    @Override
    public void loadComplete(int nbPages) {
    }


    @Override
    public void onPageChanged(int page, int pageCount) {
    }


    //修改文件文件名
    public File FixFileName(String filePath, String newFileName) {
        File f = new File(filePath);
        if (!f.exists()) return null;
        String s = newFileName.trim();
        if ("".equals(s) || s == null) return null;
        String newFilePath = null;
        if (f.isDirectory()) {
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

    /**
     * Created on the main thread, so progress posted from the download callback is applied to the
     * view on the main looper; msg.what carries the percentage.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("msg.what==", msg.what + "");
            if (circleProgress != null) {
                circleProgress.setVisibility(View.VISIBLE);
                circleProgress.setProgress(msg.what);
                // A value above 99, e.g. 100, resets the ring to 0 and hides it, so it disappears
                // once the download completes.
                if (msg.what > 99) {
                    circleProgress.setProgress(0);
                    circleProgress.setVisibility(View.GONE);
                }
            }


            super.handleMessage(msg);
        }

    };

    /**
     * Shows the PDF for url, using the last path segment as the local name: ".../docs/a.pdf"
     * becomes "a.pdf", and the download writes "_a.pdf" until it succeeds. A complete local file
     * is loaded directly; otherwise the file is downloaded, renamed to its final name and loaded.
     */
    private void downFile(String url) {
        String name = new File(url.trim()).getName();
        // A resume during the download keeps its "_" file and lets it finish and show the PDF.
        if (downloading.contains(name)) {
            circleProgress.setVisibility(View.VISIBLE);
            return;
        }
        File fileN = null;
        File file = AppContext.context.getFilesDir();
        String path = file.getAbsolutePath();// 获取路径
        // The scan looks only at plain files in the files directory, matching either the final
        // name or the "_" temporary name.
        File[] subFile = new File(path).listFiles();
        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
            if (!subFile[iFileLength].isDirectory()) {
                if (subFile[iFileLength].getName().equals(name)) {
                    fileN = subFile[iFileLength];
                    if (fileN != null) {
                        circleProgress.setVisibility(View.GONE);
                        ishave = true;
                    }
                }

                // A leftover "_" file here is from an ended or interrupted download, since one
                // still running for this name returned early above, so it is deleted before a
                // fresh download.
                if (subFile[iFileLength].getName().equals("_" + name)) {
                    if (subFile[iFileLength] != null) {
                        if (subFile[iFileLength].delete()) {
                            Log.i("删除", "删除_" + name + "成功！");
                        } else {
                            Log.i("删除", "删除_" + name + "失败！");
                        }
                    }

                }
            }
        }

        if (!ishave) {
            circleProgress.setVisibility(View.VISIBLE);
            // Recorded before the download starts so a resume during it takes the early return
            // instead of deleting its temporary file.
            downloading.add(name);
            DownloadUtil.get().download(url, AppContext.context.getFilesDir().getAbsolutePath(), "_" + name, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(final File file) {
                    // Success may arrive off the main thread, so the view work is posted to it,
                    // and the name is cleared from the downloading set there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            downloading.remove(name);
                            if (!StringUtils.isEmpty(file)) {
                                // Renames "_a.pdf" to "a.pdf" so later scans find the complete
                                // file; if the rename helper returns null the downloaded file is
                                // loaded as it is.
                                File files = FixFileName(AppContext.context.getFilesDir().getAbsolutePath() + "/_" + name, name);
                                Uri uri = Uri.fromFile(files == null ? file : files);
                                if (pdfView != null && uri != null) {
                                    ishave = true;
                                    try {
                                        pdfView.fromUri(uri)
                                                .defaultPage(pageNumber)
                                                .onPageChange(PostCurriculumDetailsActivity.this)
                                                .enableAnnotationRendering(true)
                                                .onLoad(PostCurriculumDetailsActivity.this)
                                                .spacing(0) // 以dp为单位在页面之间绘制的间距:
                                                .load();
                                    } catch (Exception e) {
                                        ToastUtil.show("加载错误！");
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
                    // Each progress value is wrapped in a Message and sent to mHandler, which
                    // updates the ring.
                    Message message = new Message();
                    message.what = progress;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Clearing the name on failure lets the next setData start a new
                            // download.
                            downloading.remove(name);
                            circleProgress.setVisibility(View.GONE);
                            ToastUtil.show("文档下载失败！");
                        }
                    });
                }
            });

        } else {
            // ishave true with no matched file means the scan did not set it, so loading stops
            // with an error toast.
            if (fileN == null) {
                ToastUtil.show("加载错误！");
                return;
            }
            Uri uri = Uri.fromFile(fileN);
            if (pdfView != null && uri != null) {
                // Any earlier document is released before the local file is loaded.
                pdfView.recycle();

                try {
                    pdfView.fromUri(uri)
                            .defaultPage(pageNumber)
                            .onPageChange(PostCurriculumDetailsActivity.this)

                            .enableAnnotationRendering(true)
                            .onLoad(PostCurriculumDetailsActivity.this)
                            .spacing(0) // 以dp为单位在页面之间绘制的间距:
                            .load();
                } catch (Exception e) {
                    Log.i("fromUri===", e.toString());
                    ToastUtil.show("加载错误！");
                }
            }
        }

    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns it as lowercase hex;
     * BigInteger drops leading zero digits, so the text can be shorter than 32 characters. A path
     * that is not a regular file gives null.
     */
    private String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            digest.update(buffer, 0, len);
        }
        in.close();
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    //弹出分享图标
    private void showShareDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.share_layout, null);
        final Dialog dialog = new Dialog(this,
                R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_share_weixin:
                        new ShareAction(mContext).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();

                        dialog.dismiss();

                        break;
                    case R.id.view_share_weixinfriend:
                        new ShareAction(mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener).share();

                        dialog.dismiss();
                        break;
                    case R.id.view_share_wxwork://分享到企业微信
                        // The WeWork link is built from the same web object, with fixed fallbacks
                        // for an empty URL, title or description, plus this app's package, label,
                        // APPID and AGENTID.
                        final WWMediaLink link = new WWMediaLink();
                        link.thumbUrl = web.getThumbImage().toUrl();
                        link.webpageUrl = StringUtils.isEmpty(web.toUrl()) ? "http://share.example" : web.toUrl();
                        link.title = StringUtils.isEmpty(web.getTitle()) ? "示例课堂" : web.getTitle();
                        link.description = StringUtils.isEmpty(web.getDescription()) ? "示例课堂" : web.getDescription();
                        link.appPkg = getPackageName();
                        link.appName = getString(stringId);
                        link.appId = APPID;
                        link.agentId = AGENTID;
                        iwwapi.sendMessage(link);

                        dialog.dismiss();
                        break;
                    case R.id.share_qq:
                        new ShareAction(mContext).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(shareListener).share();

                        dialog.dismiss();
                        break;
                    case R.id.share_weibo:
                        new ShareAction(mContext).setPlatform(SHARE_MEDIA.SINA).withMedia(web).setCallback(shareListener).share();
                        dialog.dismiss();
                        break;


                    default:
                        dialog.dismiss();
                        break;
                }


            }
        };
        // All five targets and the cancel button share one listener that dispatches on the clicked
        // view's id.
        ViewGroup mViewWeixin = view.findViewById(R.id.view_share_weixin);
        ViewGroup mViewPengyou = view
                .findViewById(R.id.view_share_weixinfriend);
        ViewGroup mViewWxWork = view
                .findViewById(R.id.view_share_wxwork);
        ViewGroup mViewqq = view.findViewById(R.id.share_qq);
        ViewGroup mViewWeibo = view.findViewById(R.id.share_weibo);
        TextView mBtnCancel = view
                .findViewById(R.id.share_cancel_btn);
        mViewWeixin.setOnClickListener(listener);
        mViewPengyou.setOnClickListener(listener);
        mViewWxWork.setOnClickListener(listener);
        mViewqq.setOnClickListener(listener);
        mViewWeibo.setOnClickListener(listener);
        mBtnCancel.setOnClickListener(listener);
        // Removing the decor padding and applying a full width with bottom gravity makes the
        // dialog a full-width sheet at the bottom of the screen.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 窗口显示在底部
        lp.gravity = Gravity.BOTTOM;
        // 将属性设置给窗口
        window.setAttributes(lp);

    }

    //修改图文格式
    private String js = "<script type=\"text/javascript\">" +
            "var imgs = document.getElementsByTagName('img');" +
            "for(var i = 0; i<imgs.length; i++){" +
            "imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}" +
            "</script>";
}
