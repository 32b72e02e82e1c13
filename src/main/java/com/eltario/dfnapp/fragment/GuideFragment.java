/*
 * One page of a guide sequence: newInstance records which layout to inflate, and the id is saved
 * in the instance state and read back in onCreate, so a fragment the system recreates with the
 * empty constructor inflates the same page. Only the page using guide03_layout wires a start
 * button, and its click calls the host activity's callback.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.SelectionCallback;

public final class GuideFragment extends Fragment
  implements View.OnClickListener
{
  private int layoutId = 0;
  private Button startButton;
  SelectionCallback listener;  
  public static GuideFragment newInstance(int layoutId)
  {
  	GuideFragment fragment = new GuideFragment();
  	fragment.layoutId = layoutId;
  	return fragment;
  }
  
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // The host activity must implement SelectionCallback; otherwise attaching fails with a
      // ClassCastException whose message names the activity.
      this.listener = ((SelectionCallback)activity);
    } catch (ClassCastException e) {
    	throw new ClassCastException(activity.toString() + " must implement OnStartClickListener");
    }
  }
  
  public final void onClick(View v)
  {
    int id = v.getId();
    switch (id)
    {
    case R.id.startbtn: 
      this.listener.clear();
    }
  }

  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("GuideFragment:LayoutId"))) {
      this.layoutId = savedInstanceState.getInt("GuideFragment:LayoutId");
    }
  }
  
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(this.layoutId, container, false);
    // Other layouts get no click handling, and startButton stays null for them.
    if (this.layoutId == R.layout.guide03_layout)
    {
      this.startButton = ((Button)view.findViewById(R.id.startbtn));
      this.startButton.setOnClickListener(this);
    }
    return view;
  }
  
  public final void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("GuideFragment:LayoutId", this.layoutId);
  }
}
