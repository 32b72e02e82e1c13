/*
 * Feeds a list view with activity rows, each backed by a HashMap whose values are shown as text.
 * getView binds a map into a recycled row through an ActionInfoHolder kept on the row's tag.
 * setItems replaces the list and addItems appends to it, and both then notify the view so it
 * redraws. One ImageLoader, set up with a fallback drawable, loads each row's picture.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActionInfoAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layoutId;
	private ArrayList items;
	/**
	 * Public and shared by all rows; the constructor sets it up with a default image and a maximum
	 * size of 1000.
	 */
	public ImageLoader imageLoader;

	/**
	 * 活动信息的构造函数
	 * 
	 * @param context
	 *            android 应用程序的上下文
	 * @param data
	 *            活动信息列表数据源
	 */
	public ActionInfoAdapter(Context context, ArrayList data) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.newestactioninfo_listitem;
		this.items = data;
		this.imageLoader = new ImageLoader(context);
		this.imageLoader.defaultImageResId = R.drawable.default_action;
		this.imageLoader.maxImageSize = 1000;
	}

	/**
	 * 设置活动信息列表数据集
	 * 
	 * @param data
	 *            活动信息新数据集列表
	 * @return 无返回值
	 */
	public final void setItems(ArrayList data) {
		// Clears the old list before dropping the reference, so any other holder of that list sees
		// it empty afterwards.
		this.items.clear();
		this.items = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 增加活动信息列表数据集
	 * 
	 * @param data
	 *            活动信息数据集列表
	 * @return 无返回值
	 */
	public final void addItems(ArrayList data) {
		// Appends in place to the current list, so the new rows follow the existing positions.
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
	 * 生成活动信息列表行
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
		ActionInfoHolder holder;
		// Child lookups run only for freshly inflated rows; recycled rows take the cached holder
		// from the tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new ActionInfoHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_action_title);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			holder.endTime = (TextView) convertView
					.findViewById(R.id.tv_end_time);
			holder.note = (TextView) convertView.findViewById(R.id.tv_note);
			holder.participate = (TextView) convertView
					.findViewById(R.id.tv_is_participate);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_action_img);
			holder.clickLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_action_click);
			convertView.setTag(holder);
		} else {
			holder = (ActionInfoHolder) convertView.getTag();
		}
		HashMap item = (HashMap) this.items.get(position);
		// The whole map rides on the click area's tag so a click handler can recover this row's
		// data.
		holder.clickLayout.setTag(item);
		holder.title.setText(item.get("ACTION_NAME").toString());
		// Keeps only the text before the first space, so a date-space-time value shows its date
		// part; an empty value shows '-'.
		holder.startTime.setText(item.get("ACTION_CREATE_TIME").toString()
				.equals("") ? "-"
				: item.get("ACTION_CREATE_TIME").toString()
						.substring(
								0,
								item.get("ACTION_CREATE_TIME").toString()
										.indexOf(" ")));
		holder.endTime.setText(item.get("ACTION_END_DATE").toString().equals(
				"") ? "-" : item.get("ACTION_END_DATE")
				.toString().substring(
						0,
						item.get("ACTION_END_DATE").toString()
								.indexOf(" ")));
		holder.note.setText(item.get("ACTION_NOTE").toString());
		//评论与参与
		if (item.get("IS_REPLYED").toString().equals("")
				|| item.get("IS_REPLYED").toString().equals("0")) {
			// Reached when IS_REPLYED is empty or '0': an IS_REPLY of '1' shows the
			// can-participate label and anything else hides it; any other IS_REPLYED value shows
			// the participated label instead.
			if (item.get("IS_REPLY").toString().equals("1")) {
				holder.participate.setVisibility(View.VISIBLE);
				holder.participate.setText(R.string.can_participate);
			} else {
				// INVISIBLE keeps the label's space in the row; clearing the text matters because
				// this row may be reused.
				holder.participate.setVisibility(View.INVISIBLE);
				holder.participate.setText("");
			}
		} else {
			holder.participate.setVisibility(View.VISIBLE);
			holder.participate.setText(R.string.participated);
		}

		this.imageLoader.displayImage(item.get("ACTION_PIC").toString(),
				holder.image);
		return convertView;
	}

}
