/*
 * Arranges added item views on a circle or arc around a control child and animates them out from
 * it. The control is looked up by ID in onFinishInflate, so the menu must be inflated with that
 * child present. addItem and init edit the item list. Each onLayout computes one shared step angle
 * and radius, places every item's centre on it and, after an add, starts a staggered expand
 * animation.
 */
package com.eltario.dfnapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.DensityUtil;

import java.util.ArrayList;

/**
 * 弧形菜单：功能项围绕控制按钮（布局中的 R.id.control_layout）排成一圈，
 * 加入后从控制按钮处展开；点击功能项时交给加入时给定的监听器。
 */
public class ArcMenu extends RelativeLayout {

	/** 展开动画时长（毫秒） */
	private static final int EXPAND_DURATION = 300;

	/** 控制按钮的ID */
	private final int controlId;

	/** 第一项所在的角度（0度朝右，顺时针） */
	private final float fromDegrees;

	/** 最后一项所在的角度 */
	private final float toDegrees;

	/** 功能项之间及与控制按钮之间的间距 */
	private final int itemGap;

	/** 控制按钮 */
	private View controlLayout;

	/** 已加入的功能项 */
	private final ArrayList<View> items = new ArrayList<View>();

	/** 下次布局时播放展开动画 */
	private boolean expandPending;

	/**
	 * -90 is straight up because screen y grows downward, so the default full circle starts at the
	 * top.
	 */
	public ArcMenu(Context context, AttributeSet attrs) {
		this(context, attrs, R.id.control_layout, -90f, 270f);
	}

	/**
	 * @param controlId    控制按钮的ID
	 * @param fromDegrees  第一项的角度
	 * @param toDegrees    最后一项的角度；与 fromDegrees 相差360度时排成整圈
	 */
	protected ArcMenu(Context context, AttributeSet attrs, int controlId,
			float fromDegrees, float toDegrees) {
		super(context, attrs);
		this.controlId = controlId;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.itemGap = DensityUtil.dpToPx(context, 8);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		controlLayout = findViewById(controlId);
	}

	/**
	 * 清除已加入的功能项，重新加入前调用。
	 */
	public void init() {
		for (View item : items) {
			removeView(item);
		}
		items.clear();
	}

	/**
	 * 加入一个功能项。
	 * @param item      功能项视图
	 * @param listener  点击功能项时的监听器
	 */
	public void addItem(View item, View.OnClickListener listener) {
		item.setOnClickListener(listener);
		items.add(item);
		addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Adding a view already requests a new layout; this flag makes that layout play the expand
		// animation once for all items.
		expandPending = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = items.size();
		if (count == 0) {
			return;
		}
		float cx = (controlLayout.getLeft() + controlLayout.getRight()) / 2f;
		float cy = (controlLayout.getTop() + controlLayout.getBottom()) / 2f;
		int itemSize = 0;
		for (View item : items) {
			itemSize = Math.max(itemSize, Math.max(item.getMeasuredWidth(), item.getMeasuredHeight()));
		}

		// 整圈时首尾不重合，按项数平分；弧形时首尾各占一端
		float span = toDegrees - fromDegrees;
		// Example: the default -90 to 270 with 4 items gives step 90, so items sit up, right, down
		// and left. RightArcMenu's 180 to 270 with 3 items gives step 45: left, up-left, up. A
		// single item on an arc gets step 0.
		float step = Math.abs(span) >= 360f ? span / count : (count > 1 ? span / (count - 1) : 0f);

		// 半径：功能项在控制按钮之外，且相邻两项不重叠
		float radius = Math.max(controlLayout.getWidth(), controlLayout.getHeight()) / 2f
				+ itemGap + itemSize / 2f;
		if (step != 0f) {
			double halfStep = Math.toRadians(Math.abs(step) / 2f);
			// Two neighbours at radius r are 2·r·sin(step/2) apart, so this keeps their centres at
			// least itemSize + itemGap apart. For example, 48 px items, an 8 px gap and step 90
			// need r ≥ 28 / 0.707 ≈ 39.6.
			radius = Math.max(radius, (float) ((itemSize + itemGap) / 2f / Math.sin(halfStep)));
		}
		// 不超出菜单的边界
		float half = itemSize / 2f;
		for (int i = 0; i < count; i++) {
			double angle = Math.toRadians(fromDegrees + step * i);
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			// Each centre must stay half an item inside the edges its direction points toward;
			// directions within 0.01 of an axis skip that bound to avoid dividing by nearly zero.
			// These limits come after the overlap radius, so the edges win when both cannot hold.
			if (cos > 0.01) {
				radius = (float) Math.min(radius, (getWidth() - cx - half) / cos);
			} else if (cos < -0.01) {
				radius = (float) Math.min(radius, (cx - half) / -cos);
			}
			if (sin > 0.01) {
				radius = (float) Math.min(radius, (getHeight() - cy - half) / sin);
			} else if (sin < -0.01) {
				radius = (float) Math.min(radius, (cy - half) / -sin);
			}
		}

		for (int i = 0; i < count; i++) {
			View item = items.get(i);
			double angle = Math.toRadians(fromDegrees + step * i);
			int w = item.getMeasuredWidth();
			int h = item.getMeasuredHeight();
			int left = Math.round(cx + radius * (float) Math.cos(angle) - w / 2f);
			int top = Math.round(cy + radius * (float) Math.sin(angle) - h / 2f);
			item.layout(left, top, left + w, top + h);
		}

		if (expandPending) {
			expandPending = false;
			for (int i = 0; i < count; i++) {
				View item = items.get(i);
				item.startAnimation(createExpandAnimation(
						cx - (item.getLeft() + item.getRight()) / 2f,
						cy - (item.getTop() + item.getBottom()) / 2f, i));
			}
		}
	}

	/**
	 * 功能项从控制按钮处移到自己位置的动画。
	 */
	private static AnimationSet createExpandAnimation(float fromX, float fromY, int index) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(fromX, 0f, fromY, 0f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(EXPAND_DURATION);
		set.setStartOffset(index * 30L);
		// Each item starts 30 ms after the previous one, so with 4 items the last begins 90 ms
		// late; fill-before holds it at the control, transparent, during that wait.
		set.setFillBefore(true);
		return set;
	}
}
