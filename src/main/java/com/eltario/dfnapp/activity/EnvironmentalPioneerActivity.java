/*
 * Two-page calculator screen built on TwoPageFragmentActivity, where the energy-saving and
 * emission-reduction fragments swap in one content area when their titles are tapped.
 * setContentView comes first because initPages looks up both title views in this layout.
 */
package com.eltario.dfnapp.activity;

import android.os.Bundle;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.EmissionReductionFragment;
import com.eltario.dfnapp.fragment.EnergySavingFragment;

/**
 * 环保先锋：节能、减排两页计算与分享
 */
public class EnvironmentalPioneerActivity extends TwoPageFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environmentalpioneer_activity);
		setTitle(R.string.environmentalpioneer_title);
		// 默认显示节能
		initPages(R.id.environmentalpioneer_content,
				R.id.energysaving_title, new EnergySavingFragment(application, this, this),
				R.id.emissionreduction_title, new EmissionReductionFragment(application, this, this));
	}
}
