/*
 * Renders bookable time slots as grid cells; each slot is a HashMap with BEGINTIME, ENDTIME and
 * PREFLAG strings. A new cell is inflated on every call and shows the start and end times on two
 * lines. The parsed PREFLAG is stored as the cell's Integer tag so the flag can be read back from
 * a clicked cell.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class WorkspaceGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;

	private LayoutInflater inflater;

	private DisplayMetrics metrics;

	public WorkspaceGridAdapter(Context context, DisplayMetrics metrics, ArrayList items) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.metrics = metrics;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (items.size() != 0) {
			convertView = inflater.inflate(R.layout.workspace_grid_item, null);

			TextView time = (TextView) convertView.findViewById(R.id.workspace_time);
			TextView timeHits = (TextView) convertView.findViewById(R.id.workspace_time_hits);

			HashMap model = (HashMap) items.get(position);

			// For BEGINTIME "09:00" and ENDTIME "10:00", the cell shows 09:00 above 10:00.
			time.setText(new StringBuilder(((String) model.get("BEGINTIME")).toString()).append("\n")
					.append(((String) model.get("ENDTIME")).toString()).toString());
			// PREFLAG must be a decimal integer string, or parseInt throws NumberFormatException.
			convertView.setTag(Integer.parseInt((String) model.get("PREFLAG")));

			// PREFLAG 为 1 时可预约，否则显示已约满
			if (1 == Integer.parseInt((String) model.get("PREFLAG"))) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.itembg_single_n));
			} else {
				timeHits.setText(R.string.bookingfull);
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_bt_d));
			}
			// Uses the same sizing as the function grid: at least 96 dp high and a third of the
			// screen width less 12 px.
			convertView.setMinimumHeight((int) (96 * metrics.density));
			convertView.setMinimumWidth((metrics.widthPixels - 2 * 6) / 3);
		}

		return convertView;
	}
}
