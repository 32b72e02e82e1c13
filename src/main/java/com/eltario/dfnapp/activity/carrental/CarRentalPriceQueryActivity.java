/*
 * Shows a paged, pull-to-refresh list of rental car prices and lets the user narrow it through a
 * filter screen. onCreate reads times, city and flag from the incoming intent map, fills the
 * params map and starts CarRentalPriceQueryTask for page 1. The filter action item sends the
 * current state to CarRentalScreenActivity. That screen's result, code 25, rewrites params and
 * reruns the query from page 1. The static brandPosition and seriesPosition keep spinner choices
 * between filter visits and are reset when this screen is destroyed. Book now merges the chosen
 * car with times and stores and opens the booking step-three screen.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.adapter.CarPriceAdapter;
import com.eltario.dfnapp.task.CarRentalPriceQueryTask;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 租车价格查询
 * 
 */
public class CarRentalPriceQueryActivity extends DfnSherlockActivity
{

    private ActionBar actionBar;

    // 保存品牌选中的位置
    public static int brandPosition = 0;
    // 保存系列选中的位置
    public static int seriesPosition = 0;
    public static String defaultText = "";
    // 标记是从哪个流程过来的
    public int flag;
    /**
     * Set to the live instance in onCreate, giving other code a static handle to this screen.
     */
    public static DfnSherlockActivity instance;
    private ListView listView;
    private CarPriceAdapter priceAdapter;
    private PullToRefreshListView priceList;
    /**
     * Footer row inflated in onCreate. It is handed to every query task together with the list and
     * adapter.
     */
    private View footerView;
    
    // 价格列表集合
    private final ArrayList items = new ArrayList();
    
    // 取车时间
    private String getTimeStr;
    // 还车时间
    private String rtnTimeStr;

    // 取车地点
    private String getCity;
    private String getCityDisplayName;
    // 取车店code
    private String getStoreNo = "";
    // 取车店名称
    private String getStoreName = "";
    
    // 还车地点
    private String rtnCity;
    private String rtnCityDisplayName;
    // 还车店code
    private String rtnStoreNo = "";
    // 还车店名称
    private String rtnStoreName = "";

    // 取还车方式
    private String rentType;
    
    // 界面查询时传递的参数
    HashMap params = new HashMap();
    // 当前页,默认从第一页开始显示
    public int page = 1;

    /**
     *  发送请求查询价格列表
     */
    final void queryPrices(final int page, final int clearData,
            final HashMap params) {
        // Each call starts a new task through executeTask, passing page and clearData unchanged.
        // The task gets the same items list that backs priceAdapter.
        this.executeTask(new CarRentalPriceQueryTask(this, this.application, this.priceList,
                this.footerView, this.priceAdapter, this.items, clearData, params, page, flag));
    }

    /**
     * 设置查询参数
     */
    private void setQueryParams(String gettimeStr, String rtntimeStr, String getcity, String getstoreNo,
    		String rtncity, String rtnstoreNo, String makeNo, String vtNo) {

        // 取车时间
        params.put("GETTIME", gettimeStr);

        // 还车时间
        params.put("RTNTIME", rtntimeStr);

        // 取车城市
        params.put("GETCITY", getcity);
        
        // 取车店code
        params.put("GETSTORENO", getstoreNo);

        // 还车城市
        params.put("RTNCITY", rtncity);

        // 还车店code
        params.put("RTNSTORENO", rtnstoreNo);
        
        // 品牌
        params.put("MAKENO", makeNo);

        // 车系
        params.put("VTNO", vtNo);

    }

