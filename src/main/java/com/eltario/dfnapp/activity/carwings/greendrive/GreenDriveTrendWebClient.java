/*
 * Once a page finishes loading in the trend activity's web view, this calls the page's JavaScript
 * load function with the page path and chart type given at construction, each passed as a quoted
 * string argument.
 */
package com.eltario.dfnapp.activity.carwings.greendrive;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class GreenDriveTrendWebClient extends WebViewClient
{
	final GreenDriveSearchTrendActivity activity;
	
	private String pagePath;
	
	private String chartType;
	
	public GreenDriveTrendWebClient(GreenDriveSearchTrendActivity activity, String pagePath, String chartType)
	{
		super();
		this.activity = activity;
		this.pagePath = pagePath;
		this.chartType = chartType;
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		activity.webView.loadUrl("javascript:load('" + pagePath + "','" + chartType
				+ "')");
	}
}
