/*
 * Shows a page in a WebView under an action bar with a back arrow; the title and content come from
 * intent extras. onCreate reads the extras, configures the WebView and starts loading, then
 * attaches UrlLoadWebViewClient and ProgressChromeClient, each given this activity.
 */
package com.eltario.dfnapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;

public class WebViewActivity extends DfnSherlockActivity {
	  WebView myWebView;
	  ProgressBar myProgressBar;
	  private ActionBar bar;
	  private int titleResId;
	  int myType;
	  private String url;
	  private int messageResId;
	  private String htmlData;
	  
	  
	  
 
	@Override
    public final boolean handleMenuItem(MenuItem item) {
		// Home finishes the activity; every item, handled or not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();

			break;
	
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle b) {
	    super.onCreate(b);
	    setContentView(R.layout.webview_activity);
	    bar = sherlockActionBar();
		//设置ActionBar为可点击，会加Home键前加上返回箭头
		bar.setDisplayHomeAsUpEnabled(true);
		/* 获取从外部传入的titleResId的资源ID */
		if (this.getIntent().getExtras().getInt("intentextra_nametag") !=0){
			titleResId = this.getIntent().getExtras().getInt("intentextra_nametag");
			if(1 == this.getIntent().getExtras().getInt("intentextra_nametag2")){
				messageResId = this.getIntent().getExtras().getInt("intentextra_msg");
				url = getResources().getString(messageResId);
				myType=1;
			}else if(2 == this.getIntent().getExtras().getInt("intentextra_nametag2")){
				htmlData = this.getIntent().getExtras().getString("intentextra_msg");
				myType=2;
			}else{
				url=this.getIntent().getExtras().getString("intentextra_msg");
				myType=0;
			}
			}
		/* 设置标题 */
		bar.setTitle(titleResId);
		myProgressBar = (ProgressBar)findViewById(R.id.myprogressbar);
	    myWebView = (WebView)findViewById(R.id.wv);
	    myWebView.getSettings().setAllowFileAccess(true);  
	    // These two setters exist only from API 16, so older devices skip them while plain file
	    // access stays allowed.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
	    	myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	    }
	    myWebView.getSettings().setJavaScriptEnabled(true);
	    myWebView.getSettings().setSupportZoom(true);
	    myWebView.getSettings().setBuiltInZoomControls(true);
	    myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
	    if (myType == 2){
	    	myWebView.getSettings().setDefaultTextEncodingName("UTF-8");
	    	myWebView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
	    }else{
	    	myWebView.loadUrl(url);
	    }
	    myWebView.setWebViewClient(new UrlLoadWebViewClient(this));
	    myWebView.setWebChromeClient(new ProgressChromeClient(this));
	}
	
	
}
