/*
 * Collects a renewal enquiry made of a contact phone, a plate number, a dealer and a set of
 * insurance options, then submits it through an InsureEnquiryTask. onCreate binds every row layout
 * and checkbox and fills the two spinners. For a logged-in user it also prefills name, phone,
 * plate and dealer from the stored personal info. Tapping a row layout flips its checkbox in
 * onClick, and the store selector calls Navigator.openDlrIndexable. onActivityResult writes a
 * returned dealer name and code back into the form. The checkbox, spinner and dealerCode fields
 * are package-visible, and the static selectedInsures reads them to build the option text.
 */
package com.eltario.dfnapp.activity.nyanbao;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DfnSherlockActivity;
import com.eltario.dfnapp.util.StringUtils;
import com.eltario.dfnapp.util.Navigator;

import java.util.HashMap;

public class BussinessInsureContinueEnquiryActivity extends DfnSherlockActivity implements
		View.OnClickListener {
	TextView nameView;
	EditText telInput;
	EditText plateInput;

	private TextView storeView;

	private Button submitButton;
	/**
	 * Code of the chosen dealer, set from personal info in onCreate or from a result in
	 * onActivityResult; it stays null when the user is not logged in and no result arrived.
	 */
	String dealerCode;

	private FrameLayout jqxLayout;
	CheckBox jqxBox;
	private FrameLayout carDamageLayout;
	CheckBox carDamageBox;
	private LinearLayout thirdPartyLayout;
	CheckBox thirdPartyBox;
	private FrameLayout carPilferLayout;
	CheckBox carPilferBox;
	private FrameLayout driverLiabilityLayout;
	CheckBox driverLiabilityBox;
	private LinearLayout passengerLayout;
	CheckBox passengerLiabilityBox;
	private FrameLayout glassDamageLayout;
	CheckBox glassDamageBox;
	private FrameLayout carDamageFranchiseLayout;
	CheckBox carDamageFranchiseBox;
	private FrameLayout thirdPartyFranchiseLayout;
	CheckBox thirdPartyFranchiseBox;
	private FrameLayout carPilferFranchiseLayout;
	CheckBox carPilferFranchiseBox;
	private FrameLayout passengerFranchiseLayout;
	CheckBox passengerFranchiseBox;
	private FrameLayout bodyScratchLayout;
	CheckBox bodyScratchBox;
	private FrameLayout specifyFactoryLayout;
	CheckBox specifyFactoryBox;
	private FrameLayout carStopLayout;
	CheckBox carStopBox;
	private FrameLayout newDeviceLoseLayout;
	CheckBox newDeviceLoseBox;
	private FrameLayout catchFireLayout;
	CheckBox catchFireBox;
	private FrameLayout walkLayout;
	CheckBox walkBox;
	private FrameLayout addLayout;
	CheckBox addBox;
	private FrameLayout oilPollutionLayout;
	CheckBox oilPollutionBox;

	/**
	 * The selected entry of each spinner is appended to the third-party and passenger option
	 * labels in selectedInsures.
	 */
	Spinner moneySpinner;
	Spinner countSpinner;
	private String[] moneyValues;
	private String[] countValues;
	private ArrayAdapter moneyAdapter;
	private ArrayAdapter countAdapter;

	private ActionBar actionBar;
	private TextView storeSelectView;
	
	/**
	 * Flips the box's checked state; a null box is ignored rather than throwing.
	 */
	private static void toggleChecked(CheckBox checkBox)
	{
		if (checkBox != null){
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	/**
	 * Holds the enquiry task started last, so a new submit can cancel it first; it is null until
	 * the first submit.
	 */
	private AsyncTask submitTask = null;

	/**
	 * Returns the field's current text, or an empty string when the view is null, so validation
	 * never receives null.
	 */
	static String textOf(EditText editText)
	{
		if (editText != null){
			return editText.getText().toString();
		}
		return "";
	}

	/**
	 * Same as textOf, for a plain TextView.
	 */
	static String textOfView(TextView textView)
	{
		if (textView != null){
			return textView.getText().toString();
		}
		return "";
	}

	// Comma separated names of the checked insurances, without the trailing comma
	static String selectedInsures(BussinessInsureContinueEnquiryActivity activity)
	{
		// Each checked option's label is appended with a trailing comma. The order is fixed by
		// these checks, not by the order of taps.
		String insures = "";
		if (activity.jqxBox.isChecked()){
			insures = insures + "交强险,";
		}
		if (activity.carDamageBox.isChecked()){
			insures = insures + "车辆损失险,";
		}
		if (activity.thirdPartyBox.isChecked()){
			// The third-party label carries the money spinner's selected entry after a space, and
			// the passenger label below does the same with the count spinner. Each spinner is read
			// only when its box is checked.
			insures = insures + "商业第三者责任保险 " + activity.moneySpinner.getSelectedItem().toString() + ",";
		}
		if (activity.carPilferBox.isChecked()){
			insures = insures + "全车盗抢险,";
		}
		if (activity.driverLiabilityBox.isChecked()){
			insures = insures + "司机座位责任险,";
		}
		if (activity.passengerLiabilityBox.isChecked()){
			insures = insures + "乘客座位责任险 " + activity.countSpinner.getSelectedItem().toString() + ",";
		}
		if (activity.glassDamageBox.isChecked()){
			insures = insures + "玻璃单独破碎险,";
		}
		if (activity.carDamageFranchiseBox.isChecked()){
			insures = insures + "不计免赔率特约条款(车辆损失险),";
		}
		if (activity.thirdPartyFranchiseBox.isChecked()){
			insures = insures + "不计免赔率特约条款(商业第三者责任保险),";
		}
		if (activity.carPilferFranchiseBox.isChecked()){
			insures = insures + "不计免赔率特约条款(全车盗抢险),";
		}
		if (activity.passengerFranchiseBox.isChecked()){
			insures = insures + "不计免赔率特约条款(车上人员责任险),";
		}
		if (activity.bodyScratchBox.isChecked()){
			insures = insures + "车身划痕损失险,";
		}
		if (activity.specifyFactoryBox.isChecked()){
			insures = insures + "指定专修厂特约险,";
		}
		if (activity.carStopBox.isChecked()){
			insures = insures + "车辆停驶损失险,";
		}
		if (activity.newDeviceLoseBox.isChecked()){
			insures = insures + "新增加设备损失险,";
		}
		if (activity.catchFireBox.isChecked()){
			insures = insures + "自燃损失险,";
		}
		if (activity.walkBox.isChecked()){
			insures = insures + "代步车费用保险,";
		}
		if (activity.addBox.isChecked()){
			insures = insures + "附加险不计免赔率特约条款,";
		}
		if (activity.oilPollutionBox.isChecked()){
			insures = insures + "附加油污污染责任保险,";
		}
		// Drops only the final comma. With two boxes checked the string is "A,B," and the last
		// comma follows B, so "A,B" is returned. With nothing checked lastIndexOf gives -1 and the
		// empty string comes back unchanged.
		int lastComma = insures.lastIndexOf(",");
		if (lastComma > 0){
			return insures.substring(0, lastComma);
		}
		return insures;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent extra) {
		super.onActivityResult(requestCode, resultCode, extra);
		// A null extra leaves the dealer name and code unchanged.
		if (extra != null) {
			switch(resultCode){
			// For result code 21, a serializable HashMap under "intentextra_nametag" supplies the
			// dealer. Its DLR_SHORT_NAME is shown and its DLR_CODE replaces dealerCode, overriding
			// any prefilled dealer.
			case 21:
				HashMap nameTag = (HashMap) extra.getExtras().getSerializable("intentextra_nametag");
				String capital = nameTag.get("DLR_SHORT_NAME").toString();
				dealerCode = nameTag.get("DLR_CODE").toString();
				storeView.setText(capital);
				break;
		    }
		}
	}
	@Override
	public void onClick(View view) {
		// Each insurance row is a clickable layout whose id maps to exactly one checkbox, so a tap
		// anywhere on the row toggles that option.
		switch(view.getId()){
		case R.id.insures_fl_jqx:
			toggleChecked(jqxBox);
			break;
		case R.id.insures_fl_car_damage:
			toggleChecked(carDamageBox);
			break;
		case R.id.insures_fl_third_party_liability:
			toggleChecked(thirdPartyBox);
			break;
		case R.id.insures_fl_insure_car_pilfer:
			toggleChecked(carPilferBox);
			break;
		case R.id.insures_fl_driver_liability:
			toggleChecked(driverLiabilityBox);
			break;
		case R.id.insures_fl_passenger_liability:
			toggleChecked(passengerLiabilityBox);
			break;
		case R.id.insures_fl_insure_glass_damage:
			toggleChecked(glassDamageBox);
			break;
		case R.id.insures_fl_insure_car_damage_franchise:
			toggleChecked(carDamageFranchiseBox);
			break;
		case R.id.insures_fl_insure_third_party_liability_franchise:
			toggleChecked(thirdPartyFranchiseBox);
			break;
		case R.id.insures_fl_insure_car_pilfer_franchise:
			toggleChecked(carPilferFranchiseBox);
			break;
		case R.id.insures_fl_insure_passenger_liability_franchise:
			toggleChecked(passengerFranchiseBox);
			break;
		case R.id.insures_fl_insure_body_scratch:
			toggleChecked(bodyScratchBox);
			break;
		case R.id.insures_fl_insure_specify_factory:
			toggleChecked(specifyFactoryBox);
			break;
		case R.id.insures_fl_insure_car_stop:
			toggleChecked(carStopBox);
			break;
		case R.id.insures_fl_insure_new_device_lose:
			toggleChecked(newDeviceLoseBox);
			break;
		case R.id.insures_fl_insure_catch_fire:
			toggleChecked(catchFireBox);
			break;
		case R.id.insures_fl_insure_walk:
			toggleChecked(walkBox);
			break;
		case R.id.insures_fl_insure_add:
			toggleChecked(addBox);
			break;
		case R.id.insures_fl_insure_add_oil_pollution:
			toggleChecked(oilPollutionBox);
			break;
		case R.id.base_info_selectoe_store:
    		Navigator.openDlrIndexable(this);
			break;
		 case R.id.sub:
             // Phone and plate are validated separately, so both warnings can appear on a single
             // tap. The task starts only when both pass and at least one insurance box is checked.
             String tel=textOf(telInput);  
             String plate =textOf(plateInput); 
             boolean isValidPhone=StringUtils.isValidPhone(tel);
		     boolean isValidPlate = StringUtils.isValidCode(plate);
             if(!isValidPhone){
				Toast.makeText(this, "请检查输入手机号码是否合法.", Toast.LENGTH_SHORT).show();
             }
             if(!isValidPlate){
            	 Toast.makeText(this, "请检查输入车牌是否合法.", Toast.LENGTH_SHORT).show();
             }
             if(isValidPhone&&isValidPlate){
            	 // Covers all nineteen checkboxes. A box added to the form must also be added here
            	 // and in selectedInsures, or it will not count toward the at-least-one rule or
            	 // appear in the option text.
            	 boolean isChecked=carDamageBox.isChecked()||thirdPartyBox.isChecked()||driverLiabilityBox.isChecked()||passengerLiabilityBox.isChecked()||carPilferBox.isChecked()||jqxBox.isChecked()||
            			 addBox.isChecked()||bodyScratchBox.isChecked()||carDamageFranchiseBox.isChecked()||carPilferFranchiseBox.isChecked()||carStopBox.isChecked()||
            			 catchFireBox.isChecked()||glassDamageBox.isChecked()||newDeviceLoseBox.isChecked()||oilPollutionBox.isChecked()||passengerFranchiseBox.isChecked()||
            			 specifyFactoryBox.isChecked()||thirdPartyFranchiseBox.isChecked()||walkBox.isChecked();
            	 if(isChecked){
            		 // Shows a progress indicator with no message before the request starts.
            		 showProgress((String)null);	
	                // Cancels a still-running earlier submission, so repeated taps leave only one
	                // enquiry task in flight.
	                if(submitTask != null){
	                		submitTask.cancel(true);
	                		submitTask = null;
	                	}
	                submitTask = new InsureEnquiryTask(this,this);
	            	executeTask(submitTask);
            	 }else{
            		 Toast.makeText(this, "请至少选择一种保险.",Toast.LENGTH_SHORT).show();
            	 }
             }
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bussiness_insure_continue_enquiry_activity);
		actionBar = sherlockActionBar();
		// The title is set twice; the later insure_continue_enquiry string is the one displayed.
		actionBar.setTitle(R.string.back);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.insure_continue_enquiry);
		
		this.nameView = (TextView)findViewById(R.id.base_info_name);
		this.telInput = (EditText)findViewById(R.id.base_info_tel);
		this.plateInput = (EditText)findViewById(R.id.base_info_plate_number);
		this.telInput = (EditText)findViewById(R.id.base_info_tel);
		this.storeView = (TextView)findViewById(R.id.base_info_store);
		this.submitButton = (Button)findViewById(R.id.sub);
		this.storeSelectView=(TextView)findViewById(R.id.base_info_selectoe_store);
		
		this.jqxLayout=(FrameLayout)findViewById(R.id.insures_fl_jqx);
		this.carDamageLayout=(FrameLayout)findViewById(R.id.insures_fl_car_damage);
		this.driverLiabilityLayout=(FrameLayout)findViewById(R.id.insures_fl_driver_liability);
		this.carPilferLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_car_pilfer);
		// The passenger and third-party rows are LinearLayouts, while the other rows are
		// FrameLayouts. Each cast must match the layout's view type, or a ClassCastException is
		// thrown.
		this.passengerLayout=(LinearLayout)findViewById(R.id.insures_fl_passenger_liability);
		this.thirdPartyLayout=(LinearLayout)findViewById(R.id.insures_fl_third_party_liability);
		this.addLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_add);
		this.oilPollutionLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_add_oil_pollution);
		this.bodyScratchLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_body_scratch);
		this.carDamageFranchiseLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_car_damage_franchise);
		this.carPilferFranchiseLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_car_pilfer_franchise);
		this.carStopLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_car_stop);
		this.catchFireLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_catch_fire);
		this.glassDamageLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_glass_damage);
		this.newDeviceLoseLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_new_device_lose);
		this.passengerFranchiseLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_passenger_liability_franchise);
		this.specifyFactoryLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_specify_factory);
		this.thirdPartyFranchiseLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_third_party_liability_franchise);
		this.walkLayout=(FrameLayout)findViewById(R.id.insures_fl_insure_walk);

		this.carDamageBox=(CheckBox)findViewById(R.id.insures_cb_car_damage);
		this.driverLiabilityBox=(CheckBox)findViewById(R.id.insures_cb_driver_liability);
		this.addBox=(CheckBox)findViewById(R.id.insures_cb_insure_add);
		this.oilPollutionBox=(CheckBox)findViewById(R.id.insures_cb_insure_add_oil_pollution);
		this.bodyScratchBox=(CheckBox)findViewById(R.id.insures_cb_insure_body_scratch);
		this.carDamageFranchiseBox=(CheckBox)findViewById(R.id.insures_cb_insure_car_damage_franchise);
		this.carPilferBox=(CheckBox)findViewById(R.id.insures_cb_insure_car_pilfer);
		this.carPilferFranchiseBox=(CheckBox)findViewById(R.id.insures_cb_insure_car_pilfer_franchise);
		this.carStopBox=(CheckBox)findViewById(R.id.insures_cb_insure_car_stop);
		this.catchFireBox=(CheckBox)findViewById(R.id.insures_cb_insure_catch_fire);
		this.glassDamageBox=(CheckBox)findViewById(R.id.insures_cb_insure_glass_damage);
		this.newDeviceLoseBox=(CheckBox)findViewById(R.id.insures_cb_insure_new_device_lose);
		this.passengerFranchiseBox=(CheckBox)findViewById(R.id.insures_cb_insure_passenger_liability_franchise);
		this.specifyFactoryBox=(CheckBox)findViewById(R.id.insures_cb_insure_specify_factory);
		this.thirdPartyFranchiseBox=(CheckBox)findViewById(R.id.insures_cb_insure_third_party_liability_franchise);
		this.walkBox=(CheckBox)findViewById(R.id.insures_cb_insure_walk);
		this.jqxBox=(CheckBox)findViewById(R.id.insures_cb_jqx);
		this.passengerLiabilityBox=(CheckBox)findViewById(R.id.insures_cb_passenger_liability);
		this.thirdPartyBox=(CheckBox)findViewById(R.id.insures_cb_third_party_liability);
		
		this.moneySpinner=(Spinner)findViewById(R.id.insures_sp_monney);
		this.countSpinner=(Spinner)findViewById(R.id.insures_sp_count);
		this.moneyValues=getResources().getStringArray(R.array.insure_monney_arry);
		this.countValues=getResources().getStringArray(R.array.insure_count_arry);
		this.moneyAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,moneyValues);
		this.countAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,countValues);
		this.moneySpinner.setAdapter(moneyAdapter);
		// Both spinners start on the fourth entry of their string arrays.
		this.moneySpinner.setSelection(3);
		this.countSpinner.setAdapter(countAdapter);
		this.countSpinner.setSelection(3);
		


		// Each value is read with toString(). The personal-info map must therefore hold non-null
		// values for CUST_NAME, PHONE, CAR_LICENSE_NO, ISMEMBER and the chosen dealer keys, or a
		// NullPointerException follows.
		if(application.isLoggedIn()){
			HashMap personalInfo = application.getPersonalInfo();
			String name = personalInfo.get("CUST_NAME").toString();
			nameView.setText(name);
			String mobilePhone =personalInfo.get("PHONE").toString();
			telInput.setText(mobilePhone);
			String plateNumber =personalInfo.get("CAR_LICENSE_NO").toString();
			plateInput.setText(plateNumber);
	
			String dealer = "";
			String isMember=personalInfo.get("ISMEMBER").toString();
 		    // An ISMEMBER value of "1" selects the member dealer name and code. Any other value
 		    // selects the sale dealer pair.
 		    if(!TextUtils.isEmpty(isMember)&&"1".equals(isMember)){
 		    	dealer = personalInfo.get("MEMBER_DLR_NAME").toString();
 		    	this.dealerCode=personalInfo.get("MEMBER_DLR_CODE").toString();
 		    }else{
 		    	dealer = personalInfo.get("SALE_DLR_NAME").toString();
 		    	this.dealerCode=personalInfo.get("SALE_DLR_CODE").toString();
 		    	}
 		    storeView.setText(dealer);
		}
		
		// Every row layout, the submit button and the store selector route their clicks to this
		// activity's onClick.
		this.submitButton.setOnClickListener(this);
		this.carDamageLayout.setOnClickListener(this);
		this.driverLiabilityLayout.setOnClickListener(this);
		this.addLayout.setOnClickListener(this);
		this.oilPollutionLayout.setOnClickListener(this);
		this.bodyScratchLayout.setOnClickListener(this);
		this.carDamageFranchiseLayout.setOnClickListener(this);
		this.carPilferFranchiseLayout.setOnClickListener(this);
		this.carStopLayout.setOnClickListener(this);
		this.catchFireLayout.setOnClickListener(this);
		this.glassDamageLayout.setOnClickListener(this);
		this.newDeviceLoseLayout.setOnClickListener(this);
		this.passengerFranchiseLayout.setOnClickListener(this);
		this.specifyFactoryLayout.setOnClickListener(this);
		this.thirdPartyFranchiseLayout.setOnClickListener(this);
		this.walkLayout.setOnClickListener(this);
		this.carPilferLayout.setOnClickListener(this); 
		this.jqxLayout.setOnClickListener(this);
		this.passengerLayout.setOnClickListener(this);
		this.thirdPartyLayout.setOnClickListener(this);
		this.storeSelectView.setOnClickListener(this);
	}
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
		// Only the home item is acted on, and it finishes the activity. True is returned for every
		// item, so each selection is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
    }

}
