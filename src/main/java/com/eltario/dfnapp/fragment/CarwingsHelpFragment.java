/*
 * Shows one layout resource chosen by the caller. newInstance stores the id and onCreateView
 * inflates it. The id is also written to the saved state and read back in onCreate, so a fragment
 * re-created through the no-argument constructor still knows which layout to show.
 */
package com.eltario.dfnapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * <strong>按布局显示的帮助页</strong>
 */
public final class CarwingsHelpFragment extends Fragment {

	/**
	 * sectionNumber is used directly as a layout resource id.
	 */
	public static CarwingsHelpFragment newInstance(int sectionNumber) {
		CarwingsHelpFragment c = new CarwingsHelpFragment();
		c.layoutId = sectionNumber;
		return c;
	}
	
	/**
	 * Stays 0 when neither newInstance nor the saved state supplied an id.
	 */
	private int layoutId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null && savedInstanceState.containsKey("SettingCarwingsHelpFragment:LayoutId"))
			layoutId = savedInstanceState.getInt("SettingCarwingsHelpFragment:LayoutId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SettingCarwingsHelpFragment:LayoutId", layoutId);
	}
}
