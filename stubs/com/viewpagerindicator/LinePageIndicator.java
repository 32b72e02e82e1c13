// Stand-in for the ViewPagerIndicator library (stubs/): draws one short line per page of the bound ViewPager,
// the current page's line in the selected colour, and follows page changes.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 线条页面指示器：每页一条横线，当前页高亮
 */
public class LinePageIndicator extends View implements PageIndicator, ViewPager.OnPageChangeListener {

	private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float lineWidth;// 每条线的长度
	private final float gapWidth;// 线与线的间隔
	private ViewPager viewPager;
	private int currentPage;

	/**
	 * Colours and sizes are fixed here, and attrs go only to View, unlike the library, which reads
	 * its styled attributes from them.
	 */
	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		lineWidth = 12 * density;
		gapWidth = 4 * density;
		unselectedPaint.setColor(0xFFBBBBBB);
		unselectedPaint.setStrokeWidth(2 * density);
		selectedPaint.setColor(0xFF33B5E5);
		selectedPaint.setStrokeWidth(2 * density);
	}

	/**
	 * No adapter check: the library throws IllegalStateException for a pager without an adapter,
	 * while this stub draws no lines.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int pageCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * lineWidth + Math.max(0, count - 1) * gapWidth);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + selectedPaint.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float total = count * lineWidth + (count - 1) * gapWidth;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float start = left + i * (lineWidth + gapWidth);
			canvas.drawLine(start, y, start + lineWidth, y, i == currentPage ? selectedPaint : unselectedPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
