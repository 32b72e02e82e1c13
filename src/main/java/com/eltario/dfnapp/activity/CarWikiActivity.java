/*
 * Shows the car-wiki web page through WebPageActivity.showPage, with its own title, URL resource
 * and page clients.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

import com.eltario.dfnapp.R;

/**
 * 汽车百科
 */
public class CarWikiActivity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPage(R.string.func_carwiki, R.string.carwiki_url,
				new CarWikiWebViewClient(this), new CarWikiChromeClient(this));
	}
}
