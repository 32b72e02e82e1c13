/*
 * Runs the trip assistant and its city picker under Robolectric. The tests set or clear a device
 * position through LocationManagerProxy, open the assistant from the CarWings hub and move between
 * screens. When a search screen closes, its result intent is handed back to the assistant by hand,
 * and the main looper is then idled so the result is handled. Because the tests run in name order
 * and shared state carries over, a later test can depend on what an earlier one left behind. For
 * example, test b sets no position of its own and does not dismiss the first-open tips. Dialog
 * contents are read by building each adapter row and reading its text views.
 */
package com.eltario.dfnapp.carwings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.carwings.CarWingsActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.AMapCityPickupActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.CarwingsHelpActivity;
import com.eltario.dfnapp.activity.carwings.tripassistant.TripAssistantActivity;
import com.eltario.dfnapp.dialog.SearchListDialog;
import com.eltario.dfnapp.model.SystemSettings;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 行程助手：关键字和周边检索选点、设目的地和经过地、收藏路线、选用收藏的路线发送到车；没有定位时的拒绝；城市选择。
 * 单例跨测试保留状态，按名称顺序运行。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TripAssistantTest {

	/** 设备定位在武汉江汉路，从 CarWings 打开行程助手 */
	private static TripAssistantActivity openTrip() {
		// Logs in only if needed, so repeated opens in one run keep the same member session.
		if (!DfnApplication.getApp().isLoggedIn()) {
			AppFlow.loginAsMember();
		}
		CarWingsActivity hub = CarWingsTest.openHubFromAppCenter();
		hub.findViewById(R.id.tripassistant).performClick();
		TripAssistantActivity trip = (TripAssistantActivity) AppFlow.follow(hub);
		// Blocks until the first location fix has been delivered to the assistant, so
		// city-dependent buttons see the current position.
		AppFlow.waitForFirstFix();
		return trip;
	}

	/** 在 from 打开的检索页上点第 index 条结果，把结果交回 from */
	private static void pick(Activity from, Activity search, int index) {
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.searchresult_list)).getRefreshableView();
		// Adds the list's header views to the index, because performItemClick counts header rows
		// in the position. Index 1 with one header therefore clicks adapter position 2.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Picking a row is expected to finish the search screen with a result.
		assertTrue(search.isFinishing());
		// The search screen's own intent stands in for the request that started it, so the
		// assistant receives the same result code and data a real return would deliver.
		shadowOf(from).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Runs the tasks the result handling posted on the main looper before the caller reads the
		// screen.
		idle();
	}

	private static List<String> dialogItems(Dialog dialog) {
		ListView list = (ListView) dialog.findViewById(R.id.dialog_simplelist_list);
		List<String> items = new ArrayList<String>();
		// Builds every row through the adapter rather than reading attached children, so rows that
		// are not on screen are still read.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			items.add(((android.widget.TextView) item.findViewById(R.id.pathname)).getText().toString());
		}
		return items;
	}

	private static SearchListDialog waitForRoads(Dialog before) {
		// Requires a dialog other than the one passed in. Otherwise the still-open earlier
		// SearchListDialog would satisfy the wait at once.
		assertTrue(AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof SearchListDialog));
		return (SearchListDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aKeywordSearchSetsTheDestinationThenTheCollectedRouteIsSentToTheCar() {
		LocationManagerProxy.setFix(30.5810, 114.2900);
		TripAssistantActivity trip = openTrip();
		// 首次打开的提示：不再提示
		Dialog tips = ShadowDialog.getLatestDialog();
		// Choosing not to show the tips again is expected to store the help flag as 1 in the
		// shared settings.
		tips.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals(1, SystemSettings.getInstance(DfnApplication.getApp()).getTripAssistantHelpFlag());

		trip.findViewById(R.id.search_et).performClick();
		Activity search = AppFlow.follow(trip);
		assertTrue(AppFlow.texts(search).contains("当前城市：武汉市"));
		((EditText) search.findViewById(R.id.search_et)).setText("停车场");
		search.findViewById(R.id.search_btn).performClick();
		AppFlow.waitFor(() -> AppFlow.texts(search).contains("楚河汉街停车场"));
		List<String> found = AppFlow.texts(search);
		// The keyword search is limited to the current city, so a car park from another city must
		// not appear among the results.
		assertTrue(found.toString(), found.contains("江汉路停车场") && !found.contains("王府井停车场"));
		pick(trip, search, 1);
		assertTrue(AppFlow.texts(trip).contains("地址：中北路楚河汉街负一层"));

		trip.findViewById(R.id.setasdestination).performClick();
		// Lets posted UI work finish before the map control's visibility is checked.
		idle();
		assertEquals(View.VISIBLE, trip.findViewById(R.id.map_control).getVisibility());

		// 收藏：路线名称不能为空
		trip.findViewById(R.id.favourite_btn).performClick();
		SearchListDialog collect = (SearchListDialog) ShadowDialog.getLatestDialog();
		assertEquals("楚河汉街停车场", collect.getRoadName());
		((EditText) collect.findViewById(R.id.roadname)).setText(" ");
		collect.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals("请输入路线名称", ShadowToast.getTextOfLatestToast());
		assertTrue(collect.isShowing());
		((EditText) collect.findViewById(R.id.roadname)).setText("周末去汉街");
		collect.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(AppFlow.waitFor(() -> "收藏路线到成功".equals(ShadowToast.getTextOfLatestToast())));
		// A successful save hides the map control again.
		assertEquals(View.GONE, trip.findViewById(R.id.map_control).getVisibility());

		// 收藏的路线：原有的和刚收藏的；选用刚收藏的，发送到车
		trip.findViewById(R.id.roads_btn).performClick();
		// Passing collect to the wait ensures the list dialog is a new one and not the save
		// dialog.
		SearchListDialog roads = waitForRoads(collect);
		assertEquals("[去楚河汉街, 周末去汉街]", dialogItems(roads).toString());
		ListView list = (ListView) roads.findViewById(R.id.dialog_simplelist_list);
		// Selects the route saved just before, at list position 1 after the existing route.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		trip.findViewById(R.id.sendtocarwings_btn).performClick();
		SearchListDialog send = (SearchListDialog) ShadowDialog.getLatestDialog();
		assertEquals("周末去汉街", send.getRoadName());
		assertEquals("[楚河汉街停车场]", dialogItems(send).toString());
		send.findViewById(R.id.dialog_generic_btn_button1).performClick();
		// Skips past the loading dialog shown while sending, so the dialog taken next is the
		// outcome of the send.
		assertTrue(AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != send
				&& !(ShadowDialog.getLatestDialog() instanceof com.eltario.dfnapp.dialog.LoadingDialog)));
		Dialog sent = ShadowDialog.getLatestDialog();
		assertTrue(sent.isShowing());
		assertEquals(View.GONE, trip.findViewById(R.id.map_control).getVisibility());

		// 发送到车的路线不在收藏中
		trip.findViewById(R.id.roads_btn).performClick();
		assertEquals("[去楚河汉街, 周末去汉街]", dialogItems(waitForRoads(sent)).toString());
	}

	@Test
	public void bAroundSearchGivesAPassStationAndALongPressGivesTheDestination() {
		TripAssistantActivity trip = openTrip();
		trip.findViewById(R.id.poi_btn).performClick();
		Activity around = AppFlow.follow(trip);
		around.findViewById(R.id.hotel).performClick();
		AppFlow.waitFor(() -> AppFlow.texts(around).contains("江汉路酒店"));
		pick(trip, around, 0);
		// A place with no phone number is shown with the placeholder "--".
		assertTrue(AppFlow.texts(trip).contains("电话：--"));
		// 车载机导航版本 2.0 可设经过地；只有经过地时不能发送
		View passButton = trip.findViewById(R.id.setaspassstation);
		assertEquals(View.VISIBLE, passButton.getVisibility());
		// Only a pass point is set at this stage, so sending is refused until a destination
		// exists.
		passButton.performClick();
		trip.findViewById(R.id.sendtocarwings_btn).performClick();
		assertEquals("请先设置目的地", ShadowToast.getTextOfLatestToast());

		// 长按地图：逆地理编码得到的地址作为目的地
		trip.onMapLongClick(new LatLng(30.5805, 114.2915));
		AppFlow.waitFor(() -> AppFlow.texts(trip).contains("湖北省武汉市江汉区江汉路步行街中段"));
		trip.findViewById(R.id.setasdestination).performClick();
		trip.findViewById(R.id.sendtocarwings_btn).performClick();
		SearchListDialog send = (SearchListDialog) ShadowDialog.getLatestDialog();
		// The send dialog lists the pass point before the destination.
		assertEquals("[江汉路酒店, 湖北省武汉市江汉区江汉路步行街中段]", dialogItems(send).toString());
		// The second button closes the dialog without sending.
		send.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(send.isShowing());
	}

	@Test
	public void cWithoutAPositionTheSearchesAreRefused() {
		LocationManagerProxy.clearFix();
		TripAssistantActivity trip = openTrip();
		// Clears toasts raised while opening, so only the toasts caused by the clicks below are
		// checked.
		drain(trip);
		for (int button : new int[] { R.id.poi_btn, R.id.search_et }) {
			// Resets the toasts on each pass, so the second button cannot pass on the toast left
			// by the first.
			ShadowToast.reset();
			trip.findViewById(button).performClick();
			assertEquals("尚未获取到当前城市，请稍后重试", ShadowToast.getTextOfLatestToast());
			// No activity may be started when the city is still unknown.
			assertNull(shadowOf(trip).peekNextStartedActivity());
		}
	}

	@Test
	public void dTheHelpPagesOpenFromTheMenu() {
		LocationManagerProxy.setFix(30.5810, 114.2900);
		TripAssistantActivity trip = openTrip();
		drain(trip);
		// The menu item opens a page of two help entries; each entry starts its own help activity.
		shadowOf(trip).clickMenuItem(R.id.action_bar_help);
		Activity direct = AppFlow.follow(trip);
		direct.findViewById(R.id.carwingshelp_layout).performClick();
		Activity help = AppFlow.follow(direct);
		assertTrue(help instanceof CarwingsHelpActivity);
		assertTrue(AppFlow.texts(help).contains("第一步：选择目的地"));
		direct.findViewById(R.id.carwingssetting_layout).performClick();
		assertTrue(AppFlow.texts(AppFlow.follow(direct)).contains("第二步：下载路线"));
	}

	@Test
	public void eTheCityPickupListsTheCitiesOfTheAskedKindAndReturnsTheChosenOne() {
		// 租车取车点的调用者只要租车城市（属性 2）
		Intent intent = new Intent(DfnApplication.getApp(), AMapCityPickupActivity.class);
		intent.putExtra("intentextra_nametag", 2);
		AMapCityPickupActivity pickup = AppFlow.open(AMapCityPickupActivity.class, intent);
		ListView list = (ListView) pickup.findViewById(R.id.city_listview);
		ListAdapter adapter = list.getAdapter();
		List<String> cities = new ArrayList<String>();
		int wuhan = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row keeps the city's whole record as the tag of its name view. Names are read
			// from that record rather than from the text, and Wuhan's position is remembered for
			// the click.
			HashMap city = (HashMap) adapter.getView(i, null, list).findViewById(R.id.city_name).getTag();
			cities.add(city.get("CITY_NAME").toString());
			if ("武汉市".equals(city.get("CITY_NAME"))) wuhan = i;
		}
		assertTrue(cities.toString(), cities.contains("广州市") && !cities.contains("北京市"));
		list.performItemClick(adapter.getView(wuhan, null, list), wuhan, 0);
		// The result code 24 and the extra key are the values a caller of this picker reads back.
		assertEquals(24, shadowOf(pickup).getResultCode());
		HashMap city = (HashMap) shadowOf(pickup).getResultIntent().getSerializableExtra("intentextra_nametag");
		assertEquals("湖北省", city.get("PROVINCE_NAME"));
	}

	@Test
	public void fASecondKeywordSearchOnTheSameScreenShowsItsResults() {
		Activity search = openKeywordSearchInWuhan();
		for (String[] keywordAndPlace : new String[][] { { "停车场", "楚河汉街停车场" }, { "加油站", "沌口加油站" } }) {
			((EditText) search.findViewById(R.id.search_et)).setText(keywordAndPlace[0]);
			search.findViewById(R.id.search_btn).performClick();
			assertTrue(AppFlow.waitFor(() -> AppFlow.texts(search).contains(keywordAndPlace[1])));
		}
		// A second search replaces the first search's rows instead of adding to them.
		assertFalse(AppFlow.texts(search).contains("楚河汉街停车场"));
	}

	@Test
	public void gTappingTheNoResultsRowOfAKeywordSearchKeepsTheScreen() {
		Activity search = openKeywordSearchInWuhan();
		// 武汉没有王府井：列表底部只有“暂无数据”一行，点它不选点也不出错
		((EditText) search.findViewById(R.id.search_et)).setText("王府井");
		search.findViewById(R.id.search_btn).performClick();
		// A search with no match still leaves one row, the no-data row, at the end of the list.
		assertTrue(AppFlow.waitFor(() -> AppFlow.texts(search).contains("暂无数据")));
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.searchresult_list)).getRefreshableView();
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
		// Tapping that row must not finish the screen or return a result.
		assertFalse(search.isFinishing());
	}

	private static void idle() {
		// Runs every task currently queued on the main looper, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 在武汉打开行程助手，收起提示后进入关键字搜索 */
	private static Activity openKeywordSearchInWuhan() {
		LocationManagerProxy.setFix(30.5810, 114.2900);
		TripAssistantActivity trip = openTrip();
		drain(trip);
		trip.findViewById(R.id.search_et).performClick();
		return AppFlow.follow(trip);
	}

	private static void drain(Activity activity) {
		// Clears toasts afterwards, so the following assertions see only toasts raised after this
		// point.
		CarWingsTest.drainStarted(activity);
		ShadowToast.reset();
	}
}
