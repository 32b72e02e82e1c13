/*
 * Hosts two car-center pages in one content container and switches between them from two title
 * tabs. initViews finds the tab titles, loadData builds both child fragments once and shows the
 * Nissan page first, and bindListeners routes both titles to onClick. Each click replaces the
 * container with the chosen fragment, widens its title to weight 3 against weight 1 for the other,
 * and flips which title is marked clickable. The same two fragment instances are reused on every
 * switch.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.DensityUtil;

/**
 * <p>
 * <strong>车型中心</strong>
 */
public class CarCenterFragment extends BaseFragment implements OnClickListener {
	private Context hostContext;
	private DfnBaseFragmentActivity hostActivity;

	private TextView titleView;

	private TextView nissanCenterTitle;
	private TextView qichenCenterTitle;

	private NissanCenterFragment nissanFragment;
	private QichenCenterFragment qichenFragment;

	public CarCenterFragment() {
		super();
	}

	public CarCenterFragment(DfnApplication application,
			Activity activity, Context context) {
		super(application, activity, context);
	}

	@Override
	protected final void initViews() {
		// Both host fields come from getActivity(), so the host must be a DfnBaseFragmentActivity
		// for the cast; loadData hands both fields to the child fragments.
		hostContext = getActivity();
		hostActivity = (DfnBaseFragmentActivity) getActivity();
		titleView = (TextView) findView(R.id.tabs_item_title);
		titleView.setText(R.string.carcenter_text);

		// 初始化标题控件
		nissanCenterTitle = (TextView) rootView
				.findViewById(R.id.nissioncenter_title);
		qichenCenterTitle = (TextView) rootView
				.findViewById(R.id.qichencenter_title);
	}

	@Override
	protected final void loadData() {
		// 默认显示第一个车型页
		nissanCenterTitle.setClickable(false);
		qichenCenterTitle.setClickable(true);
		// The children are created only after initViews has set hostActivity and hostContext,
		// which they receive here.
		nissanFragment = new NissanCenterFragment(application, hostActivity, hostContext);
		qichenFragment = new QichenCenterFragment(application, hostActivity, hostContext);
		hostActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.carcanter_layout_content, nissanFragment)
				.commit();
	}

	@Override
	protected final void bindListeners() {
		nissanCenterTitle.setOnClickListener(this);
		qichenCenterTitle.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// A fresh transaction is made for each click; it is committed only in the two cases for
		// the known title ids.
		FragmentTransaction transaction = hostActivity.getSupportFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.nissioncenter_title:
			// Both titles keep width 0 and a 40dp height, so the LinearLayout splits the width by
			// weight: the selected tab gets 3 and the other 1, which is three quarters against one
			// quarter.
			nissanCenterTitle.setLayoutParams(new LinearLayout.LayoutParams(
					0, DensityUtil.dpToPx(hostContext, 40.0F), 3));
			qichenCenterTitle
					.setLayoutParams(new LinearLayout.LayoutParams(0,
							DensityUtil.dpToPx(hostContext, 40.0F), 1));
			nissanCenterTitle.setClickable(false);
			qichenCenterTitle.setClickable(true);
			transaction.replace(R.id.carcanter_layout_content, nissanFragment)
					.commit();
			break;

		case R.id.qichencenter_title:
			nissanCenterTitle.setLayoutParams(new LinearLayout.LayoutParams(
					0, DensityUtil.dpToPx(hostContext, 40.0F), 1));
			qichenCenterTitle
					.setLayoutParams(new LinearLayout.LayoutParams(0,
							DensityUtil.dpToPx(hostContext, 40.0F), 3));
			nissanCenterTitle.setClickable(true);
			qichenCenterTitle.setClickable(false);
			transaction.replace(R.id.carcanter_layout_content, qichenFragment)
					.commit();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before the super call; initViews later finds the title views
		// through it.
		rootView = inflater.inflate(R.layout.carcenter_activity, container,
				false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
