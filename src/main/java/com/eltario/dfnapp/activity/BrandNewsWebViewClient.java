/*
 * Keeps link navigation inside the same web view: each requested URL is loaded into the view
 * itself, and false is then returned to the framework.
 */
package com.eltario.dfnapp.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrandNewsWebViewClient extends WebViewClient {

	final BrandNewsActivity activity;

	BrandNewsWebViewClient(BrandNewsActivity brandNewsActivity) {
		activity = brandNewsActivity;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return false;
	}
}
