/*
 * Tests the charge-pile list reached from the app center as a visitor. Each test sets or omits a
 * location fix through LocationManagerProxy before opening the screen, and loseFix() clears it
 * after every test so no position carries over. hint() reads the result line, list() unwraps the
 * pull-to-refresh view, and station() reads a station name by data index from the adapter behind
 * its header wrapper.
 */
package com.eltario.dfnapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.ChargePileActivity;
import com.eltario.dfnapp.activity.DlrShowInMapActivity;
import com.eltario.dfnapp.activity.MainTabFragmentActivity;
import com.eltario.dfnapp.adapter.ChargePileAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 充电桩：按定位城市、站名或全国查询充电站，点选后在地图上显示
 */
@RunWith(RobolectricTestRunner.class)
public class ChargePileTest {

	@After
	public void loseFix() {
		LocationManagerProxy.clearFix();
	}

	/** 以访客身份进入主界面，在应用中心点“充电桩查询” */
	static ChargePileActivity openFromAppCenter() {
		MainTabFragmentActivity main = AppFlow.open(MainTabFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabFragmentActivity.class).putExtra("intentextra_nametag", 0));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Tab 3 is the app center; its search button only exists once that tab's content is built.
		AppFlow.waitFor(() -> main.findViewById(R.id.btn_chargesPileStationSearch) != null);
		main.findViewById(R.id.btn_chargesPileStationSearch).performClick();
		return (ChargePileActivity) AppFlow.follow(main);
	}

	static String hint(ChargePileActivity screen) {
		return ((TextView) screen.findViewById(R.id.locationhints)).getText().toString();
	}

	static ListView list(ChargePileActivity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.lv_chargePiles)).getRefreshableView();
	}

	static String station(ChargePileActivity screen, int index) {
		// The adapter is wrapped in a HeaderViewListAdapter because of the pull-down header;
		// getItemMap takes a data index, so station(screen, 0) is list position 1.
		return ((ChargePileAdapter) ((android.widget.HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter())
				.getItemMap(index).get("CHARGE_STATION_NAME").toString();
	}

	@Test
	public void theStationsOfTheLocatedCityAreListedAndOneIsShownOnTheMap() {
		LocationManagerProxy.setFix(23.3870, 113.1700);// 广州花都
		ChargePileActivity screen = openFromAppCenter();
		// The fix arrives asynchronously; waiting for it first lets the list load for the located
		// city.
		AppFlow.waitForFirstFix();
		assertTrue(AppFlow.waitFor(() -> hint(screen).startsWith("充电站点数目为")));
		assertEquals("充电站点数目为:3", hint(screen));
		assertEquals("花都汽车城充电站", station(screen, 0));
		assertTrue(AppFlow.texts(screen).contains("快充4 慢充8"));
		assertTrue(AppFlow.texts(screen).contains("距离:33km"));// 珠江新城离花都约33公里

		// 列表第1行（位置1，位置0是下拉头）在地图上显示
		ListView list = list(screen);
		// Position 1 is the first station, data index 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// peek leaves the intent queued, so AppFlow.follow(screen) below can open the map screen.
		Intent map = shadowOf(screen).peekNextStartedActivity();
		assertEquals(DlrShowInMapActivity.class.getName(), map.getComponent().getClassName());
		HashMap station = (HashMap) map.getSerializableExtra("intentextra_nametag");
		assertEquals("花都汽车城充电站", station.get("DLR_SHORT_NAME"));
		assertEquals("113.17500", station.get("LONGITUDE"));
		assertEquals("020-86733399", station.get("SE_HOT_LINE"));
		assertTrue(AppFlow.texts(AppFlow.follow(screen)).contains("经销商地图"));

		// 没有经纬度的充电站不打开地图
		ShadowToast.reset();
		// Position 3 is data index 2, a station without coordinates.
		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals("琶洲充电站", station(screen, 2));
		assertEquals("该充电桩暂无位置信息", ShadowToast.getTextOfLatestToast());
		// The map intent was consumed by follow above, so null here means this click started
		// nothing.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void searchingByStationNameLooksInAllCities() {
		LocationManagerProxy.setFix(23.3870, 113.1700);
		ChargePileActivity screen = openFromAppCenter();
		AppFlow.waitForFirstFix();
		assertTrue(AppFlow.waitFor(() -> hint(screen).equals("充电站点数目为:3")));

		((EditText) screen.findViewById(R.id.search_condition)).setText("望京");
		// A name search ignores the located city and returns matches from any city.
		screen.findViewById(R.id.searchbtn).performClick();
		assertTrue(AppFlow.waitFor(() -> hint(screen).equals("充电站点数目为:1")));
		assertEquals("望京充电站", station(screen, 0));

		((EditText) screen.findViewById(R.id.search_condition)).setText("不存在的站");
		screen.findViewById(R.id.searchbtn).performClick();
		assertTrue(AppFlow.waitFor(() -> hint(screen).equals("充电站点数目为0")));
		// Data rows are the adapter count minus header and footer views, so zero means no station
		// rows remain.
		assertEquals(0, list(screen).getAdapter().getCount() - list(screen).getHeaderViewsCount()
				- list(screen).getFooterViewsCount());
	}

	@Test
	public void withoutAPositionTheStationsOfTheWholeCountryAreListedAfterTheTimeout() {
		ChargePileActivity screen = openFromAppCenter();
		// Without a fix, 12 seconds of looper time passes the location wait, after which the
		// nationwide stations load without distances.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(AppFlow.waitFor(() -> hint(screen).equals("充电站点数目为:5")));
		assertTrue(AppFlow.texts(screen).contains("距离:--"));
	}
}
