/*
 * Fills recommended-car rows from a list of HashMaps, caching the eight TextViews of
 * commendcarinfo_listitem in a CommendViewHolder tag. Text fields are shown through toString, and
 * the two point columns are each the sum of two fields parsed as double. replaceData and addData
 * change the list and call notifyDataSetChanged.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: CommendCarAdapter
 * @Description: (推荐用车信息适配器)
 */
public final class CommendCarAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int    layoutRes;
    private ArrayList    items;

    public CommendCarAdapter(Context context, ArrayList items) {
	this.inflater = LayoutInflater.from(context);
	this.layoutRes = R.layout.commendcarinfo_listitem;
	this.items = items;
    }

    public void replaceData(ArrayList replacedItems) {
	// Clearing happens before the swap, so a caller still holding the old list sees it emptied,
	// and passing the current list in leaves no rows.
	items.clear();
	items = replacedItems;
	this.notifyDataSetChanged();
    }

    public void addData(ArrayList addedItems) {
	items.addAll(addedItems);
	this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Object getItem(int position) {
	// getItem gives null and every id is 0, so the row data is reachable only through the list
	// passed in.
	return null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	CommendViewHolder viewHolder = null;
	if (convertView == null) {
	    convertView = inflater.inflate(layoutRes, null);
	    viewHolder = new CommendViewHolder();
	    viewHolder.name = (TextView) convertView
		    .findViewById(R.id.tv_recommended_name);
	    viewHolder.gender = (TextView) convertView
		    .findViewById(R.id.tv_recommended_sex);
	    viewHolder.carType = (TextView) convertView
		    .findViewById(R.id.tv_real_car_type);
	    viewHolder.carSeries = (TextView) convertView
		    .findViewById(R.id.tv_real_car_series);
	    viewHolder.pvPoint = (TextView) convertView
		    .findViewById(R.id.tv_pv_point);
	    viewHolder.dlrPoint = (TextView) convertView
		    .findViewById(R.id.tv_dlr_point);
	    viewHolder.commendTime = (TextView) convertView
		    .findViewById(R.id.tv_commend_time);
	    viewHolder.deliveryTime = (TextView) convertView
		    .findViewById(R.id.tv_delivery_time);

	    convertView.setTag(viewHolder);

	} else {
	    viewHolder = (CommendViewHolder) convertView.getTag();
	}

	HashMap hashMap = (HashMap) items.get(position);

	// Each value is read with toString, so every key used in this method must be present and
	// non-null or binding the row throws NullPointerException.
	viewHolder.name.setText(hashMap.get("INTENT_MAN").toString());
	viewHolder.gender.setText(hashMap.get("INTENT_GENDER").toString());
	viewHolder.carType.setText(hashMap.get("REAL_CAR_TYPE").toString());
	viewHolder.carSeries.setText(hashMap.get("REAL_CAR_SERIES").toString());
	// 到车点数
	double pvPresPv = Double.parseDouble(hashMap.get("PRES_PV_POINT")
		.toString());
	// Both strings must parse with Double.parseDouble; e.g. "2.5" plus "1" gives 3.5, shown as
	// "3.5", while "2" plus "3" gives 5.0, shown as "5.0", since a double is concatenated with a
	// decimal part.
	double pvPresArrpv = Double.parseDouble(hashMap.get("PRES_PV_ARR_POINT")
		.toString());
	double pvresults = pvPresPv + pvPresArrpv;
	viewHolder.pvPoint.setText(pvresults + "");
	// 提车点数
	double dlrPre = Double.parseDouble(hashMap.get("PRES_DLR_POINT")
		.toString());
	// Same rule for PRES_DLR_POINT plus PRES_DLR_ARR_POINT.
	double dlrArrpv = Double.parseDouble(hashMap.get("PRES_DLR_ARR_POINT")
		.toString());
	double dlrResults = dlrPre + dlrArrpv;
	viewHolder.dlrPoint.setText(dlrResults + "");
	viewHolder.commendTime.setText(hashMap.get("REAL_BUY_DATE").toString());
	viewHolder.deliveryTime.setText(hashMap.get("DELIVERY_DATE").toString());
	return convertView;
    }

}