    @Override
    public final boolean populateMenu(Menu menu) {
        // Adds the filter item, shown with its text when the action bar has room. The base class
        // then completes the menu.
        menu.add(Menu.NONE, R.id.action_bar_screening, Menu.NONE, R.string.screening).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        return super.populateMenu(menu);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_bar_screening:
            	// The filter screen receives the times, the day count, both cities and stores, and
            	// the flag, and shows them as its starting state.
            	HashMap screenParams = new HashMap();
            	screenParams.put("GETTIME_STR", this.getTimeStr);
            	screenParams.put("RTNTIME_STR", this.rtnTimeStr);
            	// 共多少天
            	Date getTime = StringUtils.parseDateMinute(this.getTimeStr);
            	Date rtnTime = StringUtils.parseDateMinute(this.rtnTimeStr);
            	// daysBetween takes the return time first and the pickup time second. Both strings
            	// must be in the format parseDateMinute accepts.
            	long days = StringUtils.daysBetween(rtnTime, getTime);
            	screenParams.put("CARRENTALDAYS", days);
            	
            	screenParams.put("GETCITY", this.getCity);
            	screenParams.put("GETCITYDISPLAYNAME", this.getCityDisplayName);
            	screenParams.put("GETSTORENO", this.getStoreNo);
            	screenParams.put("GETSTORENAME", this.getStoreName);
            	
            	screenParams.put("RTNCITY", this.rtnCity);
            	screenParams.put("RTNCITYDISPLAYNAME", this.rtnCityDisplayName);
            	screenParams.put("RTNSTORENO", this.rtnStoreNo);
            	screenParams.put("RTNSTORENAME", this.rtnStoreName);
            	screenParams.put("FLAG", this.flag);

            	Intent intent = new Intent();
            	intent.putExtra("intentextra_nametag", screenParams);
    	    	intent.setClass(CarRentalPriceQueryActivity.this, CarRentalScreenActivity.class);
    	    	// Request code 0 is not checked on return. onActivityResult dispatches on the
    	    	// result code only.
    	    	this.startActivityForResult(intent, 0);
    	    	overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
                break;

            default:
                break;
        }
        
