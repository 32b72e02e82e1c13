package com.eltario.dfnapp.util;

import android.graphics.Bitmap;

import com.lorrirex.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 图片与文件的保存、读取工具
 */
public final class BitmapSaver {

	private static final String TAG = "BitmapSaver";

	private BitmapSaver() {
	}

	/**
	 * 将图片以JPEG格式保存到指定目录
	 * @param dir 目录
	 * @param fileName 文件名
	 * @param bitmap 图片
	 */
	public static void saveBitmap(String dir, String fileName, Bitmap bitmap) {
		if (bitmap == null) return;
		File folder = new File(dir);
		if (!folder.exists()) folder.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException ex) {
			Logger.e(TAG, "保存图片失败", ex);
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * 将文本以UTF-8保存到指定目录下的文件
	 * @param dir 目录
	 * @param fileName 文件名
	 * @param content 文本
	 */
	public static void saveToFile(File dir, String fileName, String content) {
		if (!dir.exists()) dir.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, fileName));
			fos.write(content.getBytes("UTF-8"));
			fos.flush();
		} catch (IOException ex) {
			Logger.e(TAG, "保存文件失败", ex);
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * 读取文件的全部内容
	 * @param file 文件
	 * @return 文件内容，文件不存在或读取失败时返回null
	 */
	public static byte[] readBytes(File file) {
		if (!file.isFile()) return null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException ex) {
			Logger.e(TAG, "读取文件失败", ex);
			return null;
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * 格式化文件大小，如 0B、12.50KB、3.20MB
	 * @param size 字节数
	 * @return 带单位的大小
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024.0)) + "MB";
		}
		return df.format(size / (1024.0 * 1024.0 * 1024.0)) + "GB";
	}
}
