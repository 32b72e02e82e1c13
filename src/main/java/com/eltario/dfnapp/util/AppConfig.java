package com.eltario.dfnapp.util;

import android.content.Context;

import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用程序配置：路由服务器地址、用户会话及各类数据的更新时间，保存在应用私有目录的配置文件中
 */
public final class AppConfig {

	private static final String CONFIG_DIR = "config";
	private static final String CONFIG_FILE = "config";

	private static volatile AppConfig instance;
	private final File configFile;
	private final Properties props = new Properties();

	private AppConfig(Context context) {
		this.configFile = new File(context.getDir(CONFIG_DIR, Context.MODE_PRIVATE), CONFIG_FILE);
		load();
	}

	public static AppConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (AppConfig.class) {
				if (instance == null) {
					instance = new AppConfig(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * 读取配置项
	 * @param key 键
	 * @return 值，未设置时返回null
	 */
	public synchronized String getProperty(String key) {
		return props.getProperty(key);
	}

	/**
	 * 读取配置项
	 * @param key 键
	 * @return 值，未设置时返回空字符串
	 */
	public synchronized String getValue(String key) {
		return props.getProperty(key, "");
	}

	/**
	 * 设置一个配置项并保存
	 */
	public synchronized void setProperty(String key, String value) {
		props.setProperty(key, value);
		store();
	}

	/**
	 * 设置多个配置项并保存
	 */
	public synchronized void setProperties(Properties properties) {
		props.putAll(properties);
		store();
	}

	/**
	 * 保存多个配置项
	 */
	public void saveProperties(Properties properties) {
		setProperties(properties);
	}

	/**
	 * 保存用户会话：用户ID、动态密钥和登录时间
	 */
	public synchronized void saveSession(String userId, String dynamicKey, long loginTime) {
		props.setProperty("USER_ID", userId);
		props.setProperty("DYNAMIC_KEY", dynamicKey);
		props.setProperty("LOGIN_TIME", String.valueOf(loginTime));
		store();
	}

	private void load() {
		if (!configFile.isFile()) return;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configFile);
			props.load(fis);
		} catch (IOException ex) {
			Logger.e("AppConfig", "读取配置文件失败", ex);
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException ex) {
			}
		}
	}

	private void store() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configFile);
			props.store(fos, null);
			fos.flush();
		} catch (IOException ex) {
			Logger.e("AppConfig", "保存配置文件失败", ex);
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (IOException ex) {
			}
		}
	}
}