        return true;
    }

    /**
     * 筛选界面的回调
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Null data leaves the query and all stored fields unchanged.
        if (data != null) {
            switch (resultCode) {
                // 25 is the result code CarRentalScreenActivity sets when its save item is chosen.
                case 25:
                	HashMap bundle = (HashMap) data.getExtras().getSerializable("intentextra_nametag");

                    // A new filter always restarts paging at the first page.
                    this.page = 1;
                    
                    // 设置查询参数
                    setQueryParams(bundle.get("GETTIME").toString(), bundle.get("RTNTIME").toString(),
                    		bundle.get("GETCITY").toString(), bundle.get("GETSTORENO").toString(),
                    		bundle.get("RTNCITY").toString(), bundle.get("RTNSTORENO").toString(),
                    		bundle.get("MAKENO").toString(), bundle.get("VTNO").toString());

                    // 根据筛选的条件重新查询价格列表 
                    this.queryPrices(page, 0, this.params);
                    
                    // 记录选中的城市及店名
                    this.getCity = bundle.get("GETCITY").toString();
                    // These remembered cities and stores are what the next filter visit and
                    // onBookNowClick use. The query above already read the same values straight
                    // from the bundle.
                    this.getCityDisplayName = bundle.get("GETCITYDISPLAYNAME").toString();
                    this.rtnCity = bundle.get("RTNCITY").toString();
                    this.rtnCityDisplayName = bundle.get("RTNCITYDISPLAYNAME").toString();
                    this.getStoreNo = bundle.get("GETSTORENO").toString();
                    this.getStoreName = bundle.get("GETSTORENAME").toString();
                    this.rtnStoreNo = bundle.get("RTNSTORENO").toString();
                    this.rtnStoreName = bundle.get("RTNSTORENAME").toString();
                    break;

                default:
                	break;
            }
        }
    }
    
    /**
     * 跳转下一页
     * @param v
     */
	@SuppressWarnings("unchecked")
	public void onBookNowClick(View v) {
    	// The button sits two levels below the row layout. Walking up twice reaches the row, whose
    	// car_name view carries the car's data map as its tag.
    	LinearLayout pLayout = (LinearLayout) v.getParent().getParent();
    	TextView carHolder = (TextView) pLayout.findViewById(R.id.car_name);
		// The tag map is modified in place, so the keys added below stay on the row's tag after
		// this call.
		HashMap carInfo = (HashMap) carHolder.getTag();
		carInfo.put("GETTIME", this.getTimeStr);
		carInfo.put("RTNTIME", this.rtnTimeStr);
		
		String getStoreNo = this.getStoreNo;
		String getStoreName = this.getStoreName;
		String rtnStoreNo = this.rtnStoreNo;
		String rtnStoreName = this.rtnStoreName;
		// A store left blank in the filter falls back to the car's own STORENO and STORENAME, for
		// both pickup and return. With no store chosen, both sides become the car's store.
		if (StringUtils.isBlank(getStoreNo)) {
			getStoreNo = carInfo.get("STORENO").toString();
		}
		if (StringUtils.isBlank(getStoreName)) {
			getStoreName = carInfo.get("STORENAME").toString();
		}
		if (StringUtils.isBlank(rtnStoreNo)) {
			rtnStoreNo = carInfo.get("STORENO").toString();
		}
		if (StringUtils.isBlank(rtnStoreName)) {
			rtnStoreName = carInfo.get("STORENAME").toString();
		}
		carInfo.put("GETSTORENO", getStoreNo);
		carInfo.put("GETSTORENAME", getStoreName);
		carInfo.put("RTNSTORENO", rtnStoreNo);
		carInfo.put("RTNSTORENAME", rtnStoreName);
		
		
		// rentType is only set when the incoming intent carried RENTTYPE, so it may be null here.
		carInfo.put("RENTTYPE", rentType);

    	Intent intent = new Intent();
    	intent.putExtra("intentextra_nametag", carInfo);
    	intent.setClass(CarRentalPriceQueryActivity.this, CarRentalBookingStepThreeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //setContentView启用进度条，注意顺序不能乱
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.actionBar = this.sherlockActionBar();

        this.setContentView(R.layout.carrentalpricequery_activity);
        this.actionBar.setTitle(R.string.carrentalpricequery_text);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        // Assigned on every create.
        instance = this;

        // 实例化价格列表控件
        this.priceList = (PullToRefreshListView) this.findViewById(R.id.carrentalprice_list);
        // 初始化价格列表Adapter
        this.priceAdapter = new CarPriceAdapter(this, application, items);
        this.listView = this.priceList.getRefreshableView();
        this.listView.setAdapter(this.priceAdapter);
        this.footerView = this.getLayoutInflater().inflate(R.layout.listview_footer, null);

        // Mode.BOTH allows pulling from the top and from the bottom. PriceQueryRefreshListener
        // handles both directions.
        this.priceList.setMode(Mode.BOTH);
        this.priceList.setScrollingWhileRefreshingEnabled(true);
        this.priceList.setOnRefreshListener(new PriceQueryRefreshListener(this));

        HashMap bundle;
        // Without the extra, the fields stay unset and params stays empty, but the query below
        // still runs.
        if (this.getIntent().getExtras().getSerializable("intentextra_nametag") != null) {
            bundle = (HashMap) this.getIntent().getExtras()
                    .getSerializable("intentextra_nametag");
            // The times must be in the minute format the filter item parses later. The return city
            // fields below are seeded from GETCITY, so pickup and return start as the same city.
            this.getTimeStr = bundle.get("GETTIME").toString();
            this.rtnTimeStr = bundle.get("RTNTIME").toString();
  
            // 取车城市
            this.getCity = bundle.get("GETCITY").toString();
            // 取车城市显示名
            this.getCityDisplayName = bundle.get("GETCITYDISPLAYNAME").toString();
            
            // 还车城市
            this.rtnCity = bundle.get("GETCITY").toString();
            // 还车城市显示名
            this.rtnCityDisplayName = bundle.get("GETCITYDISPLAYNAME").toString();
            
            // 其他页面传过来才存在该值
            if (bundle.get("RENTTYPE") != null) {
            	this.rentType = bundle.get("RENTTYPE").toString();
            }

            // 初始化界面查询参数
            setQueryParams(this.getTimeStr, this.rtnTimeStr, this.getCity, "", 
            		this.rtnCity, "", "", "");
            
            // FLAG must be present whenever the extra is. Because it is parsed from its string
            // form, both Integer and String values work.
            this.flag = Integer.parseInt(bundle.get("FLAG").toString());
        }
        
        // 根据查询条件查询价格列表 
        this.queryPrices(this.page, 0, this.params);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the shared positions makes the next price query session open the filter
		// spinners at their first entries.
		brandPosition = 0;
		seriesPosition = 0;
	}

}
