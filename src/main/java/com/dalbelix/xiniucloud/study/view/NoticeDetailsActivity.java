/*
 * Shows one notice in full. startTo puts the notice id into the launching Intent, and initData
 * reads it back and requests that notice's details. The answer fills the title, publish time and
 * read count, and the notice body is wrapped in an HTML page and loaded into a WebView.
 */
package com.dalbelix.xiniucloud.study.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.base.BaseActivity;
import com.dalbelix.xiniucloud.common.network.CompleteCallBack;
import com.dalbelix.xiniucloud.common.network.RequestClient;
import com.dalbelix.xiniucloud.common.utils.NoDoubleClickUtils;
import com.dalbelix.xiniucloud.common.utils.WebViewUtil;
import com.dalbelix.xiniucloud.study.bean.NoticeDetailsBean;

public class NoticeDetailsActivity extends BaseActivity {


    @BindView(R.id.web)
    WebView web;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_read)
    TextView tv_read;
    /**
     * Holds the id read from the Intent; it is -1 when no "messageId" extra was passed.
     */
    private int messageId = -1;

    /**
     * The "messageId" key written here must match the key initData reads.
     */
    public static void startTo(Context context, int messageId) {
        Intent intent = new Intent(context, NoticeDetailsActivity.class);
        intent.putExtra("messageId", messageId);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

        setTitle("通知详情");
        WebViewUtil.webviewConfig(web);
        messageId = getIntent().getIntExtra("messageId", -1);
        RequestClient.getInstance().getNoticeDeatils(messageId).enqueue(new CompleteCallBack<NoticeDetailsBean>(mContext, true) {

            @Override
            public void success(NoticeDetailsBean data) {
                tv_title.setText(data.name);
                tv_time.setText("发布时间：" + data.addTime);
                // Appending "" turns the value into a String, so the text form of setText is used.
                tv_read.setText(data.showNumber + "");

                // The viewport meta sets the page to the device width and turns off user zoom. The
                // CSS limits images to the full width, so wide images shrink rather than overflow.
                String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
                String url = "<html>" + head + "<body>" +
                        data.content +
                        "</body></html>";
                // With a null base URL, the body's HTML is loaded as text/html in utf-8.
                web.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);

            }
        });

    }

    @OnClick({})
    public void onViewClicked(View view) {
        if (!NoDoubleClickUtils.isDoubleClick()) {
            switch (view.getId()) {
            }

        }
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_notice_details;
    }
}
