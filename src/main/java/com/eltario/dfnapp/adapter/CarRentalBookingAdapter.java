/*
 * Binds car rental booking rows to a list view. Each element of the backing list is a HashMap
 * whose string keys give vehicle name, order status, pick-up and return stores and times, order
 * number, and estimated and actual fees. getView reuses recycled rows through a
 * CarRentalBookingHolder kept as the view tag and rebinds every field from the map at the
 * position. A CANCELFLAG value decides whether the row's cancel area is shown. setItems and
 * addItems change the list and then call notifyDataSetChanged.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆预约列表适配器 <BR>
 */
public final class CarRentalBookingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int layoutResId;
    private ArrayList items;

    public CarRentalBookingAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutResId = R.layout.carrentalbooking_listitem;
        this.items = items;
    }

    /**
     * Clears the old list object before replacing it, so a caller holding that object sees it
     * emptied.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Adds in place to the current list and then redraws.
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
        // Always null; the row map is attached as the tag of the vehicle name view instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is inflated; recycled rows reuse the holder found in
        // their tag.
        if (convertView == null) {
            // 获取更新视图
            convertView = this.inflater.inflate(this.layoutResId, null);
            CarRentalBookingHolder holderView = new CarRentalBookingHolder();
            holderView.vehicleName = (TextView) convertView.findViewById(R.id.vtname);
            holderView.orderStatus = (TextView) convertView.findViewById(R.id.orderstatus);
            holderView.getStore = (TextView) convertView.findViewById(R.id.getstorename);
            holderView.returnStore = (TextView) convertView.findViewById(R.id.rtnstorename);
            holderView.orderNo = (TextView) convertView.findViewById(R.id.orderno);
            holderView.getTime = (TextView) convertView.findViewById(R.id.gettime);
            holderView.returnTime = (TextView) convertView.findViewById(R.id.rtntime);
            holderView.preFee = (TextView) convertView.findViewById(R.id.prefee);
            holderView.factFee = (TextView) convertView.findViewById(R.id.factfee);
            holderView.cancelLayout = (LinearLayout) convertView.findViewById(R.id.canclebooking_layout);
            convertView.setTag(holderView);
        }

        //更新视图组件数据
        CarRentalBookingHolder carRentalBookingHolderView = (CarRentalBookingHolder) convertView.getTag();
        // Each key read below must map to a non-null value, otherwise toString throws
        // NullPointerException.
        HashMap item = (HashMap) items.get(position);
        carRentalBookingHolderView.vehicleName.setText(
                item.get("VTNAME").toString());
        carRentalBookingHolderView.vehicleName.setTag(item);
        carRentalBookingHolderView.orderStatus.setText(
                item.get("ORDERSTATUS").toString());
        carRentalBookingHolderView.getStore.setText(
                item.get("GETSTORENAME").toString());
        carRentalBookingHolderView.returnStore.setText(
                item.get("RTNSTORENAME").toString());
        carRentalBookingHolderView.orderNo.setText(
                item.get("ORDERNO").toString());
        carRentalBookingHolderView.getTime.setText(
                item.get("GETTIME").toString());
        carRentalBookingHolderView.returnTime.setText(
                item.get("RTNTIME").toString());
        carRentalBookingHolderView.preFee.setText(
                item.get("PREFEE").toString());
        carRentalBookingHolderView.factFee.setText(
                item.get("FACTFEE").toString());

        // Example: CANCELFLAG "0" or "1" shows the cancel area, while a non-numeric value such as
        // "abc" throws NumberFormatException. That exception is logged, and the cancel area keeps
        // the visibility it last had.
        try {
            // CANCELFLAG 为 2 时隐藏取消预约区域
            if (2 == Integer.parseInt(item.get(
                    "CANCELFLAG").toString())) {
                carRentalBookingHolderView.cancelLayout.setVisibility(View.GONE);
            } else {
                // Setting VISIBLE here is needed because a recycled row may have been hidden for
                // an earlier item.
                carRentalBookingHolderView.cancelLayout.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
           Logger.e("ListViewCarRentalBookingAdapter", e);
        }
        return convertView;
    }
}
