/*
 * Presents a swipeable gallery of four cars with a title under it, plus buttons for dealer search,
 * charging, news, details, a green-pioneer page and a test-drive call. The three id arrays are
 * built in bindListeners and share indexes, so one page index picks the image, title and detail
 * URL together. onPageSelected keeps currentIndex and the title in step with the pager. onClick
 * reads currentIndex to open the details or to move one page left or right with wrap-around. The
 * other buttons open web views, activities or a call dialog, mostly through Navigator.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.adapter.ImagePagerAdapter;
import com.eltario.dfnapp.activity.DlrSearchActivity;
import com.eltario.dfnapp.activity.EnvironmentalPioneerActivity;
import com.eltario.dfnapp.util.Navigator;

/**
 * <p>
 * <strong>品牌介绍</strong>
 */
public final class QichenCenterFragment extends BaseFragment implements
		OnPageChangeListener, OnClickListener {

	private ViewPager pager;
	/**
	 * drawableIds, titleIds and urlIds are parallel: entry i of each belongs to page i, and all
	 * three share the length that becomes pageCount.
	 */
	private int[] drawableIds;
	private int[] titleIds;
	private int[] urlIds;

	private ImageButton leftNavigate;
	private ImageButton rightNavigate;

	private TextView carName;
	private Button dlrSearchButton;
	private Button chargeSearchButton;
	private Button newestActionButton;
	private Button brandNewsButton;
	private Button carInfoDetailButton;
	private Button greenPioneerButton;
	private Button bookingTestDrivingButton;

	/**
	 * Updated only by onPageSelected and read by the arrow buttons and the details button.
	 */
	private int currentIndex = 0;
	private int pageCount = 0;

	public QichenCenterFragment() {
		super();
	}

	public QichenCenterFragment(DfnApplication application,
			Activity activity, Context context) {
		super(application, activity, context);
	}

	@Override
	protected void initViews() {
		pager = (ViewPager) findView(R.id.vp);

		carName = (TextView) findView(R.id.carname);

		leftNavigate = (ImageButton) findView(R.id.blue_left_navigate);
		rightNavigate = (ImageButton) findView(R.id.blue_right_navigate);

		carInfoDetailButton = (Button) findView(R.id.carinfo_detail);
		dlrSearchButton = (Button) findView(R.id.dlr_search);
		newestActionButton = (Button) findView(R.id.newest_action);
		brandNewsButton = (Button) findView(R.id.brand_news);
		chargeSearchButton = (Button) findView(R.id.charge_search);
		greenPioneerButton = (Button) findView(R.id.green_pioneer);
		bookingTestDrivingButton = (Button) findView(R.id.booking_test_driving);
	}

	@Override
	protected void loadData() {

	}
	
	@Override
	protected void bindListeners(){
		// The arrays are filled here rather than in loadData, so onClick and onPageSelected rely
		// on bindListeners having run first.
		drawableIds = new int[] { R.drawable.etz, R.drawable.dfz,
				R.drawable.rfz, R.drawable.rfzx };
		titleIds = new int[] { R.string.etz, R.string.dfz, R.string.rfz,
				R.string.rfzx };
		urlIds = new int[] { R.string.etz_url, R.string.dfz_url,
				R.string.rfz_url, R.string.rfzx_url };

		pageCount = drawableIds.length;// 获取总页数
		// Page 0 is shown first, so its title is set up front; onPageSelected sets the title for
		// later pages.
		carName.setText(titleIds[0]);
		pager.setAdapter(new ImagePagerAdapter(application, getActivity(),
				drawableIds, titleIds, urlIds));
		pager.setOnPageChangeListener(this);

		leftNavigate.setOnClickListener(this);
		rightNavigate.setOnClickListener(this);
		carInfoDetailButton.setOnClickListener(this);
		dlrSearchButton.setOnClickListener(this);
		newestActionButton.setOnClickListener(this);
		brandNewsButton.setOnClickListener(this);
		greenPioneerButton.setOnClickListener(this);
		bookingTestDrivingButton.setOnClickListener(this);
		chargeSearchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.carinfo_detail:
			intent = new Intent();
			// Passes resource ids, not strings, for the current page's title and URL.
			intent.putExtra("intentextra_nametag", titleIds[currentIndex]);
			intent.putExtra("intentextra_nametag2", 1);
			intent.putExtra("intentextra_msg", urlIds[currentIndex]);
			Navigator.openWebView(application,context, intent);
			break;

		case R.id.dlr_search:
			intent = new Intent(this.getActivity(), DlrSearchActivity.class);
			// Uses the pager's own current item: page 0 sends -1 for both brand code and search
			// type, and any other page sends 2.
			if (pager.getCurrentItem() == 0) {
				intent.putExtra("CarBrandCode", -1);
				intent.putExtra("dlrsearch_type", -1);
			} else {
				intent.putExtra("CarBrandCode", 2);
				intent.putExtra("dlrsearch_type", 2);
			}
			this.getActivity().startActivity(intent);
			this.getActivity().overridePendingTransition(R.anim.swip_in,
					R.anim.swip_stay);
			break;

		case R.id.newest_action:
			intent = new Intent();
			intent.putExtra("intentextra_nametag", R.string.qichennewestaction_title);
			intent.putExtra("intentextra_nametag2", 1);
			intent.putExtra("intentextra_msg", R.string.qichennewestaction_url);
			Navigator.openWebView(application,context, intent);
			break;

		case R.id.brand_news:
			intent = new Intent();
			intent.putExtra("intentextra_nametag", R.string.qichenbrand_title);
			intent.putExtra("intentextra_nametag2", 1);
			intent.putExtra("intentextra_msg", R.string.qichenbrand_url);
			Navigator.openWebView(application,context, intent);
			break;

		case R.id.blue_left_navigate:
			// Wraps around: with pageCount 4, left from page 0 requests item 4 and right from page
			// 3 goes to 0. Otherwise it moves one step, and onPageSelected then updates
			// currentIndex.
			if (currentIndex - 1 < 0)
				pager.setCurrentItem(pageCount, true);
			else
				pager.setCurrentItem((currentIndex - 1), true);
			break;

		case R.id.blue_right_navigate:
			if (currentIndex + 1 > (pageCount - 1))
				pager.setCurrentItem(0, true);
			else
				pager.setCurrentItem((currentIndex + 1), true);
			break;

		case R.id.green_pioneer:
			startActivity(new Intent(getActivity(),EnvironmentalPioneerActivity.class));
			getActivity().overridePendingTransition(R.anim.swip_in,  R.anim.swip_stay);
			break;

		case R.id.booking_test_driving:
			// Passes a phone number, the dialog title and an HTML message body to Navigator's call
			// dialog.
			Navigator.showCallDialog(getActivity(), "4001234567", getActivity().getResources().getString(R.string.booking_test_driving), "<html><body>是否拨打电话：400-1234-567<br>预约试驾?</body></html>");
			break;

		case R.id.charge_search:
			Navigator.openChargePile(context);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.qichencenter_fragment, container,
				false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 回调方法：切换过程调用
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 回调方法：滑动过程调用
	}

	@Override
	public void onPageSelected(int position) {
		// 回调方法：切换完成调用
		currentIndex = position;
		// The title follows the selected index; page 2, for example, shows titleIds[2].
		carName.setText(titleIds[currentIndex]);
	}
}
