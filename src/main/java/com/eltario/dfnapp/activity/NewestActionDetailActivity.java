/*
 * Shows one dealer event that was passed in through Intent extras: its title, the date part of its
 * sign-up deadline, its note and its picture. The sign-up row is hidden when the reply flag is
 * "0". Otherwise, tapping the row starts NewestActionParticipateTask, but only for a logged-in,
 * verified user; anyone else gets a toast. The action bar's home button closes the screen.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.ImageLoader;
import com.eltario.dfnapp.util.Navigator;

/**
 * 最近4S店活动界面
 */
public class NewestActionDetailActivity extends DfnSherlockActivity implements View.OnClickListener{
	
	Context context;
	private ActionBar actionBar;
	private TextView titleView;
	private TextView joinEndTimeView;
	private TextView noteView;
	private ImageView actionImageView;
	private LinearLayout participateLayout;
	private ImageLoader imageLoader;
	
	private String actionTitle = "";
	private String joinEndTime = "";
	private String actionNote = "";
	private String actionIsReply = "";
	/** 活动类型 */
	String actionType = "";
	/** 活动编号 */
	String actionCode = "";
	/** 4s店编号 */
	String actionDlrCode = "";
	/** 活动图片路径 */
	private String actionPicUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.newestactiondetail_activity);
		
		// 设置ActionBar
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.newest_action_text);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent extraIntent = getIntent();
		// The caller must supply JoinEndTime and ActionIsReply, because both are dereferenced
		// directly below.
		if (extraIntent != null) {
			actionTitle = extraIntent.getStringExtra("ActionTitle");
			joinEndTime = extraIntent.getStringExtra("JoinEndTime");
			// Keeps only the text before the first space, so "A B" becomes "A". If there is no
			// space, or the space is at index 0, the value is left unchanged.
			if (joinEndTime.indexOf(" ") > 0) {
				joinEndTime = joinEndTime.substring(0,joinEndTime.indexOf(" "));
			}
			actionNote = extraIntent.getStringExtra("ActionNote");
			actionIsReply = extraIntent.getStringExtra("ActionIsReply");
			
			actionType = extraIntent.getStringExtra("ActionType");
			actionCode = extraIntent.getStringExtra("ActionCode");
			actionDlrCode = extraIntent.getStringExtra("ActionDLRCode");
			actionPicUrl = extraIntent.getStringExtra("ActionPicUrl");
		}
		
		context = this;
		titleView = (TextView) findViewById(R.id.tv_action_title);
		joinEndTimeView = (TextView) findViewById(R.id.tv_join_end_time);
		noteView = (TextView) findViewById(R.id.tv_action_note);
		participateLayout = (LinearLayout) findViewById(R.id.ll_participate);
		
		titleView.setText(actionTitle);
		// An empty deadline is shown as "-".
		joinEndTimeView.setText(joinEndTime.equals("") ? "-" : joinEndTime);
		noteView.setText(actionNote);
		// Only the exact value "0" hides the sign-up row; any other value leaves it visible.
		if( actionIsReply.equals("0")) {
			participateLayout.setVisibility(View.GONE);
		}
		
		actionImageView = (ImageView) findViewById(R.id.iv_action_img);
		imageLoader = new ImageLoader(this);
		// These loader settings are assigned before displayImage so that the call uses them.
		imageLoader.defaultImageResId = R.drawable.default_action;
		imageLoader.maxImageSize = 1000;
		imageLoader.displayImage(actionPicUrl, actionImageView);
		
		participateLayout.setOnClickListener(this);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_participate:
		//对于没有激活，登陆的用户，点击报名，弹出消息：只有激活过并且登陆的用户才能报名该活动
			if (application.isLoggedIn() && application.checkUserVerified()) {
				executeTask(new NewestActionParticipateTask(this));
			} else {
				Navigator.showToastResource(this, R.string.msg_justopenformember);
			}
			break;
		}
	}
}
