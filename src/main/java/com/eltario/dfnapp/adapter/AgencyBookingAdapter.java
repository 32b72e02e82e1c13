/*
 * Feeds a list view with agency booking rows, each row a HashMap whose string keys supply status,
 * agent, dealer, two fees and an expected finish date. getView inflates the row layout once for
 * each new view. It keeps that row's TextViews in an AgencyBookingHolder stored as the view tag
 * and rebinds them from the map at the given position. setItems and addItems change the backing
 * list and then call notifyDataSetChanged so the list redraws.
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
 * 代办预约列表适配器 <BR>
 */
public final class AgencyBookingAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    // 记录布局文件ID
    private final int layoutResId;
    /**
     * Raw list of rows; getView casts each element to HashMap, so any other element type fails
     * with ClassCastException.
     */
    private ArrayList items;

    public AgencyBookingAdapter(Context context,  ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutResId = R.layout.agencybookinginfo_listitem;
        this.items = items;
    }

    /**
     * Empties the current list object before swapping in the new one, so a caller still holding
     * the old list sees it empty afterwards.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list last given to the constructor or setItems, so that caller's
     * list grows too.
     */
    public void addItems(ArrayList items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

        @Override
        public int getCount() {
        return items.size();
    }

        @Override
        public Object getItem(int position) {
        // Returns null for every position; the row's map is reachable instead through the tag set
        // on the status view in getView.
        return null;
    }

        @Override
        public long getItemId(int position) {
        return 0;
    }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row has its views looked up; a recycled convertView already
        // carries its holder as its tag.
        if (convertView == null) {
            // 获取更新视图
            convertView = this.inflater.inflate(this.layoutResId, null);
            AgencyBookingHolder holderView = new AgencyBookingHolder();
            holderView.status = (TextView) convertView.findViewById(R.id.bookingstatus);
            holderView.agent = (TextView) convertView.findViewById(R.id.servicetype);
            holderView.dealer = (TextView) convertView.findViewById(R.id.bookingdlr);
            holderView.buFee = (TextView) convertView.findViewById(R.id.bookingbusinessfree);
            holderView.formalityFee = (TextView) convertView.findViewById(R.id.bookingformalityfree);
            holderView.expectFinishDate = (TextView) convertView.findViewById(R.id.excepttime);
            
            convertView.setTag(holderView);
        }

        //更新视图组件数据
        AgencyBookingHolder agencyBookingHolderView = (AgencyBookingHolder) convertView.getTag();
        // Every key read below must be present with a non-null value, since calling toString on a
        // missing value throws NullPointerException.
        HashMap item = (HashMap) items.get(position);
        agencyBookingHolderView.status.setText(
                item.get("STATUS_NAME").toString());
        // Stores the whole row map on the status view so code holding the view can get back to the
        // row's data.
        agencyBookingHolderView.status.setTag(item);
        agencyBookingHolderView.agent.setText(
                item.get("AGENT_NAME").toString());
        agencyBookingHolderView.dealer.setText(
                item.get("DLR_NAME").toString());
        agencyBookingHolderView.buFee.setText(
                item.get("AGENT_BU_FEE").toString());
        agencyBookingHolderView.formalityFee.setText(
                item.get("AGENT_FORMALITE_FEE").toString());
        agencyBookingHolderView.expectFinishDate.setText(
                item.get("EXPECT_FINISH_DATE").toString());
        return convertView;
    }
}
