/*
 * Nearby search in two stages sharing one frame. onCreate reads the city and location map from the
 * intent and shows the list of place types. When the type fragment calls select with a view ID,
 * the ID is mapped to a search keyword and a search fragment replaces the list. That transaction
 * goes on the back stack so Back returns to the type list. clear replaces the frame without a
 * back-stack entry.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.Bundle;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.SelectionCallback;
import com.eltario.dfnapp.fragment.DfnBaseFragmentActivity;
import com.eltario.dfnapp.fragment.PoiAroundSearchFragment;
import com.eltario.dfnapp.fragment.PoiAroundTypeFragment;

import java.util.HashMap;

/**
 * 周边搜索：先选择周边类型，再在当前位置周边检索该类型的POI<BR>
 * 选中的POI由PoiItemClickListener以结果码22返回行程助手
 */
public class PoiAroundSearchFragmentActivity extends DfnBaseFragmentActivity implements SelectionCallback {

	// 行程助手传入的城市与位置
	private HashMap<String, Object> cityInfo;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poiaroundsearchfragment_activity);
		setTitle(R.string.poiaroundsearch_title);

		cityInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("intentextra_nametag");
		clear();
	}

	/**
	 * 显示周边类型列表
	 */
	@Override
	public final void clear() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, new PoiAroundTypeFragment(application, this, this))
				.commit();
	}

	/**
	 * 选择周边类型后，按该类型检索周边POI；返回键回到类型列表
	 */
	@Override
	public final void select(int index) {
		String keyword;
		switch (index) {
		case R.id.dining:
			keyword = "餐饮";
			break;
		case R.id.hotel:
			keyword = "酒店";
			break;
		case R.id.hospital:
			keyword = "医院";
			break;
		case R.id.school:
			keyword = "学校";
			break;
		case R.id.cinema:
			keyword = "电影院";
			break;
		case R.id.supermarket:
			keyword = "超市";
			break;
		case R.id.market:
			keyword = "商场";
			break;
		case R.id.bank:
			keyword = "银行";
			break;
		case R.id.attractions:
			keyword = "风景名胜";
			break;
		case R.id.bus:
			keyword = "公交车站";
			break;
		case R.id.park:
			keyword = "公园";
			break;
		default:
			// An unknown ID leaves the current fragment in place and adds no search.
			return;
		}

		// Copies cityInfo so that adding around_keyword does not change the map kept for later
		// searches. cityInfo must be non-null here, because the HashMap copy constructor throws on
		// null.
		HashMap<String, Object> args = new HashMap<String, Object>(cityInfo);
		args.put("around_keyword", keyword);
		Bundle bundle = new Bundle();
		bundle.putSerializable("intentextra_nametag", args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.center_frame, PoiAroundSearchFragment.newInstance(application, this, this, bundle))
				.addToBackStack(null)
				.commit();
	}
}
