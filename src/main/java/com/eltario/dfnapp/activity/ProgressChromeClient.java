/*
 * Copies web page load progress from WebChromeClient, reported from 0 to 100, into the progress
 * bar of WebViewActivity.
 */
package com.eltario.dfnapp.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

    /**
     * 所属界面
     */
    final WebViewActivity activity;

    ProgressChromeClient(WebViewActivity webViewActivity) {
        super();
        activity = webViewActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.myProgressBar.setProgress(newProgress);
        // postInvalidate asks the bar to redraw with the new value.
        activity.myProgressBar.postInvalidate();

    }

}
