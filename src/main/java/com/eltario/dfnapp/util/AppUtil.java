package com.eltario.dfnapp.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.dialog.GenericDialog;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.update.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 应用程序工具类
 */
public final class AppUtil {

	private AppUtil() {
	}

	/**
	 * 获取应用的版本名称
	 */
	public static String getVersionName(Context context) {
		return UpdateManager.getInstance(context).getLocalVersion();
	}

	/**
	 * 判断服务是否正在运行
	 * @param context 上下文
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) return false;
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 以对话框显示一段HTML说明文字
	 */
	public static void showHtmlMessage(Context context, String html) {
		GenericDialog.showMessageWithListener(context, html,
				context.getResources().getString(R.string.sure), new OkDismissListener()).show();
	}

	/**
	 * 读取assets下的文件内容（UTF-8）
	 * @param context 上下文
	 * @param fileName assets下的文件路径
	 * @return 文件内容，读取失败时返回null
	 */
	public static String readAssetFile(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException ex) {
			Logger.e("AppUtil", "读取assets文件失败：" + fileName, ex);
			return null;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * 判断同一车牌今天是否已在该城市查询过违章（查询记录见ViolationResultActivity.saveQueryLog）
	 * @param context 上下文
	 * @param plateNum 车牌号
	 * @param date 日期 yyyy-MM-dd
	 * @param city 城市名称
	 */
	public static boolean hasQueriedToday(Context context, String plateNum, String date, String city) {
		SharedPreferences logPrefs = context.getSharedPreferences("violation_log", Context.MODE_PRIVATE);
		String savedCities = logPrefs.getString("city", null);
		if (savedCities == null) return false;
		String plate = TextUtils.isEmpty(plateNum) ? "0" : plateNum;
		if (!plate.equals(logPrefs.getString("plate_num", null))
				|| !date.equals(logPrefs.getString("date", null))) {
			return false;
		}
		List cities = Arrays.asList(savedCities.replace(" ", "").replace("[", "").replace("]", "").split(","));
		return cities.contains(city.trim());
	}
}
