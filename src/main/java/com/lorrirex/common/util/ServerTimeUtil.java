/*
 * Supplies the time that callers treat as server time, read from the device clock.
 */
package com.lorrirex.common.util;

import java.util.Date;

/**
 * 服务器时间工具类
 */
public class ServerTimeUtil {

	/**
	 * 获取当前的服务器时间。应用不与服务器校时，取本机时间。
	 * 
	 * @return 当前时间
	 */
	public static Date getServerTime() {
		return new Date();
	}
}
