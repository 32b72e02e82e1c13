package com.eltario.dfnapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.fragment.BaseFragment;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.eltario.dfnapp.fragment.EmissionReductionFragment;
import com.eltario.dfnapp.fragment.EnergySavingFragment;

/**
 * 环保先锋：节能、减排两页计算与分享
 */
public class EnvironmentalPioneerActivity extends DfnBaseFragmentActivity implements View.OnClickListener {
	private TextView energySavingTitle;
	private TextView emissionReductionTitle;
	private EnergySavingFragment energySavingFragment;
	private EmissionReductionFragment emissionReductionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.environmentalpioneer_activity);
		setTitle(R.string.environmentalpioneer_title);

		energySavingTitle = (TextView) findViewById(R.id.energysaving_title);
		emissionReductionTitle = (TextView) findViewById(R.id.emissionreduction_title);
		energySavingTitle.setOnClickListener(this);
		emissionReductionTitle.setOnClickListener(this);

		energySavingFragment = new EnergySavingFragment(application, this, this);
		emissionReductionFragment = new EmissionReductionFragment(application, this, this);
		// 默认显示节能
		showFragment(energySavingFragment, energySavingTitle, emissionReductionTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.energysaving_title:
			showFragment(energySavingFragment, energySavingTitle, emissionReductionTitle);
			break;
		case R.id.emissionreduction_title:
			showFragment(emissionReductionFragment, emissionReductionTitle, energySavingTitle);
			break;
		}
	}

	/** 显示选中的页，并标出当前标题 */
	private void showFragment(BaseFragment fragment, TextView selected, TextView other) {
		selected.setClickable(false);
		selected.setBackgroundResource(R.color.themered);
		other.setClickable(true);
		other.setBackgroundResource(android.R.color.darker_gray);
		getSupportFragmentManager().beginTransaction().replace(R.id.environmentalpioneer_content, fragment).commit();
	}
}
