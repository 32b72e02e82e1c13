/*
 * Carbon-saving calculator screen: the user enters a mileage, the calculate button turns it into
 * three two-decimal figures, and the share button passes those figures to a share activity. This
 * class inflates the layout into rootView, then the base onCreateView runs initViews and
 * bindListeners; loadData does nothing. Both buttons route to the single onClick, which branches
 * on the clicked view's id.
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
import com.eltario.dfnapp.activity.EmissionReductionShareActivity;
import com.eltario.dfnapp.util.Navigator;

import java.text.DecimalFormat;

public final class EmissionReductionFragment extends BaseFragment
  implements View.OnClickListener
{
  private InputMethodManager inputMethodManager;

  private Button shareButton;
  private Button calculateButton;
  private EditText mileageInput;
  private TextView commonCarbonText;
  private TextView reducingCarbonText;
  private TextView plantingTreesText;
  
  public EmissionReductionFragment() {}
  
  public EmissionReductionFragment(DfnApplication application, Activity activity, Context context)
  {
    super(application, activity, context);
  }
  
  protected final void initViews()
  {
    this.mileageInput = ((EditText)findView(R.id.et_mileage));
    this.commonCarbonText = ((TextView)findView(R.id.tv_common_carbon_kg));
    this.reducingCarbonText = ((TextView)findView(R.id.tv_reducing_carbon_kg));
    this.plantingTreesText = ((TextView)findView(R.id.tv_planting_trees));
    this.shareButton = ((Button)findView(R.id.btn_share_now));
    this.calculateButton = ((Button)findView(R.id.btn_calculate_now));
    // The input manager is used only to hide the soft keyboard when the calculate button is
    // pressed.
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
      // Sharing is refused with a toast asking to calculate first whenever the common-carbon text
      // equals "0".
      if (this.commonCarbonText.getText().equals("0"))
      {
        Navigator.showToastResource(getActivity(), R.string.pls_calculate_first);
        break;
      }
      // The figures are sent as the displayed strings, not as numbers, so they keep the
      // two-decimal formatting.
      Intent intent = new Intent(getActivity(), EmissionReductionShareActivity.class);
      intent.putExtra("Kilometer", this.mileageInput.getText().toString());
      intent.putExtra("Liter", this.reducingCarbonText.getText().toString());
      intent.putExtra("Ke", this.plantingTreesText.getText().toString());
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
        // Text that does not parse as a number makes Double.valueOf throw, which lands in the
        // catch and shows the same toast as an empty field.
        double mileage = Double.valueOf(this.mileageInput.getText().toString()).doubleValue();
        // Example: a mileage of 100 gives 100 × 0.189 = 18.90 in the carbon fields and 18.9 / 18.3
        // ≈ 1.03 in the tree field.
        double carbonLiter = mileage * 0.189D;
        this.commonCarbonText.setText(format.format(carbonLiter));
        // Both carbon fields receive the same value, carbonLiter.
        this.reducingCarbonText.setText(format.format(carbonLiter));
        this.plantingTreesText.setText(format.format(carbonLiter / 18.300000000000001D));
        break;
      } catch (Exception e) {
    	  Navigator.showToastResource(getActivity(), R.string.pls_input_number);
      } 
    }
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.emissionreduction_fragment, container, false);
    return super.onCreateView(inflater, container, savedInstanceState);
  }
}
