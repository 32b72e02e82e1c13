/*
 * Shows one dealer on a Baidu map as a marker drawn from a custom view holding its name, address
 * and hotline. onCreate creates the application's shared BMapManager once and reads the dealer map
 * and hotline type from the intent. It then converts the coordinates to a GeoPoint, renders the
 * tag layout into a bitmap for the marker and centres the map on it. The other lifecycle methods
 * pass pause, resume, destroy and instance state on to the MapView.
 */
package com.eltario.dfnapp.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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

import java.util.HashMap;

public class DlrShowInMapActivity extends DfnSherlockActivity
{
	private ActionBar actionBar;

	private MapView mapView = null;
	private MapController mapController = null;
	private ItemizedOverlay markerOverlay = null;
	/**
	 * Dealer row from the intent; it must hold LONGITUDE, LATITUDE, DLR_SHORT_NAME, CONTACT_ADDR
	 * and the hotline key chosen by hotLineType.
	 */
	HashMap dealerInfo = new HashMap();
	/**
	 * 3 selects HELP_HOT_LINE; any other value, including the default 0, selects SE_HOT_LINE.
	 */
	int hotLineType=0;//热线类型
	/**
	 * Starting coordinates, always replaced in onCreate by the dealer's values.
	 */
	double longitude = 113.17009;
	double latitude = 23.385828;
	String dealerName = "";
	String address = "";
	String tel = "";

	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DfnApplication app = (DfnApplication)this.getApplication();
		// 初始化地图管理类
		if( app.mapManager == null )
		{
			app.mapManager = new BMapManager(getApplicationContext());
			app.mapManager.init("YOUR_BAIDU_MAP_KEY", new MapGeneralListener());
		}
		setContentView(R.layout.dlrbaidumap_activity);

		actionBar = sherlockActionBar();
		actionBar.setTitle(R.string.dlrsearchmap);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// hotLineType is read only when the dealer extra is present.
		if(this.getIntent().getExtras().getSerializable("intentextra_nametag")!=null)
		{
			dealerInfo = (HashMap) this.getIntent().getExtras().getSerializable("intentextra_nametag");
			hotLineType = this.getIntent().getExtras().getInt("intentextra_nametag2");
		}
		mapView = (MapView)findViewById(R.id.bmapView);
		mapController = mapView.getController();
		mapController.enableClick(true);
		mapController.setZoom(14.0f);
		mapView.setBuiltInZoomControls(true);

		// Values go through toString and Double.valueOf, so they may be stored as strings or as
		// numbers.
		longitude = Double.valueOf(dealerInfo.get("LONGITUDE").toString());
		latitude = Double.valueOf(dealerInfo.get("LATITUDE").toString());
		dealerName = dealerInfo.get("DLR_SHORT_NAME").toString();
		address = dealerInfo.get("CONTACT_ADDR").toString();
		if(hotLineType==3)
		{
			tel = dealerInfo.get("HELP_HOT_LINE").toString();
		}
		else
		{
			tel = dealerInfo.get("SE_HOT_LINE").toString();
		}
		// 自定义标注
		View view = LayoutInflater.from(this).inflate(R.layout.dlrbaidumap_tag, null);
		LinearLayout popContent = (LinearLayout)view.findViewById(R.id.ll_tag);
		TextView nameView = (TextView)view.findViewById(R.id.tv_dlr_name);
		nameView.setText(dealerName);
		TextView addrView = (TextView)view.findViewById(R.id.tv_dlr_addr);
		addrView.setText(address);
		TextView telView = (TextView)view.findViewById(R.id.tv_dlr_tel);
		telView.setText(tel);

		view.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED gives the tag its natural size. Layout then uses the inner
		// LinearLayout's measured width and height, and the drawing cache is built only after
		// layout so that it has a size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, popContent.getMeasuredWidth(), popContent.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		
		markerOverlay = new ItemizedOverlay(getResources().getDrawable(R.drawable.maptag), mapView);
		// E.g. latitude 23.385828 gives 23385828; the int cast drops anything beyond six decimals.
		GeoPoint geoPoint = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));// 用给定的经纬度(百度地图使用整型计算)构造一个GeoPoint，单位是微度
		OverlayItem item1 = new OverlayItem(geoPoint, "", "");// 创建一个OverlayItem

		// 自定义标注
		item1.setMarker(bd);

		// The marker appears only after the overlay is added and the map is refreshed; centring
		// comes last.
		markerOverlay.addItem(item1);
		mapView.getOverlays().add(markerOverlay);
		mapView.refresh(); // 刷新地图
		// 设置初始中心点：
		mapController.setCenter(geoPoint);
	}

	/**
	 * MapView is destroyed before super.onDestroy, and it is paused or resumed before the
	 * superclass call.
	 */
	@Override
	protected void onDestroy()
	{
		// 退出时销毁地图
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Map state is saved to and restored from the same Bundle the activity uses.
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
