/*
 * Presents vehicle repair records, where each list element is a HashMap whose eight fields appear
 * as plain text in a recycled row. Views are looked up once per inflated row and cached in a
 * FixHistoryHolder on the row tag. setItems replaces the list while addItems appends to it, and
 * both then notify the list view.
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

public final class FixHistoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutId;
	private ArrayList items;

	/**
	 * 车辆维修历史信息的构造函数
	 * 
	 * @param context
	 *            android 应用程序的上下文
	 * @param data
	 *            车辆维修历史信息列表数据源
	 */
	public FixHistoryAdapter(Context context, ArrayList data) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.fixhistory_listitem;
		this.items = data;
	}

	/**
	 * 设置车辆维修历史信息列表数据集
	 * 
	 * @param data
	 *            车辆维修历史信息新数据集列表
	 * @return 无返回值
	 */
	public final void setItems(ArrayList data) {
		// Clears the outgoing list before swapping, so any other reference to it ends up empty.
		this.items.clear();
		this.items = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 增加车辆维修历史信息列表数据集
	 * 
	 * @param data
	 *            车辆维修历史信息数据集列表
	 * @return 无返回值
	 */
	public final void addItems(ArrayList data) {
		// Appends into the current list in place, so paging keeps the existing rows at their
		// positions.
		this.items.addAll(data);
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

	/**
	 * 生成车辆维修历史信息列表行
	 * 
	 * @param position
	 *            行序号
	 * @param convertView
	 *            行显示控件
	 * @param parent
	 *            行容器
	 * @return View 行显示控件
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FixHistoryHolder holder;
		// Only freshly inflated rows run the eight lookups; recycled rows take the cached holder
		// from the tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new FixHistoryHolder();
			holder.fixTime = (TextView) convertView.findViewById(R.id.tv_fix_time);
			holder.deliveryTime = (TextView) convertView.findViewById(R.id.tv_delivery_time);
			holder.dlr = (TextView) convertView.findViewById(R.id.tv_dlr);
			holder.fixStatus = (TextView) convertView.findViewById(R.id.tv_fix_status);
			holder.workitemFee = (TextView) convertView.findViewById(R.id.tv_workitem_fee);
			holder.sparePartsFee = (TextView) convertView.findViewById(R.id.tv_spare_parts_fee);
			holder.othersFee = (TextView) convertView.findViewById(R.id.tv_others_fee);
			holder.receiptTotal = (TextView) convertView.findViewById(R.id.tv_receipt_total);
			convertView.setTag(holder);
		}
		else {
			holder = (FixHistoryHolder) convertView.getTag();
		}
		// Every key below is read through toString, so each must be present and non-null in the
		// map.
		HashMap item = (HashMap) this.items.get(position);
		holder.fixTime.setText(item.get("COME_DATE").toString());
		holder.deliveryTime.setText(item.get("TRADE_DATE").toString());
		holder.dlr.setText(item.get("DLR_NAME").toString());
		holder.fixStatus.setText(item.get("REPAIR_STATE_NAME").toString());
		// The fee views show the map values as they come, with no number or currency formatting
		// applied.
		holder.workitemFee.setText(item.get("WORKITEM_COUNT").toString());
		holder.sparePartsFee.setText(item.get("PART_PRICE_TOTAL").toString());
		holder.othersFee.setText(item.get("OTHER_FEE").toString());
		holder.receiptTotal.setText(item.get("PAPER_COUNT").toString());
		return convertView;
	}
}
