/*
 * Lists car rental companies and handles the two buttons on each row. getView binds name, phone,
 * address and an opening-to-closing time range from a HashMap per row, and hangs that map on the
 * name view as a tag. The adapter itself is the click listener for both buttons. onClick climbs
 * from the pressed button to its row, then either opens the map screen with the row map as an
 * extra or dials the number shown in the row.
 */
package com.eltario.dfnapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.activity.carrental.CarRantalDlrShowInMapActivity;
import com.eltario.dfnapp.util.Navigator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 代租公司列表适配器 <BR>
 */
public final class CarRentalDlrAdapter extends BaseAdapter
    implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;
    private int layoutResId;
    private ArrayList items;

    public CarRentalDlrAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutResId = R.layout.carrentaldlr_listitem;
        this.items = items;
    }

    /**
     * Empties the old list object before swapping in the new one, so a caller holding it sees it
     * cleared.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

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
        // Returns null for every position; onClick reads row data from the name view's tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a row is inflated. Because the adapter is one shared
        // listener, onClick works out the row from the clicked view rather than from a captured
        // position.
        if (convertView == null) {
            // 获取更新视图
            convertView = this.inflater.inflate(this.layoutResId, null);
            CarRentalDlrHolder holderView = new CarRentalDlrHolder();
            holderView.name = (TextView) convertView.findViewById(R.id.dlr_name);
            holderView.businessTime = (TextView) convertView.findViewById(R.id.dlr_businesstime);
            holderView.telephone = (TextView) convertView.findViewById(R.id.dlr_storetelphone);
            holderView.address = (TextView) convertView.findViewById(R.id.dlr_address);
            holderView.showInMapButton = (Button) convertView.findViewById(R.id.showinmap);
            holderView.callButton = (Button) convertView.findViewById(R.id.calldlr);
            holderView.showInMapButton.setOnClickListener(this);
            holderView.callButton.setOnClickListener(this);
            convertView.setTag(holderView);
        }

        //更新视图组件数据
        CarRentalDlrHolder carRentalDlrHolderView = (CarRentalDlrHolder) convertView.getTag();
        HashMap item = (HashMap) items.get(position);
        carRentalDlrHolderView.name.setText(
                item.get("STORENAME").toString());
        // This tag is what the show-in-map branch of onClick reads back, so it must be set before
        // any click.
        carRentalDlrHolderView.name.setTag(item);
        carRentalDlrHolderView.telephone.setText(
                item.get("STORETELPHONE").toString());
        // Example: OPENBUSSINESS "08:00" and ENDBUSSINESS "18:00" are shown as "08:00-18:00"; both
        // keys must hold non-null values.
        String openBussinessTime = item.get("OPENBUSSINESS").toString();
        String endBussinessTime = item.get("ENDBUSSINESS").toString();
        carRentalDlrHolderView.businessTime.setText(
                String.format("%1$s-%2$s", openBussinessTime, endBussinessTime));
        carRentalDlrHolderView.address.setText(
                item.get("ADDRESS").toString());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Relies on each button sitting two levels below the row's RelativeLayout, so
        // v.getParent().getParent() is the row that holds the name and phone views.
        switch (v.getId()) {
        case R.id.showinmap:
            RelativeLayout layout = (RelativeLayout) v.getParent().getParent();
            TextView name = (TextView) layout.findViewById(R.id.dlr_name);
            HashMap dlrInfo = (HashMap) name.getTag();

            // && binds tighter than ||, so the toast shows when either coordinate is empty or when
            // both are exactly "0.0". For example, LATITUDE "0.0" with LONGITUDE "114.3" still
            // opens the map. Calling toString on a missing coordinate throws NullPointerException.
            if (TextUtils.isEmpty(dlrInfo.get(
                    "LATITUDE").toString())
                    || TextUtils.isEmpty(dlrInfo.get(
                            "LONGITUDE").toString())
                    || ("0.0".equals(dlrInfo.get(
                            "LATITUDE").toString()))
                    && "0.0".equals(dlrInfo.get(
                            "LONGITUDE").toString())) {
                //弹出提示框
                Navigator.showToastResource(context, R.string.carrentaldlr_no_lon_lat_info);
            } else {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // The whole row map travels to the map screen under the key "intentextra_nametag",
                // so its values must be Serializable for the extra to be written.
                extras.putSerializable("intentextra_nametag", dlrInfo);
                intent.putExtras(extras);
                intent.setClass(context, CarRantalDlrShowInMapActivity.class);
                // The transition override that follows casts context to Activity, so this adapter
                // must be built with an Activity context for this branch.
                context.startActivity(intent);

                //动画效果
                ((Activity) context).overridePendingTransition(R.anim.swip_in, R.anim.swip_stay);
            }
            break;
        case R.id.calldlr:
            RelativeLayout layout1 = (RelativeLayout) v.getParent().getParent();
            // The number comes from the displayed text, which getView filled from STORETELPHONE,
            // not from the row map.
            TextView telephone = (TextView) layout1.findViewById(R.id.dlr_storetelphone);

            //拨打电话
            String phoneNumber = telephone.getText().toString();

            // An empty number shows a toast instead of dialing.
            if (!TextUtils.isEmpty(phoneNumber)) {
                Navigator.dialPhone(context, phoneNumber);
            } else {
                //弹出提示框
                Navigator.showToastResource(context, R.string.dlr_no_servicetel_info);
            }
            break;
        default:
            break;
        }
    }
}
