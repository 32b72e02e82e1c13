package com.eltario.dfnapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lorrirex.common.log.Logger;
import com.lorrirex.widget.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载器：在后台线程下载图片并显示到ImageView，图片缓存在内存和应用缓存目录中
 */
public final class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final String IMAGE_DIR = "images";

	/** 内存缓存，最多占用可用内存的1/8 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/** 加载中或加载失败时显示的图片资源，0为不显示 */
	public int defaultImageResId;
	/** 图片的最大边长（像素），超过时缩小解码，0为不限制 */
	public int maxImageSize;

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后请求的地址，列表复用ImageView时只显示最后一次请求的图片 */
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.cacheDir = new File(new CacheManager(context).cacheDir, IMAGE_DIR);
	}

	/**
	 * 显示网络图片
	 * @param url 图片地址
	 * @param imageView 显示图片的控件
	 */
	public final void displayImage(final String url, final ImageView imageView) {
		requests.put(imageView, url == null ? "" : url);
		Bitmap bitmap = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultImageResId != 0) {
			imageView.setImageResource(defaultImageResId);
		}
		if (TextUtils.isEmpty(url)) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				if (loaded == null) return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(requests.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** 从缓存文件读取图片，没有时先下载 */
	private Bitmap loadBitmap(String url) {
		File file = new File(cacheDir, md5(url));
		if (!file.isFile() && !download(url, file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxImageSize > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = ImageUtil.computeSampleSize(options, -1, maxImageSize * maxImageSize);
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File tmp = new File(file.getPath() + ".tmp");
		try {
			if (!cacheDir.exists()) cacheDir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e(TAG, "下载图片失败：" + url + " " + conn.getResponseCode());
				return false;
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(tmp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			fos = null;
			return tmp.renameTo(file);
		} catch (Exception ex) {
			Logger.e(TAG, "下载图片失败：" + url, ex);
			return false;
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException ex) {
			}
			if (conn != null) conn.disconnect();
			tmp.delete();
		}
	}

	private static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return new BigInteger(1, digest.digest(text.getBytes("UTF-8"))).toString(16);
		} catch (Exception ex) {
			return String.valueOf(text.hashCode());
		}
	}
}
