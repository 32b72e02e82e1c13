/*
 * Draws a section-letter bar over the list's right edge and lets the user press or drag on it to
 * jump between sections. The adapter supplies labels and start positions through SectionIndexer,
 * and onSizeChanged sizes the bar. The touch handlers turn the finger's y into a section, call
 * setSelection and keep a large letter in the centre until the finger lifts.
 */
package com.eltario.dfnapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.eltario.dfnapp.util.DensityUtil;

import java.util.Locale;

/**
 * 带字母索引条的列表：setFastScrollEnabled(true) 后在右侧显示适配器（SectionIndexer）
 * 给出的索引（#、A-Z），按住或滑过某个字母时列表跳到该字母的第一项，并在中间显示该字母。
 */
public class IndexableListView extends ListView {

	/** 是否显示索引条 */
	private boolean indexEnabled;

	/** 当前适配器的索引 */
	private SectionIndexer indexer;

	/** 索引条所占区域 */
	private final RectF barRect = new RectF();

	/** 正在按住索引条 */
	private boolean indexing;

	/** 当前按住的索引序号 */
	private int currentSection = -1;

	private final int barWidth;
	private final int barMargin;
	private final int previewSize;
	private final float letterTextSize;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = DensityUtil.dpToPx(context, 20);
		barMargin = DensityUtil.dpToPx(context, 4);
		previewSize = DensityUtil.dpToPx(context, 72);
		barPaint.setColor(Color.BLACK);
		letterPaint.setColor(Color.DKGRAY);
		letterPaint.setTextAlign(Paint.Align.CENTER);
		letterTextSize = DensityUtil.dpToPx(context, 12);
		previewPaint.setColor(Color.BLACK);
		previewPaint.setAlpha(160);
		previewTextPaint.setColor(Color.WHITE);
		previewTextPaint.setTextAlign(Paint.Align.CENTER);
		previewTextPaint.setTextSize(DensityUtil.dpToPx(context, 40));
	}

	/**
	 * 显示或隐藏字母索引条（代替系统的快速滚动条）。
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// super is not called, so the platform fast scroller stays off and this flag only switches
		// the custom bar.
		indexEnabled = enabled;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Every adapter set here must implement SectionIndexer or the cast throws; a null adapter
		// leaves indexer null, which hides the bar.
		indexer = (SectionIndexer) adapter;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The bar is barWidth wide and inset by barMargin on every side; for example, width 480
		// with 4 and 20 px gives left 456 and right 476.
		barRect.set(w - barMargin - barWidth, barMargin, w - barMargin, h - barMargin);
	}

	/** 是否显示索引 */
	private boolean showIndex() {
		return indexEnabled && indexer != null && getCount() > 0;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (!showIndex()) {
			return;
		}
		Object[] sections = indexer.getSections();
		barPaint.setAlpha(indexing ? 64 : 24);
		float radius = barWidth / 2f;
		canvas.drawRoundRect(barRect, radius, radius, barPaint);

		// Each section gets an equal slot; for example, 27 labels on a 540 px bar get 20 px each.
		// The text size is capped to the slot, and since ascent is negative, subtracting ascent
		// and descent centres each glyph vertically.
		float letterHeight = barRect.height() / sections.length;
		letterPaint.setTextSize(Math.min(letterTextSize, letterHeight));
		for (int i = 0; i < sections.length; i++) {
			float baseline = barRect.top + letterHeight * i
					+ (letterHeight - letterPaint.ascent() - letterPaint.descent()) / 2f;
			canvas.drawText(label(sections[i]), barRect.centerX(), baseline, letterPaint);
		}

		if (indexing && currentSection >= 0) {
			float left = (getWidth() - previewSize) / 2f;
			float top = (getHeight() - previewSize) / 2f;
			RectF preview = new RectF(left, top, left + previewSize, top + previewSize);
			canvas.drawRoundRect(preview, radius, radius, previewPaint);
			float baseline = preview.centerY()
					- (previewTextPaint.ascent() + previewTextPaint.descent()) / 2f;
			canvas.drawText(label(sections[currentSection]), preview.centerX(), baseline,
					previewTextPaint);
		}
	}

	private static String label(Object section) {
		// Locale.US keeps the upper-casing independent of the device language.
		return String.valueOf(section).toUpperCase(Locale.US);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking a down event inside the bar keeps the child rows from reacting to it.
		if (showIndex() && ev.getAction() == MotionEvent.ACTION_DOWN
				&& barRect.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showIndex()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (barRect.contains(ev.getX(), ev.getY())) {
					indexing = true;
					scrollToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (indexing) {
					scrollToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (indexing) {
					indexing = false;
					currentSection = -1;
					invalidate();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 跳到触点所在字母的第一项。
	 */
	private void scrollToSection(float y) {
		int count = indexer.getSections().length;
		// Example: bar top 4, height 540, 27 sections and y 104 give 100·27/540 = 5, the sixth
		// section; values past either end are clamped.
		int section = (int) ((y - barRect.top) * count / barRect.height());
		section = Math.max(0, Math.min(count - 1, section));
		// setSelection runs only when the section changes, but the redraw runs on every move so
		// the bar and preview stay current.
		if (section != currentSection) {
			currentSection = section;
			setSelection(indexer.getPositionForSection(section));
		}
		invalidate();
	}
}
