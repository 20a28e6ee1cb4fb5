/*
 * Makes links clicked in the WebView load in that same WebView.
 */
package com.example.qupudaquan;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// 在WebView内加载新页面，不交给浏览器
public class WebViewClientDemo extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true means the WebView skips its own handling of this URL.
        return true;
    }
}
