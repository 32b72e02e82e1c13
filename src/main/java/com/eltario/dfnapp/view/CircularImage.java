/*
 * Draws the image clipped to the largest circle centred in the view.
 */
package com.eltario.dfnapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件，用于显示用户头像：图片按控件的内切圆裁剪。
 */
public class CircularImage extends ImageView {

	/** 裁剪用的圆形路径 */
	private final Path clipPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving and restoring around the clip keeps the circle from cutting into anything drawn
		// on this canvas afterwards; the path is reused instead of allocated each frame.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
