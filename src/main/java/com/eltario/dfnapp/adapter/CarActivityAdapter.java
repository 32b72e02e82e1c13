/*
 * Feeds activity rows from a list of HashMaps, each row showing the map's "ACTIVITYTITILE" title
 * and "PUBLISHTIME" text. getView inflates car_activity_item only when no recycled view is
 * offered, and caches its two TextViews in a DoubleTextHolder set as the view's tag, so recycled
 * rows only get new text. replaceData and addData change the backing list and then call
 * notifyDataSetChanged so the attached list redraws.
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
 * @ClassName: CarActivityAdapter
 * @Description: (看车活动适配器)
 */
public final class CarActivityAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutRes;
    /**
     * Elements are cast to HashMap in getMap and getView, so any other element type throws
     * ClassCastException.
     */
    private ArrayList            items;
    private Context              context;

    public CarActivityAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutRes = R.layout.car_activity_item;
        this.items = items;
    }

    /**
     * Returns the row's map, or null when the adapter was built with a null list; an out-of-range
     * position still throws from ArrayList.get.
     */
    public HashMap getMap(int position) {
        if (items != null) {
            return (HashMap) items.get(position);
        }
        return null;
    }

    /**
     * The old list object is cleared before the new one is swapped in, so a caller still holding
     * it sees it emptied; passing the current list itself therefore leaves zero rows.
     */
    public void replaceData(ArrayList replacedItems) {
        items.clear();
        items = replacedItems;
        this.notifyDataSetChanged();
    }

    public void addData(ArrayList addedItems) {
        // Appends into the list the adapter holds, which is the caller's own list object, so that
        // caller sees the added rows too.
        items.addAll(addedItems);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a row.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMap(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoubleTextHolder doubleTextHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            doubleTextHolder = new DoubleTextHolder();
            doubleTextHolder.firstText = (TextView) convertView
                    .findViewById(R.id.car_activity_title);
            doubleTextHolder.secondText = (TextView) convertView
                    .findViewById(R.id.car_activity_time);
            convertView.setTag(doubleTextHolder);
        } else {
            doubleTextHolder = (DoubleTextHolder) convertView.getTag();
        }
        // Both values are cast to String, so a non-String value in either key throws
        // ClassCastException.
        HashMap hashMap = (HashMap) items.get(position); // 活动
        doubleTextHolder.secondText.setText((String) hashMap.get("PUBLISHTIME"));
        doubleTextHolder.firstText.setText((String) hashMap.get("ACTIVITYTITILE"));

        return convertView;
    }

}
