/*
 * Car rental landing screen. Its six buttons are routed through one onClick switch to store
 * search, price query, booking, booking lookup, a promotion page and international rental.
 * onCreate also decides whether the locally stored rental base data must be fetched again. It
 * starts CarRentalBaseDataTask when no date is saved under CARRENTALDATA_DOWNLOAD_DATE, or when
 * the saved date is more than 30 days old.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.task.CarRentalBaseDataTask;
import com.eltario.dfnapp.util.AppConfig;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 租赁汽车主页面
 *
 */
public class CarRentalMainActivity extends DfnSherlockActivity implements View.OnClickListener {
    
    private ActionBar actionBar;
    private Button dlrQueryButton;
	private Button carInfoButton;
	private Button docarRentalButton;
	private Button bookingSearchButton;
	private Button internationButton;
	private Button favorableButton;

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        
        return true;
    }
   
    /**
     * 行内按钮监听
     */
    @Override
	public void onClick(View v) { 
    	
    	Intent intent;
    	switch (v.getId()) {
    		//据点查询
    	 	case R.id.dlrquery:
    	  		intent = new Intent();
    	  		intent.setClass(CarRentalMainActivity.this, CarRentalDlrSearchActivity.class);
    	  		startActivity(intent);  
    	  		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
    	  		break;
    	  		
    	    //车辆价格查询
	  	 	case R.id.carinfo:
	  	 	 	// These keys are the ones CarRentalPriceQueryActivity reads from its intent extra.
	  	 	 	// GETCITY is left empty, and FLAG 0 makes the filter screen hide its time rows
	  	 	 	// later, since it only shows them for FLAG 1.
	  	 	 	Map<String, Object> putMap = new HashMap<String, Object>();
	    	  	Calendar nowDate = Calendar.getInstance();
	    	  	nowDate.setTime(new Date());
	    	  	// Calendar is lenient, so an hour overflow rolls into the next day. At 23:10 the
	    	  	// hour becomes 25, and pickup lands at 01:10 on the following day.
	    	  	nowDate.set(Calendar.HOUR_OF_DAY, nowDate.get(Calendar.HOUR_OF_DAY) + 2);
	    	  	String startTime = StringUtils.formatDateMinute(nowDate.getTime());
	    	  	// The same calendar is moved on, so the return time is two days after the already
	    	  	// shifted pickup. A pickup at 01:10 on the 6th gives a return at 01:10 on the 8th.
	    	  	nowDate.set(Calendar.DATE, nowDate.get(Calendar.DATE) + 2);
	    	  	String endTime = StringUtils.formatDateMinute(nowDate.getTime());
	    	  	
	    	  	putMap.put("GETTIME", startTime);
	    	  	putMap.put("RTNTIME", endTime);
	    	  	putMap.put("FLAG", 0);
	    	  	putMap.put("GETCITY", "");
	    	  	putMap.put("GETCITYDISPLAYNAME", "");

	    	  	intent = new Intent();
	    	  	intent.putExtra("intentextra_nametag", (HashMap<String, Object>) putMap);
	    	  	Navigator.openCarRentalPriceQuery(this, intent);
    	  		break;
    	  		
    	  	//预约用车
	  	 	case R.id.docarrental:
    	  		intent = new Intent();
    	  		intent.setClass(CarRentalMainActivity.this, CarRentalBookingStepOneActivity.class);
    	  		startActivity(intent);
    	  		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
	    	  	break;
	    	  	
	    	//预约查询
	  	 	case R.id.carrentalbookingsearch:
	  	 		// There are three outcomes. A logged-in user with RENT_CAR_NO in the personal info
	  	 		// opens the booking search. A logged-in user without it gets the relogin dialog. A
	  	 		// user who is not logged in goes straight to the booking search.
	  	 		if (application.isLoggedIn()) {
	  	 			Map<String, Object> customerInfo = application.getPersonalInfo();
	  	 			if (customerInfo.get("RENT_CAR_NO") != null) {
	  	 				Navigator.openCarRentalBookingSearch(CarRentalMainActivity.this);
	  	 			} else {
		  	 			Navigator.showReloginDialog(CarRentalMainActivity.this);
	  	 			}
	  	 		} else {
    	  		   Navigator.openCarRentalBookingSearch(CarRentalMainActivity.this);
	  	 		}
	    	  	break;
    	  		
    	  	//促销优惠
    	  	case R.id.carrentalfavorable:
		    	intent = new Intent();
	    	  	intent.putExtra("intentextra_nametag", R.string.carrentalfavorable_text);
	    	  	intent.putExtra("intentextra_nametag2", 0);
	    	  	intent.putExtra("intentextra_msg", "http://www.carrental-promo.example/Promotion");
	  	        Navigator.openWebView(application, this, intent);
		    	break;
    	  	
    	  	//国际租车
    	  	case R.id.internationcarrental:
    	  		intent = new Intent();
    	  		intent.setClass(CarRentalMainActivity.this, CarRentalInternationActivity.class);
    	  		startActivity(intent);  
    	  		overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
    	  		break;
    	    	  	
    	}
    	
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.actionBar = this.sherlockActionBar();
        
        this.setContentView(R.layout.carrental_activity);
        this.actionBar.setTitle(R.string.carrental_text);
        this.actionBar.setDisplayHomeAsUpEnabled(true);          
        this.dlrQueryButton = (Button) this.findViewById(R.id.dlrquery);
        this.carInfoButton = (Button) this.findViewById(R.id.carinfo);
        this.docarRentalButton = (Button) this.findViewById(R.id.docarrental);
		this.bookingSearchButton = (Button) this.findViewById(R.id.carrentalbookingsearch);
		this.internationButton = (Button) this.findViewById(R.id.internationcarrental);
		this.favorableButton = (Button) this.findViewById(R.id.carrentalfavorable);
        this.dlrQueryButton.setOnClickListener(CarRentalMainActivity.this);
        this.carInfoButton.setOnClickListener(CarRentalMainActivity.this);
        this.docarRentalButton.setOnClickListener(CarRentalMainActivity.this);
        this.bookingSearchButton.setOnClickListener(CarRentalMainActivity.this);
        this.internationButton.setOnClickListener(CarRentalMainActivity.this);
        this.favorableButton.setOnClickListener(CarRentalMainActivity.this);
        
        //判断租车基础数据是否需要下载
        String downLoadDate = AppConfig.getInstance(this).getValue("CARRENTALDATA_DOWNLOAD_DATE");
        // A blank or missing stored date means no download has been recorded, so the data is
        // fetched at once.
        if (StringUtils.isBlank(downLoadDate)) {
        	//下载基础数据
        	new CarRentalBaseDataTask(CarRentalMainActivity.this, application).execute(0);
        } else {
        	//判断是否满一个月（30天）
        	Date downLoadTime = StringUtils.parseDate(downLoadDate);//数据库中取出的下载时间
        	Calendar calendarTime = Calendar.getInstance();
        	
        	calendarTime.setTime(downLoadTime);
        	// Adding 30 to DAY_OF_MONTH relies on lenient rollover. A stored date on the 10th
        	// becomes day 40, which normalizes to the date 30 days later in the next month.
        	calendarTime.set(Calendar.DAY_OF_MONTH, calendarTime.get(Calendar.DAY_OF_MONTH) + 30);
        	//下载时间30天后的时间
        	downLoadTime = calendarTime.getTime();
        	
        	//判断该时间是否在当前时间以前，如果是则重新下载
        	if (downLoadTime.before(new Date())) {
            	//下载基础数据
            	new CarRentalBaseDataTask(CarRentalMainActivity.this, application).execute(0);
        	}
        	
        }
	}
}
