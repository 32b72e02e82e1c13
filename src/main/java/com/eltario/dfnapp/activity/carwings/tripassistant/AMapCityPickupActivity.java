/*
 * City picker. It reads the cities with the requested attribute from the local city store, sorts
 * them by the pinyin initials of their names, and shows them in an indexable list with fast
 * scroll. Taps go to CityItemClickListener, which returns the chosen city. When the store is
 * empty, the screen shows a network-error toast and, if online, starts a background download. The
 * list is still built from what the store holds at that moment. The store helper is closed in
 * onDestroy.
 */
package com.eltario.dfnapp.activity.carwings.tripassistant;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.CityListAdapter;
import com.eltario.dfnapp.database.CityDownloadHelper;
import com.eltario.dfnapp.model.SortedItem;
import com.eltario.dfnapp.task.InitCityDownloadTask;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.view.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 高德地图 城市列表界面<BR>
 * 传入的 intentextra_nametag 为城市属性（0 为全部城市），选中城市后以结果码24返回城市信息
 */
public class AMapCityPickupActivity extends DfnSherlockActivity {

	private CityDownloadHelper cityLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amapcitypickup_activity);

		ActionBar actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.selectcity);
		actionBar.setDisplayHomeAsUpEnabled(true);

		cityLoader = new CityDownloadHelper(this);
		if (cityLoader.isEmpty()) {
			// 本地还没有城市数据，后台重新下载
			Navigator.showToastResource(this, R.string.network_error);
			if (application.isNetworkConnected())
				new InitCityDownloadTask(this, application).execute();
		}

		// 按城市名拼音首字母排序
		int attribute = getIntent().getIntExtra("intentextra_nametag", 0);
		// If the intent has no such extra, the attribute falls back to 0.
		ArrayList<HashMap<String, String>> cities = cityLoader.queryByAttribute(attribute);
		ArrayList items = new ArrayList();
		for (HashMap<String, String> city : cities) {
			SortedItem item = new SortedItem();
			// The initials are only the sort key. The full city map stays as the item's data for
			// the adapter and the click handler.
			item.setName(StringUtils.toPinyinInitials(city.get("CITY_NAME")));
			item.setData(city);
			items.add(item);
		}
		Collections.sort(items);

		IndexableListView listView = (IndexableListView) findViewById(R.id.city_listview);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(new CityListAdapter(this, items));
		listView.setOnItemClickListener(new CityItemClickListener(this));
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cityLoader is always set in onCreate, so it is non-null when this runs.
		cityLoader.close();
	}
}
