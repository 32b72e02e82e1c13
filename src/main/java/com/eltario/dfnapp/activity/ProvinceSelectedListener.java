/*
 * When a province is picked, records it and rebuilds the city spinner from that province's city
 * names. CitySelectedListener later reads selectedProvince to resolve a city position.
 */
package com.eltario.dfnapp.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;


import java.util.List;

    /**
     * 省份选择监听，切换城市列表
     */
    final class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener
	{
		final ViolationCityActivity activity;
		
        ProvinceSelectedListener(ViolationCityActivity violationCityActivity) {
            super();
            activity = violationCityActivity;
        }

		/*
		 * (non-Javadoc)
		 * @see
		 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
		 * .widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{

				activity.selectedProvince = activity.provinces.get(position);
				// The position indexes both provinces and cityNames, so the two lists must be in
				// the same order.
				activity.cityAdapter = new ArrayAdapter(activity.activity,
						android.R.layout.simple_spinner_dropdown_item, (List) activity.cityNames.get(position));
				activity.citySpinner.setAdapter(activity.cityAdapter);
				// Example: with a saved index of 3, the first province event selects the fourth
				// city. After the reset below, later province changes start at city 0.
				activity.citySpinner.setSelection(activity.citySelectedIndex);
				activity.citySelectedIndex = 0;// 保存的城市只用于第一次选择的省份

		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
		 * (android.widget.AdapterView)
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}

	}
