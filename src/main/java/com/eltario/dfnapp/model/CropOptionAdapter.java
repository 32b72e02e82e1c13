/*
 * Shows crop app choices in the chooser dialog, one crop_selector row per CropOption, each with
 * its icon and label.
 */
package com.eltario.dfnapp.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;

/**
 * 剪裁图片数据适配器
 *
 */
public final class CropOptionAdapter extends ArrayAdapter<CropOption> {
	private ArrayList items;
	private LayoutInflater inflater;

	public CropOptionAdapter(Context context, ArrayList items) {
		super(context, R.layout.crop_selector, items);
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, and only a missing one is inflated from crop_selector.
		if (view == null) {
			view = inflater.inflate(R.layout.crop_selector, null);
		}
		// items is the same list passed to the superclass, so positions line up with the ones the
		// dialog reports to its click listener.
		CropOption item = (CropOption) items.get(position);
		if (item != null) {
			((ImageView) view.findViewById(R.id.iv_icon))
					.setImageDrawable(item.icon);
			((TextView) view.findViewById(R.id.tv_name)).setText(item.label);
		} else {
			view = null;
		}
		return view;
	}
}
