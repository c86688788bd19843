/*
 * Shows one lesson, fetched by the id passed in the launching intent, either as HTML in a WebView
 * or as a downloaded PDF in a PDFView. initData reads the id, configures the WebView, then
 * requests the lesson details. The success callback stores them and calls setData, which picks a
 * view by lessonType. For type 3 the content goes into the WebView with an image-scaling script
 * appended. For type 1 the file is downloaded and then opened in the PDF view on the UI thread.
 */
package com.dalbelix.xiniucloud.study.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.AppContext;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.service.DownloadUtil;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.ToastUtil;
import com.dalbelix.xiniucloud.study.bean.PostCurriculumDetails;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

public class PostCurriculumDetails_Activity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private PostCurriculumDetails postCurriculumDetails;
    private int lessonId;
    /**
     * Passed as the PDF's default page, so the document opens on its first page (index 0); nothing
     * here changes it.
     */
    private Integer pageNumber = 0;
    @BindView(R.id.webview)
    WebView mWebView;
    private String[] arr = new String[]{"视频", "PDF", "下载", "图文",};
    @BindView(R.id.pdfView)
    PDFView pdfView;

    /**
     * The id is stored under "courseId", the same key initData reads back.
     */
    public static void startTo(Context context, int lessonId) {
        Intent intent = new Intent(context, PostCurriculumDetails_Activity.class);
        intent.putExtra("courseId", lessonId);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        // Falls back to -1 when the extra is absent, and that value is then sent in the request
        // unchanged.
        lessonId = getIntent().getIntExtra("courseId", -1);

        WebSettings settings = mWebView.getSettings();
        settings.setLoadWithOverviewMode(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);

        // JavaScript must be on for the appended img-resizing script in setData to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Runs after the WebView is configured, so HTML arriving in the callback renders with
        // these settings.
        reData(true);
    }

    private void reData(boolean isshow) {
        // The result is kept in postCurriculumDetails before setData, which reads every value from
        // that field.
        RequestClient.getInstance().getClassDetails(lessonId).enqueue(new CompleteCallBack<PostCurriculumDetails>(mContext, isshow) {
            @Override
            public void success(PostCurriculumDetails details) {
                postCurriculumDetails = details;
                setData();
            }
        });
    }

    private void setData() {

        setTitle(postCurriculumDetails.name);
        // Type 3 is rendered as HTML and type 1 as a PDF; any other type changes neither view, and
        // only the title is set.
        if (postCurriculumDetails.lessonType == 3) {
            mWebView.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
            // No base URL is given, and the script is appended after the wrapped content so it
            // runs once the images exist in the page.
            mWebView.loadDataWithBaseURL(null, "<html><body>" + postCurriculumDetails.content + "</body></html>" + js, "text/html; charset=UTF-8", "utf-8", null);
        } else if (postCurriculumDetails.lessonType == 1) {
            mWebView.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            downFile(postCurriculumDetails.fileurl);

        }
    }

    /**
     * Forces every img to full width with automatic height, so pictures scale to the WebView width
     * and keep their aspect ratio.
     */
    private String js = "<script type=\"text/javascript\">" +
            "var imgs = document.getElementsByTagName('img');" +

            "for(var i = 0; i<imgs.length; i++){" +

            "imgs[i].style.width = '100%';" +

            "imgs[i].style.height = 'auto';" +

            "}" +

            "</script>";

    @Override
    public int getContentViewResId() {
        return R.layout.activity_post_curriculum_details_;
    }

    /**
     * The activity registers itself as the page-change and load listener in downFile; these
     * callbacks take no action.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    private void downFile(String url) {



        // The file is saved under the app's private files directory, with "pdf" passed as the
        // third argument.
        DownloadUtil.get().download(url, AppContext.context.getFilesDir().getAbsolutePath(), "pdf",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {

                        // Posting to the UI thread lets the PDF view be touched safely from
                        // whichever thread the listener is called on.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Uri uri = Uri.fromFile(file);
                                pdfView.fromUri(uri)
                                        .defaultPage(pageNumber)
                                        .onPageChange(PostCurriculumDetails_Activity.this)
                                        .enableAnnotationRendering(true)
                                        .onLoad(PostCurriculumDetails_Activity.this)
                                        .spacing(0)
                                        .load();
                            }
                        });


                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // On failure only a toast appears, and the PDF view, already made visible
                        // in setData, is left without a document.
                        ToastUtil.show("文档下载失败！");
                    }
                });


    }

    @OnClick({})
    public void onViewClicked(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
    }
}
