/*
 * Base for the result-sharing screens. onCreate fills an editable text box from the launch
 * intent's extras through the subclass's shareText, and onClick sends whatever the box holds at
 * that moment. The Weibo button puts a progress dialog in WeiboShare's static field and then calls
 * shareStatus. The QQ button packs a title, summary and app name into a Bundle and runs the
 * subclass's runnable on a new thread.
 */
package com.eltario.dfnapp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.WeiboShare;
import com.tencent.connect.share.QQShare;

/**
 * 环保先锋的计算结果分享到新浪微博、QQ：子类给出分享文字和分享到QQ的线程
 */
public abstract class ResultShareActivity extends DfnSherlockActivity implements View.OnClickListener {
	/**
	 * Created in onCreate from the application-wide DfnApplication.qqAuth.
	 */
	QQShare shareHelper;
	private EditText contentEdit;

	/**
	 * @param extras 计算页传来的结果
	 * @return 分享文字
	 */
	protected abstract String shareText(Bundle extras);

	/**
	 * @param params QQ分享的参数
	 * @return 分享到QQ的线程
	 */
	protected abstract Runnable qqShareRunnable(Bundle params);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.share_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		shareHelper = new QQShare(this, DfnApplication.qqAuth);
		// getExtras returns null when the intent carries no extras, and in that case subclasses
		// get null in shareText.
		Bundle extras = getIntent().getExtras();
		contentEdit = (EditText) findViewById(R.id.et_share_content);
		contentEdit.setText(shareText(extras));
		findViewById(R.id.btn_share_weibo).setOnClickListener(this);
		findViewById(R.id.btn_share_qq).setOnClickListener(this);
	}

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
	public void onClick(View v) {
		// Read at click time, so any edits the user made to the prefilled text are what gets
		// shared.
		String content = contentEdit.getText().toString();
		switch (v.getId()) {
		case R.id.btn_share_weibo:
			// The dialog is stored before shareStatus is called, so it is already in place while
			// the share runs.
			WeiboShare.progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.sharing));
			WeiboShare.shareStatus(this, content, null);
			break;
		case R.id.btn_share_qq:
			Bundle params = new Bundle();
			params.putString("title", getResources().getString(R.string.environmentalpioneer_title));
			params.putString("summary", content);
			params.putString("appName", getResources().getString(R.string.app_name));
			// The QQ share runs off the UI thread, and every tap starts a new thread.
			new Thread(qqShareRunnable(params)).start();
			break;
		}
	}
}
