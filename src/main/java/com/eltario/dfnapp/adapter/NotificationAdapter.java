/*
 * Shows notification messages from HashMaps with bold titles and an unread state. Rows whose
 * IS_READ parses to 0 get red title and time text and a visible marker icon; other rows get the
 * layout's default colours and no icon. The default colours are captured from a freshly inflated
 * row so that recycled rows can be restored. setItems replaces the list and addItems appends to
 * it, each then notifying the list view.
 */
package com.eltario.dfnapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltario.dfnapp.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public final class NotificationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;
	private ColorStateList defaultTitleColor;
	private ColorStateList defaultTimeColor;

	/**
	 * 通知信息的构造函数
	 * 
	 * @param context
	 *            android 应用程序的上下文
	 * @param data
	 *            通知信息列表数据源
	 */
	public NotificationAdapter(Context context, ArrayList data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = R.layout.notification_listitem;
		this.items = data;
	}

	/**
	 * 设置通知信息列表数据集
	 * 
	 * @param data
	 *            通知信息新数据集列表
	 * @return 无返回值
	 */
	public final void setItems(ArrayList data) {
		// Clears the old list before swapping it out, so other references to it see it empty.
		this.items.clear();
		this.items = data;
		this.notifyDataSetChanged();
	}

	/**
	 * 增加通知信息列表数据集
	 * 
	 * @param data
	 *            通知信息数据集列表
	 * @return 无返回值
	 */
	public final void addItems(ArrayList data) {
		// Appends in place, so further pages follow the existing rows.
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
	 * 生成通知信息列表行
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
		NotificationHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new NotificationHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.notification_title);
			holder.readIcon = (ImageView) convertView
					.findViewById(R.id.is_read);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.creat_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.notification_content);
			this.defaultTitleColor = holder.title.getTextColors();
			this.defaultTimeColor = holder.createTime.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (NotificationHolder) convertView.getTag();
		}
		HashMap item = (HashMap) this.items.get(position);

		SpannableString ss_title = new SpannableString(item.get("MSG_NAME").toString());
		// The bold span covers the whole title, from 0 to its length; EXCLUSIVE_INCLUSIVE only
		// matters if text is later inserted at the end.
		ss_title.setSpan(new StyleSpan(Typeface.BOLD), 0, item.get("MSG_NAME").toString().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.title.setText(ss_title);
		// The message map is kept on the title view's tag so a click on the row can recover it.
		holder.title.setTag(item);
		holder.createTime.setText(item.get("CREATED_DATE").toString());
		holder.content.setText(item.get("MSG_NOTE").toString());

		// IS_READ must hold an integer string; 0 means unread, and any other number means read.
		if (Integer.parseInt(item.get("IS_READ").toString()) == 0) {
			holder.title.setTextColor(this.context.getResources().getColor(R.color.themered));
			holder.createTime.setTextColor(this.context.getResources().getColor(R.color.themered));
			holder.readIcon.setVisibility(View.VISIBLE);
		} else {
			// A recycled row may still carry the red colour from an unread message, so the default
			// colours are set back explicitly.
			holder.title.setTextColor(this.defaultTitleColor);
			holder.createTime.setTextColor(this.defaultTimeColor);
			holder.readIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
