/*
 * Configures ArcMenu with its own control ID and a 180 to 270 degree arc, placing items from the
 * control's left round to straight above it.
 */
package com.eltario.dfnapp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eltario.dfnapp.R;

/**
 * 右下角弧形菜单：控制按钮（R.id.right_control_layout）在右下角，
 * 功能项在它的左上方排成四分之一圆弧（从左方到上方）。
 */
public class RightArcMenu extends ArcMenu {

	public RightArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs, R.id.right_control_layout, 180f, 270f);
	}
}
