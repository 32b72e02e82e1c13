/*
 * Lets the renter choose optional services for a rental and forwards everything to the summary
 * step. onCreate reads the booking map from the "intentextra_nametag" extra, keeps the store
 * number and the pick-up and return times, and computes the rental day count; it then shows a
 * progress indicator and starts LoadServiceItemsTask. Checking the risk-clash-fee box adds a
 * per-day ServiceItem to selectedServices, and unchecking it removes that item. The confirm menu
 * item merges the incoming map with the times and that list and opens
 * CarRentalBookingStepFourActivity.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.eltario.dfnapp.model.ServiceItem;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CarRentalBookingStepThreeActivity extends DfnSherlockActivity implements View.OnClickListener
{
    /**
     * Static and assigned in each onCreate, so it refers to the most recently created instance of
     * this screen.
     */
    public static DfnSherlockActivity currentActivity = null;
    
    Context context;
    
    private ActionBar actionBar;
    
    private ImageView serviceDesImage;
    
    private ImageView serviceDesInsureImage;
    
    private CheckBox riskClashFeeCheckBox;
    
    // 保险
    LinearLayout insureServiceLayout;
    
    // 精品
    LinearLayout boutiqueServiceLayout;
    
    // 增值
    LinearLayout valueAddedLayout;
    
    // 无保险
    TextView noInsureServiceText;
    
    // 无精品
    TextView noBoutiqueServiceText;
    
    // 无增值
    TextView noValueAddedText;
    
    private String storeNo;
    
    private String getTime; // 取车时间
    
    private String rtnTime; // 还车时间
    
    /**
     * Stays 0 when no booking map arrives.
     */
    int rentalDays; // 租车天数
    
    /**
     * Holds only STORENO, GETTIME and RTNTIME, copied in onCreate; package-private, so other
     * classes in the package can reach it.
     */
    HashMap bookingMap = new HashMap();
    
    /**
     * Services picked here; step four reads it as SERVICE_SELECTED_LIST and casts each element to
     * ServiceItem.
     */
    ArrayList selectedServices = new ArrayList();
    
    /**
     * One reused instance, so unchecking the box removes exactly the object that checking added.
     */
    private ServiceItem riskClashFeeService = new ServiceItem();
    
    /**
     * Incoming map; it must hold STORENO, GETTIME and RTNTIME (a missing one makes toString throw
     * in onCreate), and RISKCLASHFEE for the checkbox, plus the price, store and car keys step
     * four reads.
     */
    private HashMap bookingParams;
    
    @Override
    public final boolean populateMenu(Menu menu)
    {
        // Adds the confirm item to the action bar with its text when there is room; handleMenuItem
        // reacts to it by id.
        menu.add(0, R.id.action_bar_save, 0, R.string.sure_bill).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.populateMenu(menu);
    }
    
    @Override
    public final boolean handleMenuItem(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_bar_save:
                // The times go in first and the incoming map is merged over them; the service list
                // is put last so it replaces any same-named key from the incoming map.
                HashMap postData = new HashMap();
                postData.put("GETTIME", getTime);
                postData.put("RTNTIME", rtnTime);
                postData.putAll(bookingParams);
                postData.put("SERVICE_SELECTED_LIST", selectedServices);
                
                Intent intent = new Intent();
                intent.putExtra("intentextra_nametag", postData);
                intent.setClass(this, CarRentalBookingStepFourActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
                
                break;
        }
        return true;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.service_des:
                GenericDialog.showMessage(context, "服务说明", "碰损免除不是保险，是出租方提供的选项服务，预付碰损免除费，在车辆发生非保险类碰撞事故时，维修费用可在限额范围内予以免赔").show();
                break;
            
            case R.id.service_des_insure:
                GenericDialog.showMessage(context, "服务说明", "租车价格已包含基本保险").show();
                break;
            
            case R.id.riskclashfee_checkbox:
                // The item is filled at check time: type "4" makes step four charge RISKCLASHFEE
                // once per rental day, so the count of 0 is not used there; the checkbox label
                // becomes its name.
                if (riskClashFeeCheckBox.isChecked())
                {
                    riskClashFeeService.setServiceName(riskClashFeeCheckBox.getText().toString()); // 控件Text
                    riskClashFeeService.setCount(0); // 默认份数
                    riskClashFeeService.setServiceType("4"); // ServiceType
                    riskClashFeeService.setServiceNo("8888"); // ServiceID
                    riskClashFeeService.setPrice(bookingParams.get("RISKCLASHFEE").toString());
                    selectedServices.add(riskClashFeeService);
                }
                else
                {
                    selectedServices.remove(riskClashFeeService);
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actionBar = sherlockActionBar();
        setContentView(R.layout.carrentalbookingthree_activity);
        actionBar.setTitle(R.string.carrentalbookintthree_title);
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        currentActivity = this;
        
        context = this;
        
        riskClashFeeCheckBox = (CheckBox)findViewById(R.id.riskclashfee_checkbox);
        serviceDesImage = (ImageView)findViewById(R.id.service_des);
        serviceDesInsureImage = (ImageView)findViewById(R.id.service_des_insure);
        
        insureServiceLayout = (LinearLayout)findViewById(R.id.insureservice_layout);
        boutiqueServiceLayout = (LinearLayout)findViewById(R.id.boutiqueservice_layout);
        valueAddedLayout = (LinearLayout)findViewById(R.id.valueadded_layout);
        noInsureServiceText = (TextView)findViewById(R.id.no_insureservice);
        noBoutiqueServiceText = (TextView)findViewById(R.id.no_boutiqueservice);
        noValueAddedText = (TextView)findViewById(R.id.no_valueadded);
        
        riskClashFeeCheckBox.setOnClickListener(this);
        serviceDesImage.setOnClickListener(this);
        serviceDesInsureImage.setOnClickListener(this);
        
        // 获取上家页面传入参数
        if (getIntent().getExtras().getSerializable("intentextra_nametag") != null)
        {
            // The day count is worked out just as in step four, from the two times parsed to the
            // minute.
            bookingParams = (HashMap)getIntent().getExtras().getSerializable("intentextra_nametag");
            
            storeNo = bookingParams.get("STORENO").toString();
            getTime = bookingParams.get("GETTIME").toString();
            rtnTime = bookingParams.get("RTNTIME").toString();
            bookingMap.put("STORENO", storeNo);
            bookingMap.put("GETTIME", getTime);
            bookingMap.put("RTNTIME", rtnTime);
            
            Date begin = StringUtils.parseDateMinute(getTime);
            Date end = StringUtils.parseDateMinute(rtnTime);
            rentalDays = StringUtils.daysBetween(end, begin);
        }
        
        // The progress indicator is shown and the task started even when no booking map arrived.
        showProgress(R.string.getting);
        executeTask(new LoadServiceItemsTask(this));
    }
}
