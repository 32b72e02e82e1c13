/*
 * Shows the price of a mileage service for the user's car. onCreate reads the mileage code from
 * the launch intent and picks the dealer code, VIN and brand code from the application's personal
 * info. It then labels the mileage type and passes the codes, the fee views and both layouts to
 * GetMileagePriceTask to fill.
 */
package com.eltario.dfnapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.task.GetMileagePriceTask;

import java.util.HashMap;

public class MileagePriceActivity extends DfnSherlockActivity {
	private ActionBar actionBar;
	private Context context;
	private LinearLayout changeLayout;
	private LinearLayout checkLayout;
	private TextView carSeriesView;
	private TextView mileageTypeView;
	private TextView partFeeView;
	private TextView workItemFeeView;
	private TextView totalFeeView;

	private String mileageCode;
	private String dlrCode;
	private String vin;
	private String carBrandCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.mileageprice_activity);

		this.actionBar = sherlockActionBar();
		this.actionBar.setTitle(R.string.mileageprice_title);
		this.actionBar.setDisplayHomeAsUpEnabled(true);

		context = this;

		carSeriesView = (TextView) findViewById(R.id.car_series);
		mileageTypeView = (TextView) findViewById(R.id.mileage_type);
		partFeeView = (TextView) findViewById(R.id.mileageprice_part_fee);
		workItemFeeView = (TextView) findViewById(R.id.mileageprice_workitem_fee);
		totalFeeView = (TextView) findViewById(R.id.mileageprice_total_fee);
		changeLayout = (LinearLayout) findViewById(R.id.change_layout);
		checkLayout = (LinearLayout) findViewById(R.id.check_layout);

		// An empty-string extra leaves mileageCode null; then no label branch below matches and
		// the task receives null. The extras bundle must be present.
		if (!"".equals(this.getIntent().getExtras().getSerializable("intentextra_nametag"))) {
			mileageCode = (String) this.getIntent().getExtras().getSerializable("intentextra_nametag");
		}

		HashMap personalInfo = application.getPersonalInfo();
		// Verified users use their member dealer code and others their sale dealer code; the map
		// must hold whichever key is read, as well as VIN and CAR_BRAND_CODE.
		if (application.checkUserVerified()) {
			dlrCode = personalInfo.get("MEMBER_DLR_CODE").toString();
		} else {
			dlrCode = personalInfo.get("SALE_DLR_CODE").toString();
		}

		vin = personalInfo.get("VIN").toString();
		carBrandCode = personalInfo.get("CAR_BRAND_CODE").toString();

		// Codes A to E map to caremileage_array_1 to caremileage_array_5, so "C" shows
		// caremileage_array_3; any other code, null included, leaves the layout text.
		if ("A".equals(mileageCode)) {
			mileageTypeView.setText(R.string.caremileage_array_1);
		} else if ("B".equals(mileageCode)) {
			mileageTypeView.setText(R.string.caremileage_array_2);
		} else if ("C".equals(mileageCode)) {
			mileageTypeView.setText(R.string.caremileage_array_3);
		} else if ("D".equals(mileageCode)) {
			mileageTypeView.setText(R.string.caremileage_array_4);
		} else if ("E".equals(mileageCode)) {
			mileageTypeView.setText(R.string.caremileage_array_5);
		}

		executeTask(new GetMileagePriceTask(this, application, carSeriesView, partFeeView, workItemFeeView, totalFeeView, changeLayout, checkLayout,
				mileageCode, vin, dlrCode, carBrandCode));
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		// Only home is handled, by finishing; every item is reported as handled by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
