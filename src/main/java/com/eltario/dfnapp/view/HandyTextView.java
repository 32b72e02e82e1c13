/*
 * Adds nothing to TextView beyond the two-argument constructor that XML inflation needs.
 */
package com.eltario.dfnapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对话框中显示标题、消息的文本控件。
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
