/*
 * Mirrors the web view's loading progress into the owning activity's progress bar, and asks the
 * bar to redraw after each update so the new value shows.
 */
package com.eltario.dfnapp.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web 加载方法重写
 * 
 */
final class BrandNewsChromeClient extends WebChromeClient {

	final BrandNewsActivity activity;

	BrandNewsChromeClient(BrandNewsActivity brandNewsActivity) {
		activity = brandNewsActivity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.postInvalidate();
	}
}
