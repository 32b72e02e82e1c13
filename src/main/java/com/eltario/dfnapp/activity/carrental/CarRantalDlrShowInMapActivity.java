/*
 * Shows one rental store as a labelled marker on a Baidu map. onCreate creates the map manager on
 * the application if there is none yet. It then reads latitude, longitude and store name from a
 * serializable HashMap extra. A custom info-window layout with the name is drawn into a bitmap and
 * used as the marker, and the map is centred on it at zoom level 14. The lifecycle and state
 * callbacks pass on to the MapView, which must exist by then.
 */
package com.eltario.dfnapp.activity.carrental;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.MapGeneralListener;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.Navigator;
import com.lorrirex.common.log.Logger;

import java.util.HashMap;

/**
 * 租车信息展示
 * 
 */
public class CarRantalDlrShowInMapActivity extends DfnSherlockActivity {

	private ActionBar actionBar;
	private MapView mapView = null;
	private MapController mapController = null;
	private ItemizedOverlay overlay = null;

	/**
	 * Replaced by the intent's map when the extra is present; otherwise it stays empty and the
	 * defaults below are used.
	 */
	HashMap hashMap = new HashMap();

	int selectDealerIndex = 0;
	/**
	 * The default coordinates and empty name stay in force when the intent carries no map extra.
	 */
	double dlrLongitude = 113.17009;
	double dlrLatitude = 23.385828;
	String dlrShortName = "";
	String sePhone = "";
	String dlrAddr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DfnApplication application = (DfnApplication) getApplication();
		// The manager is kept on the application, so it is created and initialised once and later
		// map screens reuse it.
		if (application.mapManager == null) {
			application.mapManager = new BMapManager(getApplicationContext());
			application.mapManager.init("YOUR_BAIDU_MAP_KEY",
					new MapGeneralListener());
		}

		setContentView(R.layout.dlrbaidumap_activity);
		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.carrentaldlr_title);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// 通过intent传递的参数
		try {
			if (getIntent().getExtras().getSerializable(
					"intentextra_nametag") != null) {
				hashMap = (HashMap) getIntent().getExtras().getSerializable(
						"intentextra_nametag");
				// A coordinate that cannot be parsed throws NumberFormatException, which is caught
				// below to show a position error toast and finish the activity.
				dlrLatitude = Double.parseDouble(hashMap.get("LATITUDE")
						.toString());
				dlrLongitude = Double.parseDouble(hashMap.get("LONGITUDE")
						.toString());
				dlrShortName = hashMap.get("STORENAME").toString();
			}

		} catch (NumberFormatException e) {
			Logger.e("CarRantalDlrShowInMapActivity", e);
			Navigator.showToastResource(CarRantalDlrShowInMapActivity.this,
					R.string.getdlrpositionerror);
			this.finish();
		}

		// 创建地图,并设置中心点,缩放比例
		mapView = (MapView) findViewById(R.id.bmapView);
		mapController = mapView.getController();
		mapController.enableClick(true);
		mapController.setZoom(14);

		// 设置启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);

		// 将坐标点转换为BitMap 标注到地图上
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_info_window, null);
		LinearLayout textLayout = (LinearLayout) view
				.findViewById(R.id.ll_tag);

		TextView tagName = (TextView) view.findViewById(R.id.title);
		tagName.setText(dlrShortName);

		// The store name is drawn in the theme red at text size 15 over the whole string.
		if (null != dlrShortName) {
			SpannableString spannableString = new SpannableString(dlrShortName);
			int textColor = getResources().getColor(R.color.themered);
			spannableString.setSpan(new ForegroundColorSpan(textColor), 0,
					spannableString.length(), 0);
			tagName.setTextSize(15);
			tagName.setText(spannableString);
		} else {
			tagName.setText("");
		}

		// The layout is measured with UNSPECIFIED specs so it takes its natural size, laid out at
		// the measured size of the inner ll_tag layout, and captured from the drawing cache as the
		// marker bitmap.
		view.setDrawingCacheEnabled(true);
		int specWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int specHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(specWidthMeasureSpec, specHeightMeasureSpec);
		view
				.layout(0, 0, textLayout.getMeasuredWidth(),
						textLayout.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		BitmapDrawable bitMap = new BitmapDrawable(bitmap);

		// 创建ItemizedOverlay
		overlay = new ItemizedOverlay(getResources().getDrawable(
				R.drawable.maptag), mapView);
		// 将标注添加到mapOverlays中
		GeoPoint point = new GeoPoint((int) (dlrLatitude * 1e6),
				(int) (dlrLongitude * 1e6));
		OverlayItem item = new OverlayItem(point, "", "");
		item.setMarker(bitMap);
		overlay.addItem(item);
		mapView.getOverlays().add(overlay);
		// The map is refreshed after the overlay is added, then centred on the marker.
		mapView.refresh();
		mapController.setCenter(point);
	}

	@Override
	protected void onDestroy() {
		// The map view is torn down before the activity's own destroy.
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pause and resume are passed to the map view so it stops and restarts with the activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Saved and restored state is passed through to the map view after the activity's own
		// handling.
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public final boolean handleMenuItem(final MenuItem menuItem) {

		switch (menuItem.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, handled or not.
		return true;
	}
}
