/*
 * Lists map search results (PoiItem) with their title, address snippet and phone. The first place
 * the search keyword appears in each title is coloured with the theme red. setResults replaces the
 * list and the keyword, addResults appends a page of results and updates the keyword, and both
 * trigger a redraw. The PoiItem is stored as the item layout's tag so it can be recovered from a
 * clicked row.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.eltario.dfnapp.R;

import java.util.ArrayList;

public final class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items;
	private int layoutId;
	private LayoutInflater inflater;

	private String keyword;

	public SearchResultAdapter(Context context, ArrayList items, String keyword) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutId = R.layout.searchresult_listitem;

		this.items = items;
		this.keyword = keyword;
	}

	public final void setResults(ArrayList items, String keyword) {
		this.items.clear();
		this.items = items;
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	public final void addResults(ArrayList items, String keyword) {
		this.items.addAll(items);
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SearchResultHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
			holder = new SearchResultHolder();
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.addr = (TextView) convertView.findViewById(R.id.addr);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultHolder) convertView.getTag();
		}

		PoiItem model = (PoiItem) items.get(position);
		holder.itemLayout.setTag(model);

		String name = model.getTitle();
		// Both indices stay 0 when the title lacks the keyword, which gives an empty span, so
		// nothing is coloured.
		int keywordBegin = 0;
		int keywordEnd = 0;
		if (name.contains(keyword)) {
			keywordBegin = name.indexOf(keyword);
			// For the title "City Library" and the keyword "Library", indexOf gives 5 and the end
			// is 12, so the span covers the whole word.
			keywordEnd = keywordBegin + keyword.length();
		}
		SpannableString ss = new SpannableString(name);
		ss.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(R.color.themered)),
				keywordBegin, keywordEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.name.setText(ss);

		holder.addr.setText(model.getSnippet());
		holder.tel.setText(model.getTel());

		return convertView;
	}

}
