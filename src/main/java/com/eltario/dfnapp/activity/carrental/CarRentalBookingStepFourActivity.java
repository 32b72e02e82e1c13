/*
 * Shows the final booking summary for a car rental and collects the renter's name and mobile
 * number before the order is submitted. onCreate reads the booking map passed under
 * "intentextra_nametag" by the previous step. It fills in the times, stores, car name and picture,
 * then prices the car and each selected ServiceItem, adding every subtotal into totalAmount and
 * appending one TableRow per service. The submit button goes through onClick, which checks the two
 * input fields in turn and starts SubmitRentalOrderTask only when all checks pass.
 */
package com.eltario.dfnapp.activity.carrental;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.model.ServiceItem;
import com.eltario.dfnapp.task.SystemValueTask;
import com.eltario.dfnapp.util.ImageLoader;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.log.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CarRentalBookingStepFourActivity extends DfnSherlockActivity implements View.OnClickListener
{
    private ActionBar actionBar;
    
    Context context;
    
    private TextView carPriceText;
    
    private TextView rentalDaysText;
    
    private TextView carPriceCountText;
    
    private TextView carPriceSumText;
    
    private TextView totalPriceText;
    
    private TextView getTimeText;
    
    private TextView rtnTimeText;
    
    private TextView mileageLimitText;
    
    private TextView getCardText;
    
    private TextView rtnCardText;
    
    private TextView carNameText;
    
    private TextView extraKmText;
    
    private TextView overtimeText;
    
    EditText renterNameEdit;
    
    EditText mobileEdit;
    
    private RelativeLayout mileageLimitLayout;
    
    private RelativeLayout extraKmLayout;
    
    private TableLayout serviceListLayout;
    
    private ImageView carImage;
    
    private Button submitButton;
    
    /**
     * Running sum of the car subtotal and every service subtotal; it starts at 0, is only added to
     * in onCreate, and is printed once at the end into totalPriceText.
     */
    private double totalAmount;
    
    /**
     * The "0.00" pattern always prints two decimals, e.g. 540.0 becomes 540.00 and 12.5 becomes
     * 12.50.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");
    
    /**
     * Rental day count from the pick-up and return times; it is the car's day count and also the
     * multiplier for per-day services.
     */
    private int rentalDays;
    
    private ImageLoader imageLoader;
    
    private String pickUpTime;
    
    private String returnTime; // 还车时间
    
    /**
     * Map handed over by step three; step three only adds GETTIME, RTNTIME and
     * SERVICE_SELECTED_LIST, so the price, store, car, mileage and overtime keys read below must
     * already be in the map that step three received.
     */
    HashMap bookingInfo;
    
    /**
     * Services chosen in step three; every element is cast to ServiceItem when the rows are built.
     */
    ArrayList selectedServices;
    
    @Override
    public final boolean handleMenuItem(MenuItem item)
    {
        // Returning true marks every menu event as handled; only the up/home button acts, closing
        // this screen.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit_bill_btn:
            {
                // The checks run in order and stop at the first failure, so each tap shows at most
                // one toast: blank name, then blank mobile, then a mobile rejected by
                // StringUtils.isValidPhone; only when all three pass is the order task started.
                if (StringUtils.isBlank(renterNameEdit.getText().toString()))
                {
                    Navigator.showToastResource(context, R.string.carrentalemptyerror);
                }
                else if (StringUtils.isBlank(mobileEdit.getText().toString()))
                {
                    Navigator.showToastResource(context, R.string.mobileemptyerror);
                }
                else if (!StringUtils.isValidPhone(mobileEdit.getText().toString()))
                    Navigator.showToastResource(this, R.string.phoneformaterror);
                else
                    executeTask(new SubmitRentalOrderTask(this));
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        actionBar = sherlockActionBar();
        setContentView(R.layout.carrentalbookingfour_activity);
        actionBar.setTitle(R.string.carrentalbookintfour_title);
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        context = this;
        
        renterNameEdit = (EditText)findViewById(R.id.carrentaler);
        mobileEdit = (EditText)findViewById(R.id.mobile);
        serviceListLayout = (TableLayout)findViewById(R.id.servicelist_layout);
        
        mileageLimitLayout = (RelativeLayout)findViewById(R.id.mileagelimitamount_layout);
        extraKmLayout = (RelativeLayout)findViewById(R.id.sdextrakm_layout);
        
        getTimeText = (TextView)findViewById(R.id.gettime);
        rtnTimeText = (TextView)findViewById(R.id.rtntime);
        rentalDaysText = (TextView)findViewById(R.id.carrentaldays);
        mileageLimitText = (TextView)findViewById(R.id.mileagelimitamount);
        getCardText = (TextView)findViewById(R.id.getcardlr);
        rtnCardText = (TextView)findViewById(R.id.rtncardlr);
        
        carNameText = (TextView)findViewById(R.id.yourcar);
        carImage = (ImageView)findViewById(R.id.car_img);
        carPriceText = (TextView)findViewById(R.id.car_price);
        carPriceCountText = (TextView)findViewById(R.id.car_price_count);
        carPriceSumText = (TextView)findViewById(R.id.car_price_sum);
        totalPriceText = (TextView)findViewById(R.id.total_price);
        extraKmText = (TextView)findViewById(R.id.sdextrakm);
        overtimeText = (TextView)findViewById(R.id.sdovertime);
        
        submitButton = (Button)findViewById(R.id.submit_bill_btn);
        submitButton.setOnClickListener(this);
        
        imageLoader = new ImageLoader(this);
        // Load default cover image while it's loading
        imageLoader.defaultImageResId = R.drawable.default_action;
        imageLoader.maxImageSize = 1000;
        
        // When this extra is null, no summary view is filled and no rows are added.
        if (getIntent().getExtras().getSerializable("intentextra_nametag") != null)
        {
            bookingInfo = (HashMap)getIntent().getExtras().getSerializable("intentextra_nametag");
            pickUpTime = bookingInfo.get("GETTIME").toString();
            returnTime = bookingInfo.get("RTNTIME").toString();
            getTimeText.setText(pickUpTime);
            rtnTimeText.setText(returnTime);
            Date begin = StringUtils.parseDateMinute(pickUpTime);
            Date end = StringUtils.parseDateMinute(returnTime);
            // The same day count step three computes, taken from the two times parsed to the
            // minute.
            rentalDays = StringUtils.daysBetween(end, begin);
            // Shown with the day unit appended, e.g. 3 becomes "3天".
            rentalDaysText.setText(new StringBuilder(rentalDays + "").append("天").toString());
            // A blank limit hides both mileage rows; a non-blank limit is shown, and if it parses
            // to 0 or less the extra-km row is hidden while the limit row stays, so "0" hides one
            // row and "200" shows both.
            if (!StringUtils.isBlank(bookingInfo.get("MILEAGELIMITAMOUNT").toString()))
            {
                mileageLimitText.setText(bookingInfo.get("MILEAGELIMITAMOUNT").toString());
                double mileagelimitamount = Double.parseDouble(bookingInfo.get("MILEAGELIMITAMOUNT").toString());
                if (mileagelimitamount <= 0)
                {
                    extraKmLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                mileageLimitLayout.setVisibility(View.GONE);
                extraKmLayout.setVisibility(View.GONE);
            }
            getCardText.setText(bookingInfo.get("GETSTORENAME").toString());
            rtnCardText.setText(bookingInfo.get("RTNSTORENAME").toString());
            carNameText.setText(bookingInfo.get("VTNAME").toString());
            // Starts SystemValueTask with the "EASY_CAR" string and the vehicle name, handing it
            // imageLoader and carImage for the car picture.
            new SystemValueTask(this, application, imageLoader, "EASY_CAR", bookingInfo.get("VTNAME").toString(), carImage).execute(new Integer[] { 0 });
            // A special price counts only when it is non-empty and not the literal "0.0"; it is
            // then scaled by DISCOUNT, e.g. DISCOUNT 0.9 and SPECIALPRICE 200 give 180.0 per day,
            // otherwise FACTPRICE is shown as it is.
            if (!TextUtils.isEmpty(bookingInfo.get("SPECIALPRICE").toString()) && !"0.0".equals(bookingInfo.get("SPECIALPRICE").toString()))
            {
                double specialPrice = Double.parseDouble(bookingInfo.get("DISCOUNT").toString()) * Double.parseDouble(bookingInfo.get("SPECIALPRICE").toString());
                carPriceText.setText(new StringBuilder(specialPrice + "").toString());
            }
            else
            {
                carPriceText.setText(bookingInfo.get("FACTPRICE").toString());
            }
            
            carPriceCountText.setText(new StringBuilder(rentalDays + "").toString());
            // The same price choice is worked out again here so the subtotal can be computed
            // inside the try; a parse failure is logged and leaves the car subtotal out of
            // totalAmount, while 3 days at 180.0 gives 540.00.
            try
            {
                double specialPrice;
                if (!TextUtils.isEmpty(bookingInfo.get("SPECIALPRICE").toString()) && !"0.0".equals(bookingInfo.get("SPECIALPRICE").toString()))
                {
                    specialPrice = Double.parseDouble(bookingInfo.get("DISCOUNT").toString()) * Double.parseDouble(bookingInfo.get("SPECIALPRICE").toString());
                }
                else
                {
                    specialPrice = Double.parseDouble(bookingInfo.get("FACTPRICE").toString());
                }
                
                double carsum = rentalDays * specialPrice;
                totalAmount = totalAmount + carsum;
                carPriceSumText.setText(new StringBuilder(priceFormat.format(carsum)).toString());
            }
            catch (Exception e)
            {
                Logger.e("CarRentalBookingStepFourActivity", e);
            }
            // The list comes from the same map; step three puts it in last, so it is the
            // ServiceItem list built there.
            selectedServices = (ArrayList)bookingInfo.get("SERVICE_SELECTED_LIST");
            for (ServiceItem service : (ArrayList<ServiceItem>)selectedServices)
            {
                // Type "4" is billed per day, price × rentalDays, e.g. price "20" over 3 days
                // gives 60.00, and the count cell shows the day count; step three's risk-clash-fee
                // item uses this type, so its count of 0 plays no part.
                if (service.getServiceType().equals("4"))
                {
                    // 每天收费
                    TableRow tableRow = new TableRow(this);
                    TextView serviceNameText = new TextView(this);
                    serviceNameText.setText(service.getServiceName()); // Service Name
                    TextView servicePriceText = new TextView(this);
                    servicePriceText.setText(service.getPrice());
                    TextView serviceCountText = new TextView(this);
                    serviceCountText.setText(rentalDays + "");
                    TextView serviceSumText = new TextView(this);
                    // A non-numeric price is logged and leaves the sum cell empty and the total
                    // unchanged, but the row is still added.
                    try
                    {
                        double servicesum = rentalDays * Double.parseDouble(service.getPrice());
                        totalAmount = totalAmount + servicesum;
                        serviceSumText.setText(new StringBuilder(priceFormat.format(servicesum)).toString());
                    }
                    catch (Exception e)
                    {
                        Logger.e("CarRentalBookingStepFourActivity", e);
                    }
                    tableRow.addView(serviceNameText);
                    tableRow.addView(servicePriceText);
                    tableRow.addView(serviceCountText);
                    tableRow.addView(serviceSumText);
                    // Both branches add four cells in the same order, name, unit price, count,
                    // subtotal, so the columns line up in the table.
                    serviceListLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    // 按份数收费
                    TableRow tableRow = new TableRow(this);
                    TextView serviceNameText = new TextView(this);
                    serviceNameText.setText(service.getServiceName()); // Service Name
                    TextView servicePriceText = new TextView(this);
                    servicePriceText.setText(service.getPrice());
                    TextView serviceCountText = new TextView(this);
                    serviceCountText.setText(new StringBuilder(service.getCount() + "").toString());
                    TextView serviceSumText = new TextView(this);
                    try
                    {
                        // Any other type is billed per unit, price × getCount(), e.g. price "15"
                        // with count 2 gives 30.00.
                        double servicesum = Double.parseDouble(service.getPrice()) * service.getCount();
                        totalAmount = totalAmount + servicesum;
                        serviceSumText.setText(new StringBuilder(priceFormat.format(servicesum)).toString());
                    }
                    catch (Exception e)
                    {
                        Logger.e("CarRentalBookingStepFourActivity", e);
                    }
                    tableRow.addView(serviceNameText);
                    tableRow.addView(servicePriceText);
                    tableRow.addView(serviceCountText);
                    tableRow.addView(serviceSumText);
                    serviceListLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
            }
            
            // With the examples above, 540 + 60 + 30 prints as 630.00元.
            totalPriceText.setText(new StringBuilder(priceFormat.format(totalAmount)).append("元").toString());
            // The extra-km and overtime rates are shown raw from the map with their per-kilometre
            // and per-hour units and are never added into totalAmount.
            extraKmText.setText(new StringBuilder(bookingInfo.get("SDEXTRAKM").toString()).append("元/公里").toString());
            overtimeText.setText(new StringBuilder(bookingInfo.get("SDOVERTIME").toString()).append("元/小时").toString());
        }
    }
}
