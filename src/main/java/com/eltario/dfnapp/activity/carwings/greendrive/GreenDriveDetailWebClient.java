/*
 * Once a page finishes loading in the detail activity's web view, this calls the page's JavaScript
 * load function, passing the string given to the constructor as its only argument.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GreenDriveDetailWebClient extends WebViewClient
{
	final GreenDriveSearchDetailActivity activity;
	
	private String jsArgument;
	
	public GreenDriveDetailWebClient(GreenDriveSearchDetailActivity activity, String arg)
	{
		super();
		this.activity = activity;
		jsArgument = arg;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		activity.webView.loadUrl("javascript:load('" + jsArgument + "')");
	}
}
