package com.lorrirex.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * SD卡（外部存储）是否可用
	 * 
	 * @return 已挂载且可写时返回true
	 */
	public static boolean checkSDCard() {
		// A read-only card reports MEDIA_MOUNTED_READ_ONLY, so this returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 创建目录（包括不存在的父目录）
	 * 
	 * @param directory 目录
	 * @return 目录已存在或创建成功时返回true
	 */
	public static boolean createDirectory(File directory) {
		// If a regular file exists at the path, mkdirs fails and this returns false.
		return directory.isDirectory() || directory.mkdirs();
	}

	/**
	 * 获取文件的父目录路径
	 * 
	 * @param filePath 文件路径
	 * @return 父目录路径，没有父目录时返回null
	 */
	public static String getParentPath(String filePath) {
		return new File(filePath).getParent();
	}

	/**
	 * 获取SD卡（外部存储）的根目录路径
	 * 
	 * @return SD卡根目录的绝对路径
	 */
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
