/*
 * Base for screens with two tab-like titles over one content area. Subclasses call initPages once
 * in onCreate, after setContentView. Each title tap then replaces the content with that title's
 * fragment. The selected title is painted in the theme red and made unclickable, while the other
 * is gray and clickable, so tapping the current page does nothing.
 */
package com.eltario.dfnapp.activity;

import android.view.View;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.BaseFragment;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;

/**
 * 两页的界面：点上方的标题切换显示的页，默认显示第一页
 */
public abstract class TwoPageFragmentActivity extends DfnBaseFragmentActivity implements View.OnClickListener {
	private int contentId;
	private TextView firstTitle;
	private TextView secondTitle;
	private BaseFragment firstFragment;
	private BaseFragment secondFragment;

	/**
	 * 在 onCreate 中设置布局和标题后调用
	 * 
	 * @param contentId 放页的布局的 id
	 */
	protected final void initPages(int contentId, int firstTitleId, BaseFragment first,
			int secondTitleId, BaseFragment second) {
		this.contentId = contentId;
		firstTitle = (TextView) findViewById(firstTitleId);
		secondTitle = (TextView) findViewById(secondTitleId);
		firstTitle.setOnClickListener(this);
		secondTitle.setOnClickListener(this);

		firstFragment = first;
		secondFragment = second;
		// The first page is shown right away, so subclasses do not need to pick a default
		// themselves.
		showFragment(firstFragment, firstTitle, secondTitle);
	}

	@Override
	public void onClick(View v) {
		if (v == firstTitle) {
			showFragment(firstFragment, firstTitle, secondTitle);
		} else if (v == secondTitle) {
			showFragment(secondFragment, secondTitle, firstTitle);
		}
	}

	/** 显示选中的页，并标出当前标题 */
	private void showFragment(BaseFragment fragment, TextView selected, TextView other) {
		selected.setClickable(false);
		selected.setBackgroundResource(R.color.themered);
		other.setClickable(true);
		other.setBackgroundResource(android.R.color.darker_gray);
		// replace is committed without a back-stack entry, so Back leaves the screen rather than
		// going to the other page. The same two fragment instances are reused on every switch.
		getSupportFragmentManager().beginTransaction().replace(contentId, fragment).commit();
	}
}
