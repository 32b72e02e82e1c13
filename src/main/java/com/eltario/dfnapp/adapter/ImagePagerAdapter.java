/*
 * Shows a paged row of full-bleed images, one ImageView for each entry in images, and opens a web
 * view when a page is tapped. Each page's id is its position, and onClick uses that id to pick the
 * matching nameTags and messages entries. Those two arrays therefore need at least as many entries
 * as images.
 */
package com.eltario.dfnapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.util.Navigator;

public final class ImagePagerAdapter extends PagerAdapter implements
		android.view.View.OnClickListener {

	private Context		context;
	private int[]		images;
	private int[]		messages;
	private int[]		nameTags;

	private DfnApplication	app;

	public ImagePagerAdapter(DfnApplication application, Context context, int[] images,
			int[] nameTags, int[] messages) {
		this.app = application;
		this.context = context;
		this.images = images;
		this.nameTags = nameTags;
		this.messages = messages;
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public final void finishUpdate(View container) {
	}

	@Override
	public final int getCount() {
		return images.length;
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(images[position]);
		iv.setId(position);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setOnClickListener(this);

		((ViewPager) container).addView(iv);

		return iv;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Each page is its own key, because instantiateItem returns the ImageView it added.
		return view == object;
	}

	@Override
	public final void onClick(View view) {
		int i = view.getId();

		int nametag = nameTags[i];
		int message = messages[i];

		// The extras carry the tapped page's name tag and message, plus a fixed second tag of 1.
		// They are passed with the application and the context to Navigator.openWebView.
		Intent intent = new Intent();
		intent.putExtra("intentextra_nametag", nametag);
		intent.putExtra("intentextra_nametag2", 1);
		intent.putExtra("intentextra_msg", message);
		Navigator.openWebView(app, context, intent);
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public final Parcelable saveState() {
		// Returning null means the adapter saves no state of its own.
		return null;
	}

	@Override
	public final void startUpdate(View container) {
	}

}
