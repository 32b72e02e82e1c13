/*
 * Returns the tapped store row to the caller. The row's name view holds a HashMap as its tag,
 * which goes into the result intent under "intentextra_nametag" with result code 21. The activity
 * then closes and the soft keyboard is hidden.
 */
package com.eltario.dfnapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.HashMap;

/**
 * 预约门店选择监听器
 */
final class DlrItemClickListener implements AdapterView.OnItemClickListener {

	final DlrIndexableActivity activity;

	DlrItemClickListener(DlrIndexableActivity dlrIndexableActivity) {
		this.activity = dlrIndexableActivity;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int index, long id) {
		final RelativeLayout dlr_layout = (RelativeLayout) view.findViewById(R.id.dlr_layout);
		final TextView dlr_name = (TextView) dlr_layout.findViewById(R.id.dlr_name);
		HashMap data=(HashMap) dlr_name.getTag();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("intentextra_nametag", data);
		intent.putExtras(bundle);
		// The caller reads the map from the result extras, so this key and result code must match
		// what it checks for.
		activity.setResult(21, intent);
		activity.finish();
		activity.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
