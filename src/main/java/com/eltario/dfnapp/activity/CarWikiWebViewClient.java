/*
 * Keeps navigation inside the wiki web view: each requested URL is loaded into the same view and
 * reported to the framework as handled.
 */
package com.eltario.dfnapp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CarWikiWebViewClient extends WebViewClient {

	final CarWikiActivity activity;

	CarWikiWebViewClient(CarWikiActivity carWikiActivity) {
		activity = carWikiActivity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
					
		activity.webView.getContentHeight();
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
