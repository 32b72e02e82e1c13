/*
 * Renders a grid of FuncItem entries. Each cell shows an icon and a caption found by resource
 * name, and its background marks whether the item is selected. Every call inflates a new cell, and
 * the FuncItem is kept as the cell's tag so it can be read back from a clicked cell.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.model.FuncItem;

import java.util.ArrayList;

public final class FunctionGridAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList items;
	
	private LayoutInflater inflater;
	
	private DisplayMetrics metrics;
	
	public FunctionGridAdapter(Context context, DisplayMetrics metrics, ArrayList items) {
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
		// With a non-empty list a fresh cell is inflated on every call and convertView is ignored;
		// otherwise convertView is returned as given.
		if(items.size() != 0) {
			convertView = inflater.inflate(R.layout.usuallyfuncsetting_grid_item, null);
			
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView text = (TextView) convertView.findViewById(R.id.text);
			
			FuncItem model = (FuncItem) items.get(position);
			
			// icon and text are looked up by resource name
			Resources resources = context.getResources();
			// getIdentifier returns 0 when no resource has that name.
			int icon_id = resources.getIdentifier(model.getIconName(), "drawable", "com.eltario.dfnapp");
			int text_id = resources.getIdentifier(model.getTextName(), "string", "com.eltario.dfnapp");
			
			icon.setImageResource(icon_id);
			text.setText(text_id);
			
			if(model.isSelected()) {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_bt_p));
			} else {
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.login_bt_n));
			}
			
			convertView.setTag(model);
			// Sets the minimum cell size to 96 dp high and a third of the screen width less 12 px.
			// On a screen 1080 px wide with density 3, that is 288 px by 356 px.
			convertView.setMinimumHeight((int) (96 * metrics.density));
			convertView.setMinimumWidth((metrics.widthPixels - 2 * 6) / 3);
		}
	
		return convertView;
	}
	
}
