package com.eltario.dfnapp.activity.carwings.greendrive;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GreenDriveTrendWebClient extends WebViewClient
{
	final GreenDriveSearchTrendActivity activity;
	
	private String firstArgument;
	
	private String secondArgument;
	
	public GreenDriveTrendWebClient(GreenDriveSearchTrendActivity activity, String arg0, String arg1)
	{
		super();
		this.activity = activity;
		firstArgument = arg0;
		secondArgument = arg1;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		activity.webView.loadUrl("javascript:load('" + firstArgument + "','" + secondArgument
				+ "')");
	}
}
