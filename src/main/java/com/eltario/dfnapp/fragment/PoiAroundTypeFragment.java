/*
 * Shows a fixed set of POI category tiles and reports which one was tapped to the host activity.
 * onAttach stores the host as a SelectionCallback, initViews finds the eleven tile layouts in
 * rootView, bindListeners makes this fragment their click listener, and onClick passes the tapped
 * view's id to listener.select. Mapping ids to categories is left to the host.
 */
package com.eltario.dfnapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.SelectionCallback;

public final class PoiAroundTypeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onAttach, which runs before any click can reach onClick.
	 */
	SelectionCallback listener;
	private RelativeLayout diningLayout;
	private RelativeLayout hotelLayout;// hotel
	private RelativeLayout hospitalLayout;// doctor
	private RelativeLayout schoolLayout;// school
	private RelativeLayout cinemaLayout;//cinema
	private RelativeLayout supermarketLayout;//supermarket
	private RelativeLayout marketLayout;//market
	private RelativeLayout bankLayout;//bank
	private RelativeLayout attractionsLayout;//attractions
	private RelativeLayout busLayout;//bus
	private RelativeLayout parkLayout;//park
	
	public PoiAroundTypeFragment(){}
	
	public PoiAroundTypeFragment(DfnApplication application, Activity activity, Context context) 
	{
		super(application, activity, context);
	}

	@Override
	protected final void initViews() {
		// All eleven lookups read rootView, which onCreateView assigns before delegating to
		// BaseFragment.
		diningLayout=(RelativeLayout) this.rootView.findViewById(R.id.dining);
		hotelLayout=(RelativeLayout) this.rootView.findViewById(R.id.hotel);
		hospitalLayout=(RelativeLayout) this.rootView.findViewById(R.id.hospital);
		schoolLayout=(RelativeLayout) this.rootView.findViewById(R.id.school);
		cinemaLayout=(RelativeLayout) this.rootView.findViewById(R.id.cinema);
		supermarketLayout=(RelativeLayout) this.rootView.findViewById(R.id.supermarket);
		marketLayout=(RelativeLayout) this.rootView.findViewById(R.id.market);
		bankLayout=(RelativeLayout) this.rootView.findViewById(R.id.bank);
		attractionsLayout=(RelativeLayout) this.rootView.findViewById(R.id.attractions);
		busLayout=(RelativeLayout) this.rootView.findViewById(R.id.bus);
		parkLayout=(RelativeLayout) this.rootView.findViewById(R.id.park);
	}

	@Override
	protected final void bindListeners() {
		diningLayout.setOnClickListener(this);
		hotelLayout.setOnClickListener(this);
		hospitalLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		cinemaLayout.setOnClickListener(this);
		supermarketLayout.setOnClickListener(this);
		marketLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		attractionsLayout.setOnClickListener(this);
		busLayout.setOnClickListener(this);
		parkLayout.setOnClickListener(this);
	}

	/**
	 * Left empty because the tiles come entirely from the layout.
	 */
	@Override
	protected final void loadData() {
	}

	@Override
	public final void onAttach(Activity activity) {
		// A host that does not implement SelectionCallback fails here with a ClassCastException
		// naming the activity, instead of later on the first click.
		super.onAttach(activity);
		try {
			this.listener = (SelectionCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnInnerClickListener");
		}
	}

	@Override
	public final void onClick(View v) {
		// Sends the raw layout id, such as R.id.hotel, so the host's select must recognise these
		// ids.
		listener.select(v.getId());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be inflated before the superclass call because initViews reads it.
		rootView = inflater.inflate(R.layout.poiaroundtype_activity, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
