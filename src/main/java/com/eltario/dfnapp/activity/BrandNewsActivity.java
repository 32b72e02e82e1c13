/*
 * Shows the brand-news web page through WebPageActivity.showPage, with its own title, URL resource
 * and page clients.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

import com.eltario.dfnapp.R;

/**
 * 品牌资讯
 */
public class BrandNewsActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.string.func_brandnews, R.string.brandnews_url,
				new BrandNewsWebViewClient(this), new BrandNewsChromeClient(this));
	}
}
