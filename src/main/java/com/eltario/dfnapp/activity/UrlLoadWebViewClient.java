/*
 * Decides how the WebView in WebViewActivity follows links. For myType 2 the default WebViewClient
 * handling applies. For any other type the URL is loaded in the same view and reported as handled.
 */
package com.eltario.dfnapp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlLoadWebViewClient extends WebViewClient {

    /**
     * 所属界面
     */
    final WebViewActivity activity;

    UrlLoadWebViewClient(WebViewActivity webViewActivity) {
        super();
        activity = webViewActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.myWebView.getContentHeight();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean returnFlag = true;

        // 内容类型为2时按默认方式处理，否则在当前WebView中打开
        if (activity.myType == 2) {
            // WebViewClient's default returns false, which lets the WebView load the URL itself.
            returnFlag = super.shouldOverrideUrlLoading(view, url);
        } else {
            // Loading here and returning true keeps navigation inside this WebView instead of
            // handing the URL to another app.
            view.loadUrl(url);
        }

        return returnFlag;
    }
}
