package com.dalbelix.xiniucloud.common.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 的通用设置
 */
public class WebViewUtil {

    /**
     * JavaScript on, pages fitted to the screen width, links kept inside the WebView and no access
     * to local files.
     */
    public static void webviewConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient());
    }
}
