/*
 * Binds maintenance-booking rows from a list of HashMaps keyed by server field names to
 * carefixbookinginfo_listitem, caching the row's views in a BookingViewHolder tag. Each row shows
 * customer, plate, dealer, booking code, fault description and expected arrival date, and derives
 * a status text and cancel-button visibility from CONFIRM_STATUE. The adapter is its own click
 * listener: tapping a shown dealer hotline passes that TextView's text to Navigator.dialPhone.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: CarFixBookingAdapter
 * @Description: (车辆保养预约信息适配器)
 */
public final class CarFixBookingAdapter extends BaseAdapter implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final int    layoutRes;
    private ArrayList    items;
    private Context      context;

    public CarFixBookingAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = R.layout.carefixbookinginfo_listitem;
        this.items = items;
    }

    /**
     * The old list object is cleared before the swap, so any other holder of it sees it emptied;
     * passing the current list in leaves the adapter empty.
     */
    public void replaceData(ArrayList replacedItems) {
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
        // There is no null check, so the constructor must be given a non-null list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and every id is 0, so row data has to be read from the map stored as
        // the customer-name tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingViewHolder bookingViewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            bookingViewHolder = new BookingViewHolder();
            bookingViewHolder.customerName = (TextView) convertView
                    .findViewById(R.id.customername);
            bookingViewHolder.carNo = (TextView) convertView.findViewById(R.id.carno);
            bookingViewHolder.dlrName = (TextView) convertView.findViewById(R.id.dlr);
            bookingViewHolder.dlrTel = (TextView) convertView.findViewById(R.id.dlrtel);
            bookingViewHolder.rightArrow = (ImageView)convertView.findViewById(R.id.rightarrow);//经销商联系电话右边的箭头

            bookingViewHolder.bookingStatus = (TextView) convertView
                    .findViewById(R.id.bookingsure_status);

            bookingViewHolder.bookingBill = (TextView) convertView.findViewById(R.id.bookingbill);
            bookingViewHolder.des = (TextView) convertView.findViewById(R.id.des);
            bookingViewHolder.backFactoryTime = (TextView) convertView
                    .findViewById(R.id.backfactorytime);
            bookingViewHolder.cancelButton = (Button)convertView.findViewById(R.id.canclebooking);
            convertView.setTag(bookingViewHolder);

        } else {
            bookingViewHolder = (BookingViewHolder) convertView.getTag();
        }

        HashMap hashMap = (HashMap) items.get(position);

        bookingViewHolder.customerName.setText((CharSequence) hashMap.get("RESERVE_MAN"));
        // The whole booking map rides on the name view so code holding only the row view can
        // recover the booking.
        bookingViewHolder.customerName.setTag(hashMap);
        bookingViewHolder.carNo.setText((CharSequence) hashMap.get("CAR_NO"));

        bookingViewHolder.dlrName.setText((CharSequence) hashMap.get("DLR_NAME"));
        // 如果为空，则不显示
        if (StringUtils.isBlank((String) hashMap.get("SE_HOT_LINE"))) {
            // A blank hotline shows "--" and hides the arrow; the dial listener is attached only
            // in the other branch.
            bookingViewHolder.dlrTel.setText("--");
            bookingViewHolder.rightArrow.setVisibility(View.GONE);
        } else {
            bookingViewHolder.dlrTel.setText((CharSequence) hashMap.get("SE_HOT_LINE"));
            bookingViewHolder.rightArrow.setVisibility(View.VISIBLE);//如果存在经销商联系电话，显示右边箭头
            // onClick reads the number back from this view's text, so the shown text is exactly
            // what gets dialed.
            bookingViewHolder.dlrTel.setOnClickListener(this);
        }

        bookingViewHolder.bookingBill.setText((CharSequence) hashMap.get("RESERVE_ORDER_CODE"));
        bookingViewHolder.des.setText((CharSequence) hashMap.get("FAULT_DESC"));
        bookingViewHolder.backFactoryTime.setText((CharSequence) hashMap.get("PRE_COME_DATE"));
        // CONFIRM_STATUE must be numeric text: 0 gives unconfirmed with the cancel button shown, 1
        // gives confirmed, any other number such as 2 gives cancelled, and the last two hide the
        // button; a missing value or non-numeric text throws. Every branch sets visibility because
        // rows are recycled.
        if (Integer.parseInt(((String) hashMap.get("CONFIRM_STATUE")).toString()) == 0) {
            bookingViewHolder.bookingStatus.setText(R.string.carefix_status_unconfirm);
            //未确认，显示取消请求
            bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(((String) hashMap.get("CONFIRM_STATUE")).toString()) == 1) {
            bookingViewHolder.bookingStatus.setText(R.string.carefix_status_confirmed);
            //已确认，不显示取消请求
            bookingViewHolder.cancelButton.setVisibility(View.GONE);
        } else {
            bookingViewHolder.bookingStatus.setText(R.string.carefix_status_cancled);
          //已取消，不显示取消请求
            bookingViewHolder.cancelButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The dealer-hotline TextView is the only view this adapter registers itself on, so the
        // cast matches.
        String phone = ((TextView) view).getText().toString();
        Navigator.dialPhone(context, phone);//电话号码
    }
}
