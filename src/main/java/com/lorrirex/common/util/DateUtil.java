package com.lorrirex.common.util;

import com.lorrirex.common.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	private static final String TAG = "DateUtil";

	/**
	 * 按指定格式格式化日期
	 * 
	 * @param date 日期，可为null
	 * @param format 格式
	 * @return 日期字符串；date为null时返回null
	 */
	public static String formatDate(Date date, SimpleDateFormat format) {
		if (date == null) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, so one instance must not be shared across threads.
		return format.format(date);
	}

	/**
	 * 按指定格式解析日期
	 * 
	 * @param date 日期字符串，可为null
	 * @param format 格式
	 * @return 日期；字符串为空或格式不符时返回null
	 */
	public static Date parseDate(String date, SimpleDateFormat format) {
		if (Util.isNullOrEmpty(date)) {
			return null;
		}
		try {
			// parse() accepts a valid prefix and ignores trailing text; only a failed parse
			// returns null.
			return format.parse(date);
		} catch (ParseException e) {
			Logger.w(TAG, "Failed to parse date: " + date, e);
			return null;
		}
	}
}
