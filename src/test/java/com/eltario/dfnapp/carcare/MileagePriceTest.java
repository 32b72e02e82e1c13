/*
 * Checks the maintenance price page reached from the care booking form. viewPrice reopens the
 * booking form, selects a mileage package and clicks view price. It returns the price page, or
 * null when no page opens. The tests then compare the series, the package label, the fees and the
 * listed change and check items. The expected fees show parts plus labour making up the total.
 */
package com.eltario.dfnapp.carcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.MileagePriceActivity;
import com.eltario.dfnapp.fragment.AppCenterFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 保养价格：保养预约页选保养里程后查看价格；会员按会员经销商、非会员按销售经销商报价，项目按品牌。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MileagePriceTest {

	/** 从应用中心的保养维修预约选第 position 个保养里程，点查看价格。 */
	private static Activity viewPrice(int position) {
		Activity booking = CarCareFlow.click(CarCareFlow.mainTab(AppCenterFragment.class), R.id.carefixbooking);
		Spinner mileage = (Spinner) booking.findViewById(R.id.caremileage);
		// The wait below checks that the spinner has really taken the position before view price
		// is clicked.
		mileage.setSelection(position);
		AppFlow.waitFor(() -> mileage.getSelectedItemPosition() == position);
		// The value is null when the click opens no page, as happens for position 0.
		return CarCareFlow.click(booking, R.id.view_price);
	}

	/**
	 * Collects only the TextView children, in layout order, so any other child view is ignored.
	 */
	private static List<String> items(Activity activity, int layoutId) {
		LinearLayout layout = (LinearLayout) activity.findViewById(layoutId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof TextView) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aMemberSeesThePriceOfTheMemberDealerAndTheItems() {
		AppFlow.loginAsMember();
		ShadowToast.reset();
		// Position 0 is not a mileage package, so no price page opens and only the toast below
		// appears.
		assertNull(viewPrice(0));
		assertEquals("请选择保养里程", ShadowToast.getTextOfLatestToast());

		Activity price = viewPrice(2);
		assertTrue(price instanceof MileagePriceActivity);
		// Waits for a check item so the price data has loaded before the fields are read.
		assertTrue(CarCareFlow.shows(price, "检查制动片厚度;"));
		assertEquals("天籁", text(price, R.id.car_series));
		assertEquals("10000公里保养", text(price, R.id.mileage_type));
		// Parts 480.00 plus labour 180.00 give the total 660.00.
		assertEquals(Arrays.asList("480.00", "180.00", "660.00"), Arrays.asList(text(price, R.id.mileageprice_part_fee),
				text(price, R.id.mileageprice_workitem_fee), text(price, R.id.mileageprice_total_fee)));
		assertTrue(items(price, R.id.change_layout).containsAll(Arrays.asList("更换机油;", "更换机油滤清器;", "更换空调滤清器;")));
		assertTrue(items(price, R.id.check_layout).contains("检查制动片厚度;"));
	}

	@Test
	public void bANonMemberSeesThePriceOfTheSaleDealer() {
		// A second account, without a member dealer, so its price comes from the sale dealer.
		AppFlow.login("200002", "HR16654321");
		DfnApplication app = DfnApplication.getApp();
		// Waits until the app holds this account's car before the booking page is opened.
		assertTrue(AppFlow.waitFor(() -> app.getUserCarInfo() != null && "LGBF1AE05EY200002".equals(app.getUserCarInfo().get("VIN"))));
		Activity price = viewPrice(1);
		assertTrue(CarCareFlow.shows(price, "检查灯光及喇叭;"));
		assertEquals("启辰D50", text(price, R.id.car_series));
		// Parts 210.00 plus labour 80.00 give the total 290.00.
		assertEquals(Arrays.asList("210.00", "80.00", "290.00"), Arrays.asList(text(price, R.id.mileageprice_part_fee),
				text(price, R.id.mileageprice_workitem_fee), text(price, R.id.mileageprice_total_fee)));
		// An exact list: this package has only the one change item.
		assertEquals(Arrays.asList("更换机油;"), items(price, R.id.change_layout));
	}

	@Test
	public void cTheLastPackageShowsItsPriceAndItemsToo() {
		AppFlow.loginAsMember();
		// Position 5 is expected to be the last package, the 40000 km one.
		Activity price = viewPrice(5);
		assertTrue(CarCareFlow.shows(price, "检查传动皮带;"));
		assertEquals("40000公里保养", text(price, R.id.mileage_type));
		assertEquals("1620.00", text(price, R.id.mileageprice_total_fee));
		assertTrue(items(price, R.id.change_layout).contains("更换燃油滤清器;"));
	}
}
