/*
 * Filter screen for the price list. It shows the pickup and return times, day count, cities and
 * stores passed in by CarRentalPriceQueryActivity, and lets the user pick stores, a brand and a
 * series. Store picking goes through Navigator.openCarRentalDlrPickUp and returns in
 * onActivityResult under result code 26, with pickerTarget telling which side to update. Brand and
 * series lists come from CarRentalDataDownloadHelper, opened in onCreate and closed in onDestroy.
 * The save item returns every choice as a map under result code 25 and stores the spinner
 * positions in the caller's static fields.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.database.CarRentalDataDownloadHelper;
import com.eltario.dfnapp.model.ItemInfo;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 租赁汽车筛选页面
 * 
 */
public class CarRentalScreenActivity extends DfnSherlockActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private ActionBar actionBar;
    /**
     * Holds the time rows. It is visible only when the flag is 1.
     */
    private LinearLayout timeLayout;

    // 取车时间
    private TextView getTimeView;
    // 还车时间
    private TextView rtnTimeView;
    // 用车天数
    private TextView rentalDaysView;

    // 取车城市
    private TextView getCityView;
    /**
     * Pickup store label. Tapping it opens the store picker for the pickup side.
     */
    private TextView getDlrView;

    // 还车城市
    private TextView rtnCityView;
    private TextView rtnDlrView;

    // 品牌/车系
    private Spinner brandSpinner, seriesSpinner;

    // 数据库服务类
    private CarRentalDataDownloadHelper carDataHelper;
    
    // 标记是取车地点还是还车地点 1：取车地点 2：还车地点
    private int pickerTarget;
    
    // 流程标记
    private int flag;

    // 取车城市
    private String getCity = "";
    // 取车城市名字
    private String getCityDisplayName = "";
    // 取车店code
    private String getStoreNo;
    // 取车店名称
    private String getStoreName;
    
    // 还车城市
    private String rtnCity = "";
    // 还车城市名字
    private String rtnCityDisplayName = "";
    // 还车店code
    private String rtnStoreNo;
    // 还车店名称
    private String rtnStoreName;

    // 品牌
    private String makeNo = "";
    // 车系
    private String vtNo = "";

    @Override
    public final boolean populateMenu(Menu menu) {
        // Adds only the save item. Unlike the price list screen, this method does not call the
        // base populateMenu.
        menu.add(Menu.NONE, R.id.action_bar_save, 1, R.string.sure).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            // 保存筛选结果
            case R.id.action_bar_save:
                // These are the keys CarRentalPriceQueryActivity reads under result code 25, and
                // it calls toString on each, so all must be non-null. The times are the text of
                // the time views, which hold the GETTIME_STR and RTNTIME_STR values received.
                HashMap putBundle = new HashMap();
                //取车时间
                putBundle.put("GETTIME", this.getTimeView.getText().toString());
                //还车时间
                putBundle.put("RTNTIME", this.rtnTimeView.getText().toString());
                
                // 取车城市
                putBundle.put("GETCITY", this.getCity);
                // 取车城市名字
                putBundle.put("GETCITYDISPLAYNAME", this.getCityDisplayName);
                // 取车店code
                putBundle.put("GETSTORENO", this.getStoreNo);
                // 取车店名称
                putBundle.put("GETSTORENAME", this.getStoreName);
                
                // 还车城市
                putBundle.put("RTNCITY", this.rtnCity);
                // 还车城市名字
                putBundle.put("RTNCITYDISPLAYNAME", this.rtnCityDisplayName);
                // 还车店code
                putBundle.put("RTNSTORENO", this.rtnStoreNo);
                // 还车店名称
                putBundle.put("RTNSTORENAME", this.rtnStoreName);
                
                // 品牌
                putBundle.put("MAKENO", this.makeNo);
                // 车系
                putBundle.put("VTNO", this.vtNo);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("intentextra_nametag", putBundle);
                intent.putExtras(bundle);
                // 25 is the code the price list screen matches. finish only schedules closing, so
                // the position lines after it still run.
                this.setResult(25, intent);
                this.finish();
                
    			// 本次的选择作为下次的默认
    			CarRentalPriceQueryActivity.brandPosition = this.brandSpinner.getSelectedItemPosition();
    			// Both positions are kept so the spinners reopen on the same entries on the next
    			// visit. The price list screen resets them in its onDestroy.
    			CarRentalPriceQueryActivity.seriesPosition = this.seriesSpinner.getSelectedItemPosition();
                break;
            default:
                break;
        }

        return true;
    }
    
    /**
     * 取车地点 返回的数据处理
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Null data leaves every location field unchanged.
        if (data != null) {
            switch (resultCode) {

                // 地点选择
                case 26:
                	// The picker's map supplies CITYNAME, STORENO and STORENAME. CITYNAME serves
                	// as both the city value and its display name.
                	HashMap bundle = (HashMap) data.getExtras().getSerializable("intentextra_nametag");
                    // 设置城市选择返回值
                    if (pickerTarget == 1) {
                    	this.getCity = bundle.get("CITYNAME").toString();
                        // 跟据所传递的值重名存地点名 
                        this.getCityDisplayName = bundle.get("CITYNAME").toString();
                        this.getStoreNo = bundle.get("STORENO").toString();
                        this.getStoreName = bundle.get("STORENAME").toString();

                        this.getCityView.setText(getCityDisplayName);
                        // 更改店名
                        this.getDlrView.setText(getStoreName);
                        
                        // 默认取车城市 还车城市为一个
                        this.rtnCity = bundle.get("CITYNAME").toString();
                        this.rtnCityDisplayName = bundle.get("CITYNAME").toString();
                        this.rtnStoreNo = bundle.get("STORENO").toString();
                        this.rtnStoreName = bundle.get("STORENAME").toString();
                        
                        this.rtnCityView.setText(rtnCityDisplayName);
                        // 更改店名
                        this.rtnDlrView.setText(getStoreName);
                        
                    } else if (pickerTarget == 2) {

                    	// Picking a return location changes only the return fields. The pickup
                    	// choice stays as it was.
                    	this.rtnCity = bundle.get("CITYNAME").toString();
                        // 跟据所传递的值重名存地点名 
                        this.rtnCityDisplayName = bundle.get("CITYNAME").toString();
                        this.rtnStoreNo = bundle.get("STORENO").toString();
                        this.rtnStoreName = bundle.get("STORENAME").toString();

                        this.rtnCityView.setText(rtnCityDisplayName);
                        this.rtnDlrView.setText(rtnStoreName);
                    }
                    break;
                default:
                	break;
            }
        }
    }

    // 取车、还车网点点击
    @Override
    public void onClick(final View v) {
    	Intent intent;
        switch (v.getId()) {
	        // 取车地点
	        case R.id.getcardlr:
	        	// pickerTarget records which side the coming result belongs to. The current city
	        	// display name is passed as the picker's extra.
	        	pickerTarget = 1;
		    	intent = new Intent();
		    	intent.putExtra("intentextra_nametag", this.getCityDisplayName);
		    	Navigator.openCarRentalDlrPickUp(CarRentalScreenActivity.this, intent);
	            break;
	            
	        case R.id.rtncardlr:
	        	pickerTarget = 2;
		    	intent = new Intent();
		    	intent.putExtra("intentextra_nametag", this.rtnCityDisplayName);
		    	Navigator.openCarRentalDlrPickUp(CarRentalScreenActivity.this, intent);
	            break;
            default:
            	break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.actionBar = this.sherlockActionBar();

        this.setContentView(R.layout.carrentalscreen_activity);
        this.actionBar.setTitle(R.string.carscreen_title);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        //品牌、系列数据来源
        this.carDataHelper = new CarRentalDataDownloadHelper(this);
        
        this.timeLayout = (LinearLayout) this.findViewById(R.id.time_layout);
        //取车时间
        this.getTimeView = (TextView) this.findViewById(R.id.gettime);
        //还车时间
        this.rtnTimeView = (TextView) this.findViewById(R.id.rtntime);
        //用车天数
        this.rentalDaysView = (TextView) this.findViewById(R.id.carrentaldays);
        
        //取车城市
        this.getCityView = (TextView) this.findViewById(R.id.getcarcity);
        //取车网点
        this.getDlrView = (TextView) this.findViewById(R.id.getcardlr);
        
        //还车城市
        this.rtnCityView = (TextView) this.findViewById(R.id.rtncarcity);
        //还车网点
        this.rtnDlrView = (TextView) this.findViewById(R.id.rtncardlr);
        
        //品牌
        this.brandSpinner = (Spinner) this.findViewById(R.id.brands_spinner);
        // 获取品牌信息列表
        ArrayList brandList = this.carDataHelper.queryByType("1");
        // ArrayAdapter shows each ItemInfo by its toString text. The selected ItemInfo's id is
        // read back in onItemSelected.
        ArrayAdapter brandSpinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, brandList);
        brandSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandSpinner.setAdapter(brandSpinnerAdapter);
        // Restores the index saved on the last save, or 0 once the price list screen has been
        // destroyed.
        this.brandSpinner.setSelection(CarRentalPriceQueryActivity.brandPosition);
        
        //系列
        this.seriesSpinner = (Spinner) this.findViewById(R.id.carseriescn_spinner);
        // 获取系列信息列表
        ArrayList seriesList = this.carDataHelper.queryByType("3");
        ArrayAdapter carSeriesAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, seriesList);
        carSeriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.seriesSpinner.setAdapter(carSeriesAdapter);
        this.seriesSpinner.setSelection(CarRentalPriceQueryActivity.seriesPosition);

        this.getDlrView.setOnClickListener(this);
        this.rtnDlrView.setOnClickListener(this);
        // Spinner reports selections, including the first one after layout, through
        // onItemSelected, which fills makeNo and vtNo.
        this.brandSpinner.setOnItemSelectedListener(this);
        this.seriesSpinner.setOnItemSelectedListener(this);

        // 价格查询页面传入的筛选条件
        HashMap mapValue;
        // Every key read below must be in the map, because each value is converted with toString.
        if (this.getIntent().getExtras().getSerializable("intentextra_nametag") != null) {
            mapValue = (HashMap) this.getIntent().getExtras().getSerializable("intentextra_nametag");
            
            //取车时间
            this.getTimeView.setText(mapValue.get("GETTIME_STR").toString());
            
            //还车时间
            this.rtnTimeView.setText(mapValue.get("RTNTIME_STR").toString());
            
            //用车天数
            this.rentalDaysView.setText(mapValue.get("CARRENTALDAYS").toString() + "天");
            
            //取车城市
            this.getCity = mapValue.get("GETCITY").toString();
            this.getCityDisplayName = mapValue.get("GETCITYDISPLAYNAME").toString();
            this.getStoreNo = mapValue.get("GETSTORENO").toString();
            this.getStoreName = mapValue.get("GETSTORENAME").toString();
            this.getCityView.setText(this.getCityDisplayName);
            this.getDlrView.setText(mapValue.get("GETSTORENAME").toString());
            
            //还车城市
            this.rtnCity = mapValue.get("RTNCITY").toString();
            this.rtnCityDisplayName = mapValue.get("RTNCITYDISPLAYNAME").toString();
            this.rtnStoreNo = mapValue.get("RTNSTORENO").toString();
            this.rtnStoreName = mapValue.get("RTNSTORENAME").toString();
            this.rtnCityView.setText(this.rtnCityDisplayName);
            this.rtnDlrView.setText(mapValue.get("RTNSTORENAME").toString());
            
            // Only flag 1 shows the time rows. The main screen's price query path passes 0, so
            // there they are hidden.
            this.flag = Integer.parseInt(mapValue.get("FLAG").toString());
            
        	// 标记为1时显示取还车时间
            if (1 == this.flag) {
            	this.timeLayout.setVisibility(View.VISIBLE);
            } else {
            	this.timeLayout.setVisibility(View.GONE);
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper opened in onCreate.
		this.carDataHelper.close();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Both spinners share this listener. The parent's id decides whether makeNo or vtNo takes
		// the selected ItemInfo's id.
		switch (parent.getId()) {
		case R.id.brands_spinner:
			ItemInfo makeNoVal = (ItemInfo) this.brandSpinner.getSelectedItem();
			this.makeNo = makeNoVal.getId();
			break;
		case R.id.carseriescn_spinner:
			ItemInfo vtNoVal = (ItemInfo) this.seriesSpinner.getSelectedItem();
			this.vtNo = vtNoVal.getId();
			break;
		}
	}

	/**
	 * Nothing happens here, so the last brand and series ids are kept.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {} 
    
}
