/*
 * Feedback form in which tapping Save trims the entered text and rejects a blank result with a
 * toast. Otherwise it shows a submitting progress indicator and starts a FeedbackTask that
 * receives this activity. feedbackDesc is stored on the activity before the task starts.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends DfnSherlockActivity implements View.OnClickListener {
	Context context;
	Spinner feedbackTypeSpinner;// 反馈类型
	String feedbackDesc;// 反馈内容
	private EditText feedbackDescEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.feedback_title);
		actionBar.setDisplayHomeAsUpEnabled(true);
		context = this;

		feedbackTypeSpinner = (Spinner) findViewById(R.id.sp_feedback_type);
		feedbackDescEdit = (EditText) findViewById(R.id.et_feedback_desc);
		findViewById(R.id.save_btn).setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.save_btn:
			// Trimmed so that leading and trailing spaces are not kept. A blank result stops the
			// submit before any progress is shown or any task runs.
			feedbackDesc = feedbackDescEdit.getText().toString().trim();
			if (StringUtils.isBlank(feedbackDesc)) {
				Navigator.showToastResource(this, R.string.feedbackdesc_emptyerror);
				return;
			}
			showProgress(R.string.submitting);
			executeTask(new FeedbackTask(this));
			break;
		}
	}
}
