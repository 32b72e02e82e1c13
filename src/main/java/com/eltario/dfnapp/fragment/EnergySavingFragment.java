/*
 * Fuel-cost comparison screen built like the emission calculator: the user enters a mileage, the
 * calculate button fills four two-decimal figures, and the share button sends some of them to a
 * share activity. The base onCreateView runs initViews and bindListeners after this class inflates
 * the layout into rootView; loadData does nothing. One onClick serves both buttons by branching on
 * the view id, and a bad or empty mileage only produces a toast.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.EnergySavingShareActivity;
import com.eltario.dfnapp.util.Navigator;

import java.text.DecimalFormat;

public final class EnergySavingFragment extends BaseFragment
  implements View.OnClickListener
{
  private InputMethodManager inputMethodManager;

  private Button shareButton;
  private Button calculateButton;
  private EditText mileageInput;
  private TextView commonFeeText;
  private TextView qichenFeeText;
  private TextView savingFeeText;
  private TextView qingfengText;
  
  public EnergySavingFragment() {}
  
  public EnergySavingFragment(DfnApplication application, Activity activity, Context context)
  {
    super(application, activity, context);
  }
  
  protected final void initViews()
  {
    this.mileageInput = ((EditText)findView(R.id.et_mileage));
    this.commonFeeText = ((TextView)findView(R.id.tv_common_energy_fee));
    this.qichenFeeText = ((TextView)findView(R.id.tv_qichen_energy_fee));
    this.savingFeeText = ((TextView)findView(R.id.tv_saving_energy_fee));
    this.qingfengText = ((TextView)findView(R.id.tv_qingfeng));
    this.shareButton = ((Button)findView(R.id.btn_share_now));
    this.calculateButton = ((Button)findView(R.id.btn_calculate_now));
    this.inputMethodManager = ((InputMethodManager)this.context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
  }
  
  protected final void bindListeners()
  {
    this.shareButton.setOnClickListener(this);
    this.calculateButton.setOnClickListener(this);
  }
  
  protected final void loadData()
  {
  }
  
  public final void onClick(View v)
  {
    int id = v.getId();
    switch (id)
    {
    case R.id.btn_share_now: 
      // Sharing is refused with a toast asking to calculate first whenever the common-fee text
      // equals "0".
      if (this.commonFeeText.getText().equals("0"))
      {
        Navigator.showToastResource(getActivity(), R.string.pls_calculate_first);
        break;
      }
      Intent intent = new Intent(getActivity(), EnergySavingShareActivity.class);
      intent.putExtra("Kilometer", this.mileageInput.getText().toString());
      // Only the mileage, the saving and the half-saving are sent, as displayed strings; the two
      // fee figures stay on this screen.
      intent.putExtra("EnergyFee", this.savingFeeText.getText().toString());
      intent.putExtra("Bun", this.qingfengText.getText().toString());
      startActivity(intent);
      getActivity().overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
      break;
    case R.id.btn_calculate_now: 
      this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
      if (this.mileageInput.getText().toString().equals(""))
      {
        Navigator.showToastResource(getActivity(), R.string.pls_input_number);
        break;
      }
      try
      {
        DecimalFormat format = new DecimalFormat("0.00");
        // Example at 100 km: the common fee is 7 × 100 / 100 × 8 = 56.00 and the second fee is
        // 14.6 × 100 / 100 × 0.5 = 7.30; the input is parsed separately for each, and either parse
        // failing reaches the catch.
        double commonFee = 7 * Double.valueOf(this.mileageInput.getText().toString()).doubleValue() / 100 * 8;
        this.commonFeeText.setText(format.format(commonFee));
        double qichenFee = 14.6D * Double.valueOf(this.mileageInput.getText().toString()).doubleValue() / 100 * 0.5;
        
        this.qichenFeeText.setText(format.format(qichenFee));
        // In the example the saving is 56.00 − 7.30 = 48.70, and the last field shows half of it,
        // 24.35.
        double savingFee = commonFee - qichenFee;
        this.savingFeeText.setText(format.format(savingFee));
        this.qingfengText.setText(format.format(savingFee / 2));
        // This rewrites the second fee as commonFee − savingFee, which equals qichenFee, so the
        // displayed text stays 7.30 in the example.
        this.qichenFeeText.setText(format.format(commonFee - savingFee));
        break;
      } catch (Exception e) {
    	  Navigator.showToastResource(getActivity(), R.string.pls_input_number);
      } 
    }
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.energysaving_fragment, container, false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
