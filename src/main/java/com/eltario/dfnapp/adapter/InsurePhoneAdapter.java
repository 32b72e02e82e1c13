/*
 * Lists help-line entries (name, phone, icon) from HashMaps and also acts as the click listener
 * for each row's layout. getView loads the ICON value through ImageLoader and colours the name and
 * phone in theme red unless ICON is "0"; otherwise it restores the layout's original colours.
 * onClick reads the phone text back from the clicked row. A number containing '/' opens a
 * single-choice dialog of its parts wired to CallClickListener; any other number is dialed through
 * Navigator.
 */
package com.eltario.dfnapp.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dial.CallClickListener;
import com.eltario.dfnapp.util.ImageLoader;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public final class InsurePhoneAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	public ImageLoader imageLoader;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;
	/**
	 * Text colours captured from a freshly inflated row, used to undo the red highlight when a
	 * recycled row shows an ordinary entry.
	 */
	private ColorStateList nameColors;
	private ColorStateList phoneColors;

	public InsurePhoneAdapter(Context context, ArrayList items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.insurephones_listitem;
		this.items = items;
		this.imageLoader = new ImageLoader(context);
	}

	public final void setItems(ArrayList items) {
		// Replaces the reference without touching the old list, then asks the list view to redraw.
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		InsurePhoneHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new InsurePhoneHolder();
			RelativeLayout insureLayout = (RelativeLayout) convertView
					.findViewById(R.id.insure_layout);
			// This one adapter serves every row as listener; onClick tells rows apart by reading
			// their own phone text, not by position.
			insureLayout.setOnClickListener(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_phone);
			holder.name = (TextView) convertView.findViewById(R.id.insure_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.insure_connettel);
			// Taken on each inflation from the same layout, so these fields hold the layout's
			// default colours.
			this.nameColors = holder.name.getTextColors();
			this.phoneColors = holder.phone.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (InsurePhoneHolder) convertView.getTag();
		}
		HashMap item = (HashMap) this.items.get(position);
		this.imageLoader.displayImage((String)item.get("ICON"),holder.icon);
		// Any ICON other than the string "0", null included, gets the red highlight; "0" keeps the
		// default colours.
		if(!"0".equals(item.get("ICON"))){
			holder.name.setTextColor(context.getResources().getColor(R.color.themered));
			holder.phone.setTextColor(context.getResources().getColor(R.color.themered));
		} else {
			holder.name.setTextColor(this.nameColors);
			holder.phone.setTextColor(this.phoneColors);
		}
		
		holder.name.setText((CharSequence) item.get("COUNTY_NAME"));
		holder.name.setTag(item);
		holder.phone
				.setText((CharSequence) item.get("HELP_PHONE"));
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.insure_layout:
			TextView tv = (TextView) v.findViewById(R.id.insure_connettel);
			String tel = tv.getText().toString();
			// For example, "A/B" splits into two choices with the first preselected; a number
			// without '/' is dialed straight away.
			if (tel.contains("/")) {
				String[] str = tel.split("/");
				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
				builder.setTitle(R.string.dlrcontextmenu_title);
				builder.setSingleChoiceItems(str, 0, new CallClickListener(
						this.context, str));

				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				Navigator.dialPhone(this.context, tel);
			}
			break;
		}
	}
}
