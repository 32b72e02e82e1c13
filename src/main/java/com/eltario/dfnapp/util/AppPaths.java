package com.eltario.dfnapp.util;

/**
 * 应用程序在存储卡上的目录
 */
public final class AppPaths {

	/** 应用根目录（日志、升级文件等），由DfnApplication启动时设置 */
	public static String rootDir;

	private AppPaths() {
	}
}
