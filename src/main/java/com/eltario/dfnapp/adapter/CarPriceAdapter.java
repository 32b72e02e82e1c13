/*
 * Binds car rental price rows, each a HashMap of fields read as text, to reusable row views.
 * getView inflates a row once and caches its children in a CarPriceViewHolder. It then fills
 * price, discount, deposit, mileage limit, remark and store name, and starts a SystemValueTask for
 * the model image. reserveMode decides whether the booking button shows, and setItems and addItems
 * change the backing list and refresh the view.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.task.SystemValueTask;
import com.eltario.dfnapp.util.ImageLoader;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class CarPriceAdapter extends BaseAdapter {
	private static final String TAG = CarPriceAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;
	private DfnApplication app;
	public ImageLoader imageLoader;
	/**
	 * Set through setReserveMode; in getView only the value 1 shows the booking area, and any
	 * other value hides it.
	 */
	public int reserveMode;

	public CarPriceAdapter(Context context, DfnApplication app, ArrayList items) {
		this.context = context;
		this.app = app;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.carrentalprice_listitem;
		this.items = items;

		this.imageLoader = new ImageLoader(context);
		this.imageLoader.defaultImageResId = R.drawable.default_action;
		this.imageLoader.maxImageSize = 1000;
	}

	public final void setReserveMode(int reserveMode) {
		this.reserveMode = reserveMode;
	}

	/**
	 * Empties the old list object before swapping in the new reference, so any other holder of
	 * that old list sees it empty.
	 */
	public final void setItems(ArrayList items) {
		this.items.clear();
		this.items = items;
		notifyDataSetChanged();
	}

	public final void addItems(ArrayList items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position, not the row's map; the map is attached as the tag of the car name view
	 * instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CarPriceViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new CarPriceViewHolder();
			holder.carImage = (ImageView) convertView
					.findViewById(R.id.car_img);
			holder.carName = (TextView) convertView.findViewById(R.id.car_name);
			holder.discountFlag = (TextView) convertView
					.findViewById(R.id.car_discount_flag);
			holder.remark = (TextView) convertView.findViewById(R.id.car_remark);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.factPrice = (TextView) convertView
					.findViewById(R.id.factprice);
			holder.cashpledgeLayout = (LinearLayout) convertView
					.findViewById(R.id.cashpledge_layout);
			holder.cashpledge = (TextView) convertView
					.findViewById(R.id.cashpledge);
			holder.mileageLayout = (LinearLayout) convertView
					.findViewById(R.id.mileagelimitamount_layout);
			holder.mileageLimit = (TextView) convertView
					.findViewById(R.id.mileagelimitamount);
			holder.dlrName = (TextView) convertView.findViewById(R.id.dlrname);
			holder.bookLayout = (LinearLayout) convertView
					.findViewById(R.id.booknow_layout);
			holder.bookButton = (Button) convertView
					.findViewById(R.id.booknow);
			convertView.setTag(holder);
		} else {
			holder = (CarPriceViewHolder) convertView.getTag();
		}

		// Every key read below must be present with a non-null value, since toString() is called
		// on each result.
		@SuppressWarnings("rawtypes")
		HashMap car = (HashMap) items.get(position);

		holder.carName.setText(car.get("VTNAME").toString());
		holder.carName.setTag(car);

		// An empty SPECIALPRICE, or exactly the text "0.0", means no special price: only FACTPRICE
		// shows and mileage reads unlimited. Any other text, even "0", takes the discount branch.
		if (TextUtils.isEmpty(car.get("SPECIALPRICE").toString())
				|| "0.0".equals(car.get("SPECIALPRICE").toString())) {
			String price_1 = new StringBuilder(car.get("FACTPRICE").toString())
					.append("元/天").toString();
			holder.price.setText(price_1);
			holder.discountFlag.setVisibility(View.GONE);
			holder.factPrice.setVisibility(View.GONE);
			holder.mileageLimit.setText("不限");
		} else {
			SpannableString spanValue = new SpannableString(car.get("FACTPRICE").toString()
					+ "元/天");
			// The strikethrough covers the whole text: FACTPRICE "300" gives "300元/天", struck over
			// characters 0 to 6.
			spanValue.setSpan(new StrikethroughSpan(), 0, new StringBuilder(
					car.get("FACTPRICE").toString()).append("元/天").toString().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.price.setText(spanValue);
			holder.discountFlag.setVisibility(View.VISIBLE);
			holder.factPrice.setVisibility(View.VISIBLE);

			// The shown price is DISCOUNT times SPECIALPRICE: "0.8" and "200" give 160.0 and the
			// text "160.0元/天". A non-numeric value in either field throws out of getView.
			double tmpValue = Double.parseDouble(car.get("DISCOUNT").toString())
					* Double.parseDouble(car.get("SPECIALPRICE").toString());
			String price_2 = StringUtils.orDashIfEmpty(String.valueOf(tmpValue));
			holder.factPrice.setText(price_2 + "元/天");

			// A positive limit is shown in kilometres and zero or less as unlimited; a value that
			// cannot be parsed is logged and shown as "--".
			try {
				double ml = Double.parseDouble(car.get("MILEAGELIMITAMOUNT")
						.toString());
				if (ml > 0) {
					holder.mileageLimit
							.setText(StringUtils.orDashIfEmpty(car.get(
									"MILEAGELIMITAMOUNT").toString())
									+ "公里");
				} else {
					holder.mileageLimit.setText("不限");
				}

			} catch (Exception ex) {
				Logger.e(TAG, ex);
				holder.mileageLimit.setText("--");
			}
		}
		holder.cashpledge.setText(StringUtils.orDashIfEmpty(car.get("CASHPLEDGE").toString()) + "元");
		String remark = car.get("REMARK").toString();
		// Only the first two ';'-separated parts are kept, on two lines, so "A; B;C" shows "A" and
		// "B". With a single part the remark is shown unchanged, e.g. "A;", whose trailing empty
		// part split drops.
		String[] limit = remark.split(";");
		StringBuffer strLimit = new StringBuffer();
		if(limit.length > 1){
			strLimit.append(limit[0]).append("\n").append(limit[1].trim());
		}else{
			strLimit.append(remark);
		}
		holder.remark.setText(strLimit.toString());
		holder.dlrName.setText(car.get("STORENAME").toString());
		// show the default image until the car model image is loaded
		holder.carImage.setImageResource(R.drawable.default_action);
		// A new task starts on every bind, including rebinds of recycled rows, so the default
		// image is set first rather than leaving the previous car's picture.
		SystemValueTask task = new SystemValueTask(this.context, this.app, this.imageLoader, "EASY_CAR", car.get("VTNAME").toString(), holder.carImage);
		task.execute(0);

		if (1 == this.reserveMode) { //RESERVEMOOD 0不允许预定，1允许预定
			if ("1".equals(car.get("RESERVEFLAG").toString())) { //RESERVEFLAG 1可预定，2已订满
				holder.bookButton.setEnabled(true);
				holder.bookButton.setClickable(true);
				holder.bookButton.setText(R.string.booknow);
			} else if ("2".equals(car.get("RESERVEFLAG").toString())) {
				holder.bookButton.setEnabled(false);
				holder.bookButton.setClickable(false);
				holder.bookButton.setText(R.string.bookfull);
			}
		} else {
			holder.bookLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
}
