/*
 * Runs the dealer search screens under Robolectric. Before each test, the guide page is marked as
 * shown, the test waits for the dealer table to be downloaded, and any location fix is cleared.
 * The tests then list dealers by position, keyword or city, call a dealer, show one on the map,
 * and pick a dealer from a pinyin-indexed list. They read each list through its adapter's items,
 * and pass a picker's result back to the search screen by hand. The last test empties the local
 * dealer table, so the search has to fetch its results instead.
 */
package com.eltario.dfnapp.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;

import com.amap.api.location.LocationManagerProxy;
import com.baidu.mapapi.map.MapView;
import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DlrIndexableActivity;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.activity.DlrShowInMapActivity;
import com.eltario.dfnapp.database.DlrDownloadHelper;
import com.eltario.dfnapp.model.PinyinItem;
import com.eltario.dfnapp.model.SystemSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 经销商查询：定位、关键字、城市，按拼音首字母索引，地图上的经销商，拨打经销商电话；本地经销商表为空时经路由查询。
 */
@RunWith(RobolectricTestRunner.class)
public class DealerTest {

	private DfnApplication app;

	@Before
	public void firstStartDownloadsTheDealers() {
		app = DfnApplication.getApp();
		// Marking the guide as shown lets the tests open screens without the guide appearing
		// first.
		SystemSettings.getInstance(app).markGuidPageShown();
		// Waits until the downloaded dealer table has rows, so each test starts from the same
		// local data.
		assertTrue(AppFlow.waitFor(() -> !new DlrDownloadHelper(app).isEmptyTable()));
		// Clears any fix left from an earlier test; tests that need a position set their own.
		LocationManagerProxy.clearFix();
	}

