/*
 * Static helpers that decode, shrink, crop, scale and encode Android bitmaps. The three compress
 * methods decode twice: first bounds only, then at the inSampleSize that computeSampleSize derives
 * from those bounds and the caller's side and pixel limits. saveBitmap writes BitmapToBytes output
 * to a file, and the zoomImage overloads load a bitmap and stretch it to an exact size.
 */
package com.lorrirex.widget.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;

import com.lorrirex.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	private static final String TAG = "ImageUtil";
	/**
	 * Encodes the bitmap into memory at the given format and quality; a null bitmap gives null,
	 * and a failed close is only logged, so the bytes already copied are still returned.
	 */
	public static byte[] BitmapToBytes(Bitmap bmp, Bitmap.CompressFormat format,
			int quality) {
		if (bmp == null) {
			return null;
		}
		byte[] bytes = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			bmp.compress(format, quality, bao);
			bytes = bao.toByteArray();
		} finally {
			try {
				bao.close();
			} catch (IOException e) {
				Logger.e(TAG, "", e);
			}
		}
		return bytes;
	}

	public static Bitmap compressImageFile(String path, int minSideLength,
			int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this first decode returns no pixels and only fills outWidth
		// and outHeight for computeSampleSize; the flag must be cleared before the second decode
		// or no bitmap comes back.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, minSideLength,
				maxNumOfPixels);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	public static Bitmap compressImageResource(Resources res, int resId,
			int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = computeSampleSize(options, minSideLength,
				maxNumOfPixels);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(res, resId, options);
		return bitmap;
	}

	//将图片压缩后保存到指定文件中
	public static Bitmap compressImageToFile(String imagePath,
			String destFilePath, Bitmap.CompressFormat format,
			int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		options.inSampleSize = computeSampleSize(options, minSideLength,
				maxNumOfPixels);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		saveBitmap(bitmap, format, new File(destFilePath));
		return bitmap;
	}

	/**
	 * BitmapFactory.Options实例中的inSampleSize属性描述的是图像的缩放比率:
	 * 如果设置为1，就不会缩放；如果设置为2，图像的宽度和高度都变为原来的1/2;依次类推.如果设置了一个小于
	 * 1的值如0或负数，系统会把它当作1来处理；任何大于1的inSampleSize都会按2的次幂进行四舍五入.
	 * 若要获得给定inSampleSize下的宽度和高度，必须设置inJustDecodeBounds为true
	 * ，然后就会得到已经计算完成的没有值为0的outWidth,
	 * 
	 * @param minSideLength
	 *            最小一边的长度
	 * @param maxNumOfPixels
	 *            最大允许像素个数
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The pixel limit gives a minimum shrink factor: a 4000x3000 image with maxNumOfPixels
		// 1000000 gives ceil(sqrt(12)) = 4; -1 means no limit and yields 1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));// 目标缩放比率
		// The side limit gives a maximum factor that keeps both sides at least minSideLength:
		// 4000x3000 with 500 gives min(8, 6) = 6; -1 means no limit and yields 128, and a limit
		// larger than a side yields 0.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		// If the side bound falls below the pixel bound, the pixel limit wins; otherwise a given
		// side limit is used, else the pixel bound, and 1 when neither limit is set.
		if (upperBound < lowerBound) {
			return lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}

	}

	/**
	 * Rounds the initial factor up: values up to 8 go to the next power of two (5 becomes 8, 4
	 * stays 4), larger ones to the next multiple of 8 (11 becomes 16).
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			// 取不小于initialSize的最小2的幂
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}

		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * 获取指定大小的Bitmap对象
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int x, int y, int width,
			int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	/**
	 * 获取指定大小的Bitmap对象
	 */
	public static Bitmap getBitmapOfActivity(Activity activity, int x, int y,
			int width, int height) {
		// Climbs to the topmost parent activity so the capture is of the outermost window.
		Activity parent = activity.getParent();
		while (parent != null) {
			activity = parent;
			parent = activity.getParent();
		}
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		// The region is copied out of the drawing cache before the cache bitmap is recycled and
		// caching is turned off; x, y, width and height must lie inside the decor view.
		Bitmap temp = Bitmap.createBitmap(bitmap, x, y, width, height);
		bitmap.recycle();
		view.setDrawingCacheEnabled(false);
		return temp;
	}

	public static boolean saveBitmap(Bitmap bitmap,
			Bitmap.CompressFormat format, File file) {
		boolean succe = false;
		FileOutputStream fos = null;
		try {
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			// Always encodes at quality 100; a null bitmap makes BitmapToBytes return null and the
			// method return false before the file is opened, though parent directories may already
			// exist.
			byte[] bytes = ImageUtil.BitmapToBytes(bitmap, format, 100);
			if (bytes == null) {
				return false;
			}
			fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			succe = true;
		} catch (IOException e) {
			Logger.e(TAG, "", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Logger.e(TAG, "", e);
				}
			}
		}
		return succe;
	}

	/**
	 * 
	 * 通过传入的新的宽度和高度返回Bitmap
	 * 
	 * @param w
	 *            新的宽度
	 * @param h
	 *            新的高度
	 */
	public static Bitmap zoomImage(Context ctx, int id, int w, int h) {

		Bitmap b = BitmapFactory.decodeStream(ctx.getResources()
				.openRawResource(id));

		Bitmap newb = null;

		if (b != null)

		{

			newb = zoomImage(b, w, h);

		}

		return newb;

	}

	/**
	 * 
	 * 通过传入的新的宽度和高度返回Bitmap
	 * 
	 * @param w新的宽度
	 * @param h新的高度
	 */
	public static Bitmap zoomImage(Bitmap b, int w, int h) {

		Bitmap newb = null;

		int width = b.getWidth();

		int height = b.getHeight();

		// Independent factors per axis, so the aspect ratio is not kept: 200x100 stretched to
		// 100x100 scales width by 0.5 and height by 1.0.
		float scaleWidth = (float) w / width;

		float scaleHeight = (float) h / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例

		newb = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);

		return newb;

	}

	/**
	 * 
	 * 通过传入的新的宽度和高度返回Bitmap
	 * 
	 * @param w新的宽度
	 * @param h新的高度
	 */
	public static Bitmap zoomImage(String filepath, int w, int h) {

		Bitmap b = BitmapFactory.decodeFile(filepath);

		Bitmap newb = null;

		if (b != null)

		{

			newb = zoomImage(b, w, h);

		}

		return newb;

	}
}
