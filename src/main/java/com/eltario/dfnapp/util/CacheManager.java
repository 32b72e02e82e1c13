package com.eltario.dfnapp.util;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存管理：计算与清除缓存目录（图片缓存、网页缓存等）
 */
public final class CacheManager {

	/** 应用的缓存目录 */
	public final File cacheDir;

	public CacheManager(Context context) {
		this.cacheDir = context.getCacheDir();
	}

	/**
	 * 计算目录下所有文件的大小
	 * @param dir 目录
	 * @return 字节数
	 */
	public static long getDirectorySize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return size;
		for (File file : files) {
			if (file.isDirectory()) {
				size += getDirectorySize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * 清除缓存目录下的所有文件
	 */
	public final void clearCache() {
		deleteContents(cacheDir);
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