	/** 列表中各经销商的简称 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item is expected to be a PinyinItem, whose data map holds the dealer's
			// short name.
			names.add((String) ((PinyinItem) adapter.getItem(i)).getData().get("DLR_SHORT_NAME"));
		}
		return names;
	}

	@Test
	public void searchNearbyByKeywordAndCityThenCallAndShowOnTheMap() {
		LocationManagerProxy.setFix(30.60, 114.30);
		// 不是车主也可以查询经销商
		Activity guide = AppFlow.start();
		guide.findViewById(R.id.nocustomer_btn).performClick();
		Activity main = AppFlow.follow(guide);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		AppFlow.waitFor(() -> main.findViewById(R.id.dlrsearch) != null);
		main.findViewById(R.id.dlrsearch).performClick();
		Activity search = AppFlow.follow(main);
		assertTrue(search instanceof DlrSearchActivity);
		AppFlow.waitForFirstFix();
		ListView list = (ListView) search.findViewById(R.id.dlrsearchlist_listview);
		AppFlow.waitFor(() -> list.getAdapter() != null);
		assertTrue(AppFlow.texts(search).contains("当前经销商：武汉市"));
		// With a Wuhan fix, only the Wuhan dealers are listed.
		assertEquals(List.of("武汉光谷", "武汉汉口"), names(list));

		((EditText) search.findViewById(R.id.search_condition)).setText("光谷");
		search.findViewById(R.id.searchbtn).performClick();
		assertEquals(List.of("武汉光谷"), names(list));
		assertTrue(AppFlow.texts(search).contains("关键字：光谷"));

		// 拨打电话：选售后电话
		shadowOf(app).clearNextStartedActivities();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.calldlr).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("售后：027-87660002", choice.getListView().getAdapter().getItem(1));
		// Item 1 of the choice dialog is the after-sales number, and picking it starts an
		// ACTION_CALL intent whose number part ends with that number.
		shadowOf(choice).clickOnItem(1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().getSchemeSpecificPart().endsWith("027-87660002"));

		// 地图上的经销商
		row.findViewById(R.id.showinmap).performClick();
		Activity map = AppFlow.follow(search);
		assertTrue(map instanceof DlrShowInMapActivity);
		assertTrue(AppFlow.texts(map).contains("经销商地图"));
		// One overlay is expected, for the single dealer shown on the map.
		assertEquals(1, ((MapView) map.findViewById(R.id.bmapView)).getOverlays().size());

		// 换城市：广州
		((EditText) search.findViewById(R.id.search_condition)).setText("");
		search.findViewById(R.id.citypickup_btn).performClick();
		// The request is peeked before following, so its intent can be used to return the picker's
		// result below.
		ShadowActivity.IntentForResult pick = shadowOf(search).peekNextStartedActivityForResult();
		Activity cities = AppFlow.follow(search);
		ListView cityList = (ListView) cities.findViewById(R.id.city_listview);
		for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
			View cityRow = cityList.getAdapter().getView(i, null, cityList);
			if ("广州市".equals(((HashMap) cityRow.findViewById(R.id.city_name).getTag()).get("CITY_NAME"))) {
				// Clicks the row whose tagged record names Guangzhou, wherever it sits in the
				// list.
				cityList.performItemClick(cityRow, i, i);
			}
		}
		shadowOf(search).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertTrue(AppFlow.texts(search).contains("当前经销商：广州市"));
		assertEquals(List.of("广州启辰", "广州天河"), names(list));
	}

	@Test
	public void aFixWithoutACityListsAllDealers() {
		// 上海：附近没有已知的地点，定位结果不带城市名
		LocationManagerProxy.setFix(31.2304, 121.4737);
		Activity search = AppFlow.open(DlrSearchActivity.class, new Intent(app, DlrSearchActivity.class));
		AppFlow.waitForFirstFix();
		ListView list = (ListView) search.findViewById(R.id.dlrsearchlist_listview);
		assertTrue(AppFlow.texts(search).contains("定位失败，请手动选择城市"));
		assertEquals(List.of("北京亚运村", "广州启辰", "广州天河", "武汉光谷", "武汉汉口", "襄阳启辰"), names(list));
	}

	@Test
	public void withoutAFixAllDealersAreIndexedByPinyinAndOneIsPicked() {
		Activity indexable = AppFlow.open(DlrIndexableActivity.class, new Intent(app, DlrIndexableActivity.class));
		// Advances the main looper by 13 seconds, so tasks delayed within that span run before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		ListView list = (ListView) indexable.findViewById(R.id.dlrindexable_listview);
		assertTrue(AppFlow.texts(indexable).contains("定位失败，请手动选择城市"));
		assertEquals(List.of("北京亚运村", "广州启辰", "广州天河", "武汉光谷", "武汉汉口", "襄阳启辰"), names(list));

		SectionIndexer index = (SectionIndexer) list.getAdapter();
		List<Object> letters = List.of(index.getSections());
		// The list is sorted by pinyin: the Beijing dealer has b at 0, the two Guangzhou dealers
		// have g at 1 and 2, the two Wuhan dealers have w at 3 and 4, and the Xiangyang dealer has
		// x at 5.
		assertEquals(1, index.getPositionForSection(letters.indexOf("g")));
		assertEquals(5, index.getPositionForSection(letters.indexOf("x")));
		// 没有该字母的经销商时，跳到前一个有经销商的字母
		assertEquals(1, index.getPositionForSection(letters.indexOf("h")));

		View row = list.getAdapter().getView(3, null, list);
		// Row 3 is the first Wuhan dealer in the sorted list, so its code is returned with result
		// code 21 and the screen finishes.
		list.performItemClick(row, 3, 3);
		assertEquals(21, shadowOf(indexable).getResultCode());
		HashMap dealer = (HashMap) shadowOf(indexable).getResultIntent().getSerializableExtra("intentextra_nametag");
		assertEquals("H2102", dealer.get("DLR_CODE"));
		assertTrue(indexable.isFinishing());
	}

	@Test
	public void withAnEmptyLocalTableTheSearchAsksTheRouter() {
		// Empties the local dealer table, so the search cannot answer from local data.
		app.getSQLiteHelper().getWritableDatabase().delete("T_Table_fours_download", null, null);
		Intent intent = new Intent(app, DlrSearchActivity.class);
		intent.putExtra("dlrsearch_type", 2);
		Activity search = AppFlow.open(DlrSearchActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		ListView list = (ListView) search.findViewById(R.id.dlrsearchlist_listview);
		assertTrue(AppFlow.waitFor(() -> list.getAdapter() != null));
		// Search type 2 is expected to list just these two dealers, out of the six listed in other
		// tests.
		assertEquals(List.of("广州启辰", "襄阳启辰"), names(list));

		((EditText) search.findViewById(R.id.search_condition)).setText("广州");
		search.findViewById(R.id.searchbtn).performClick();
		assertTrue(AppFlow.waitFor(() -> names(list).equals(List.of("广州启辰"))));

		// Resets the toasts first, so the wait below only passes on a toast caused by this search.
		ShadowToast.reset();
		((EditText) search.findViewById(R.id.search_condition)).setText("北京");
		search.findViewById(R.id.searchbtn).performClick();
		assertTrue(AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("没有找到经销商信息", ShadowToast.getTextOfLatestToast());
		// A search that finds nothing leaves the list empty instead of keeping the earlier rows.
		assertEquals(0, list.getAdapter().getCount());
	}
}
