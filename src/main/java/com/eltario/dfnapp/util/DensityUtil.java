package com.eltario.dfnapp.util;

import android.content.Context;

/**
 * 屏幕密度换算工具
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	/**
	 * dp换算为像素
	 * @param context 上下文
	 * @param dp dp值
	 * @return 像素值
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
