/*
 * Base for screens that show a fixed web page. Subclasses call showPage from onCreate, which sets
 * the layout and title, enables JavaScript, sets UTF-8 as the default encoding, installs the given
 * clients and loads the URL read from a string resource. The home button closes the screen.
 */
package com.eltario.dfnapp.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;

/**
 * 固定网址的网页界面：标题栏可返回，进度条显示网页加载进度
 */
public abstract class WebPageActivity extends DfnSherlockActivity {
	WebView webView;
	ProgressBar progressBar;

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * 在 onCreate 中调用：显示标题，用所给的 client 打开网页
	 * 
	 * @param titleId 标题的资源 ID
	 * @param urlId 网址的资源 ID
	 */
	protected final void showPage(int titleId, int urlId, WebViewClient webViewClient, WebChromeClient chromeClient) {
		setContentView(R.layout.webview_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(titleId);
		actionBar.setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.myprogressbar);
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		// Both clients are installed before loadUrl, so they already apply to the first load.
		webView.loadUrl(getResources().getString(urlId));
	}
}
