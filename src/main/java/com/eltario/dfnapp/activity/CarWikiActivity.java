package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;

/**
 * 汽车百科
 */
public class CarWikiActivity extends DfnSherlockActivity {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.func_carwiki);
		actionBar.setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(R.id.myprogressbar);
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new CarWikiWebViewClient(this));
		webView.setWebChromeClient(new CarWikiChromeClient(this));
		webView.loadUrl(getResources().getString(R.string.carwiki_url));
	}
}
