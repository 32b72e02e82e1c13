/*
 * Holds one crop app choice: its label and icon for the list row, and the intent launched when it
 * is picked.
 */
package com.eltario.dfnapp.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 剪裁图片选项
 *
 */
public final class CropOption {
	public CharSequence label;
	public Drawable icon;
	public Intent intent;
}
