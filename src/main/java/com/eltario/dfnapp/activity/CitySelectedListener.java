/*
 * Records the city picked in the city spinner of ViolationCityActivity and applies that city's
 * input rules. The city is resolved against the province the activity has recorded.
 */
package com.eltario.dfnapp.activity;

import android.view.View;
import android.widget.AdapterView;

import com.eltario.dfnapp.model.DetailInfo;

    /**
     * 城市选择监听
     */
    final class CitySelectedListener implements AdapterView.OnItemSelectedListener
	{
		final ViolationCityActivity activity;
		
        CitySelectedListener(ViolationCityActivity violationCityActivity) {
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

            // Until both the city-name and province lists are loaded, the selection is ignored.
            if (activity.cityNames != null && activity.provinces != null)
            {
                if(activity.selectedProvince == null)
                {
                    // If no province is recorded yet, the province spinner's current position is
                    // used instead. This lets a city event that arrives before any province event
                    // still resolve.
                    activity.selectedProvince = activity.provinces.get(activity.provinceSpinner.getSelectedItemPosition());
                }
                // The position indexes the chosen province's item list, so the city spinner's
                // adapter must be built from that same province's entries.
                activity.selectedCity = (DetailInfo) activity.selectedProvince.getItems().get(position);
                ViolationCityActivity.applyCityInputRules(activity, activity.selectedCity);
            }
			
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
