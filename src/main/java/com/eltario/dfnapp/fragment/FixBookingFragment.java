/*
 * Repair-booking form: initViews fills the customer, car, phone and dealer fields from the
 * application's personal-info map. Two buttons open pickers for a booking time and a dealer, whose
 * answers come back through onActivityResult, and the save button checks each field before
 * submitting. Submission runs in SubmitBookingTask started through executeTask, so the base class
 * cancels it if the fragment is destroyed. ProblemDescWatcher caps the description length while
 * the user types.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.DlrBookingTimeActivity;
import com.eltario.dfnapp.activity.DlrIndexableActivity;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.HashMap;

public final class FixBookingFragment extends BaseFragment
  implements View.OnClickListener
{
  private TextView customerNameText;
  private EditText carNoInput;
  private EditText connectTelInput;
  private Button searchBookingTimeButton;
  private TextView bookingTimeText;
  private Button searchDlrButton;
  private Button saveButton;
  private TextView dlrCodeText;
  private TextView dlrNameText;
  /**
   * Package-visible so ProblemDescWatcher can read the cursor position and replace the text.
   */
  EditText problemDescInput;
  public FixBookingFragment() {}
  
  public FixBookingFragment(DfnApplication application, Activity activity, Context context)
  {
    super(application, activity, context);
  }
  
  protected final void initViews()
  {
    this.customerNameText = ((TextView)this.rootView.findViewById(R.id.customername));
    this.carNoInput = ((EditText)this.rootView.findViewById(R.id.carno));
    this.connectTelInput = ((EditText)this.rootView.findViewById(R.id.connenttel));
    this.dlrCodeText = ((TextView)this.rootView.findViewById(R.id.dlr_code_tv));
    this.dlrNameText = ((TextView)this.rootView.findViewById(R.id.dlr));
    this.searchBookingTimeButton = ((Button)this.rootView.findViewById(R.id.search_bookingtime));
    this.bookingTimeText = ((TextView)this.rootView.findViewById(R.id.bookingtime));
    this.searchDlrButton = ((Button)this.rootView.findViewById(R.id.searchdlr));
    this.problemDescInput = ((EditText)this.rootView.findViewById(R.id.problemdes));
    this.problemDescInput.addTextChangedListener(new ProblemDescWatcher(this));
  
    // Every key read here must be present in the map: HashMap.get returns null for a missing key,
    // and the toString call on that null then throws.
    HashMap personalMap = this.application.getPersonalInfo();
    this.customerNameText.setText(personalMap.get("CUST_NAME").toString());
    this.carNoInput.setText(personalMap.get("CAR_LICENSE_NO").toString());
    this.connectTelInput.setText(personalMap.get("PHONE").toString());
    String saleDlrCode = personalMap.get("SALE_DLR_CODE").toString();
    String saleDlrName = personalMap.get("SALE_DLR_NAME").toString();
    String memberDlrCode = personalMap.get("MEMBER_DLR_CODE").toString();
    String memberDlrName = personalMap.get("MEMBER_DLR_NAME").toString();
    // The four branches amount to this: the member dealer is used whenever its name is non-blank,
    // the sale dealer only when the member name is blank and the sale name is not, and both fields
    // are cleared when both names are blank. Only the names are tested; the matching code is
    // copied along with each name.
    if ((!StringUtils.isBlank(saleDlrName)) && (!StringUtils.isBlank(memberDlrName)))
    {
      this.dlrCodeText.setText(memberDlrCode);
      this.dlrNameText.setText(memberDlrName);
    }
    else if ((StringUtils.isBlank(saleDlrName)) && (StringUtils.isBlank(memberDlrName)))
    {
      this.dlrCodeText.setText("");
      this.dlrNameText.setText("");
    }
    else if ((!StringUtils.isBlank(saleDlrName)) && (StringUtils.isBlank(memberDlrName)))
    {
      this.dlrCodeText.setText(saleDlrCode);
      this.dlrNameText.setText(saleDlrName);
    }
    else if ((StringUtils.isBlank(saleDlrName)) && (!StringUtils.isBlank(memberDlrName)))
    {
      this.dlrCodeText.setText(memberDlrCode);
      this.dlrNameText.setText(memberDlrName);
    }
    // bindListeners relies on this lookup, because it attaches the click listener to saveButton.
    this.saveButton = ((Button)this.rootView.findViewById(R.id.save_btn));
  }
  
  protected final void bindListeners()
  {
    this.searchBookingTimeButton.setOnClickListener(this);
    this.searchDlrButton.setOnClickListener(this);
    this.saveButton.setOnClickListener(this);
  }
  
  protected final void loadData()
  {
  }
  
  /**
   * Both pickers are started with request code 0, so the result code tells them apart: 20 brings a
   * booking-time string, and 21 brings a serialized dealer map read for DLR_SHORT_NAME and
   * DLR_CODE. A null intent or any other result code leaves the form unchanged.
   */
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (data != null)
    {
      String bookingTime = null;
      switch (resultCode)
      {
      case 20: 
        bookingTime = data.getExtras().getString("intentextra_nametag");
        this.bookingTimeText.setText(bookingTime);
        break;
      case 21: 
        HashMap dlrMap = (HashMap)data.getExtras().getSerializable("intentextra_nametag");
        String dlrName = dlrMap.get("DLR_SHORT_NAME").toString();
        String dlrCode = dlrMap.get("DLR_CODE").toString();
        this.dlrNameText.setText(dlrName);
        this.dlrCodeText.setText(dlrCode);
      }
    }
  }
  
  public final void onClick(View v)
  {
    int id = v.getId();
    switch (id)
    {
    case R.id.search_bookingtime: 
      Intent intent = new Intent();
      // The time picker receives the currently selected dealer code, which is empty when initViews
      // found no dealer name and none has been picked, plus the number 2 as a second extra.
      intent.putExtra("intentextra_nametag", this.dlrCodeText.getText().toString());
      intent.putExtra("intentextra_nametag2", 2);
      intent.setClass(this.context, DlrBookingTimeActivity.class);
      startActivityForResult(intent, 0);
      this.activity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
      break;
    case R.id.searchdlr: 
      intent = new Intent();
      intent.setClass(this.context, DlrIndexableActivity.class);
      startActivityForResult(intent, 0);
      this.activity.overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
      break;
    // Checks run in this order and stop at the first failure with its own toast: name, car number
    // (blank first, then StringUtils.isValidCode), phone, dealer name, problem description,
    // booking time.
    case R.id.save_btn: 
      String inputName = this.customerNameText.getText().toString();
      if (StringUtils.isBlank(inputName))
      {
        Navigator.showToastResource(this.context, R.string.custnameemptyerror);
        break;
      }
      inputName = this.carNoInput.getText().toString();
      if (StringUtils.isBlank(inputName))
      {
        Navigator.showToastResource(this.context, R.string.carnumemptyerror);
        break;
      }
      if (!StringUtils.isValidCode(this.carNoInput.getText().toString()))
      {
        Navigator.showToastResource(this.context, R.string.carnumillegalerror);
        break;
      }
      inputName = this.connectTelInput.getText().toString();
      if (StringUtils.isBlank(inputName))
      {
    	  Navigator.showToastResource(this.context, R.string.connecttel_emptyerror);
        break;
      }
      inputName = this.dlrNameText.getText().toString();
      if (StringUtils.isBlank(inputName))
      {
    	  Navigator.showToastResource(this.context, R.string.carebooking_dlr_emptyerror);
        break;
      }
      inputName = this.problemDescInput.getText().toString();
      if (StringUtils.isBlank(inputName))
      {
    	  Navigator.showToastResource(this.context, R.string.problemdesemptyerror);
        break;
      }
      inputName = this.bookingTimeText.getText().toString();
      if (StringUtils.isBlank(inputName))
      {
    	  Navigator.showToastResource(this.context, R.string.bookingtimeemptyerror);
        break;
      }
      // The request map starts from the map returned by getPersonalInfo and adds the booking
      // fields to it, so it also carries whatever personal keys that map holds.
      HashMap bookingMap = this.application.getPersonalInfo();
      bookingMap.put("DLR_CODE", dlrCodeText.getText().toString());
      bookingMap.put("CAR_NO", carNoInput.getText().toString());
      bookingMap.put("FAULT_DESC", problemDescInput.getText().toString());
      bookingMap.put("BOOKING_TYPE", 2);
      bookingMap.put("RESERVE_MAN", customerNameText.getText().toString());
      bookingMap.put("RESERVE_TEL", connectTelInput.getText().toString());
      bookingMap.put("PRE_COME_DATE", bookingTimeText.getText().toString());
      // This is reached only when every check passed; the task shows the progress dialog before
      // sending.
      executeTask(new SubmitBookingTask(this, bookingMap));
    }
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.fixbooking_activity, container, false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
