/*
 * Downloads the newer APK described by UpdateManager's local update info and installs it.
 * onStartCommand builds the target path from the app name and latest version, starts the download
 * with the handler below, and reports the immediate outcome. The handler turns progress messages
 * into a notification, and it installs the file or reports failure when the download ends. On
 * errors, onStartCommand stops the service at once; after a started, waiting or duplicate download
 * the service keeps running.
 */
package com.eltario.dfnapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.eltario.dfnapp.DfnApplication;
import com.eltario.dfnapp.R;
import com.eltario.dfnapp.SplashActivity;
import com.eltario.dfnapp.util.AppPaths;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.update.UpdateInfo;
import com.lorrirex.common.update.UpdateManager;
import com.lorrirex.common.update.UpdateRespondCode;
import com.lorrirex.widget.util.NotificationUtil;

import java.io.File;

/**
 * 升级服务：下载服务器上的新版本安装包，在通知栏显示下载进度，下载完成后安装
 */
public class UpgradeService extends Service {

	private static final String TAG = "UpgradeService";

	/**
	 * Set in onStartCommand and read by the handler when the download finishes.
	 */
	private String apkPath;

	/** 接收UpdateManager的下载消息 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		// The handler is bound to the main looper, so its toasts and notifications run on the UI
		// thread whichever thread posts the messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateRespondCode.DOWNLOAD_UPDATE_PROGRESS:
				// arg1 over arg2 as a percentage, computed in long so the product cannot overflow
				// int; 30,000,000 of 60,000,000 gives 50. A zero or negative total shows 0%.
				int percent = msg.arg2 > 0 ? (int) (msg.arg1 * 100L / msg.arg2) : 0;
				showProgress("正在下载新版本：" + percent + "%");
				break;
			case UpdateRespondCode.DOWNLOAD_FINISHED:
				// The progress notification is removed before installing, and the service then
				// stops itself.
				NotificationUtil.cancelNotification(UpgradeService.this);
				UpdateManager.getInstance(UpgradeService.this).install(apkPath);
				stopSelf();
				break;
			case UpdateRespondCode.ERROR_DOWNLOADING:
			case UpdateRespondCode.ERROR_ACCESS_DENIED:
				NotificationUtil.cancelNotification(UpgradeService.this);
				Toast.makeText(UpgradeService.this, "新版本下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UpdateManager manager = UpdateManager.getInstance(this);
		UpdateInfo updateInfo = manager.getLocalUpdateInfo();
		// Without local update info there is nothing to download, so the service stops
		// immediately.
		if (updateInfo == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		DfnApplication app = (DfnApplication) getApplication();
		// With name App and latest version 2.1, the file is App_2.1.apk inside AppPaths.rootDir.
		apkPath = AppPaths.rootDir + File.separator + app.getName() + "_" + updateInfo.getLatestVersion() + ".apk";
		int result = manager.download(apkPath, handler);
		Logger.i(TAG, "下载升级文件：" + apkPath + " " + result);
		switch (result) {
		case UpdateRespondCode.SUCCESS:
		case UpdateRespondCode.WAITING:
			showProgress("开始下载新版本");
			break;
		case UpdateRespondCode.ERROR_DUPLICATE:
			Toast.makeText(this, "新版本正在下载中", Toast.LENGTH_SHORT).show();
			break;
		case UpdateRespondCode.ERROR_NO_NEED_UPDATE:
			Toast.makeText(this, R.string.is_newest_version, Toast.LENGTH_SHORT).show();
			stopSelf();
			break;
		case UpdateRespondCode.ERROR_NOT_FOUND_EXTERNAL_STORAGE:
			Toast.makeText(this, "未找到存储卡，无法下载新版本", Toast.LENGTH_SHORT).show();
			stopSelf();
			break;
		default:
			Toast.makeText(this, "新版本下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			stopSelf();
			break;
		}
		// Not sticky, so if the process is killed the system does not restart the service and an
		// interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	/** 在通知栏显示下载状态 */
	private void showProgress(String text) {
		DfnApplication app = (DfnApplication) getApplication();
		NotificationUtil.showNotification(this, SplashActivity.class, app.getIcon(), text,
				getResources().getString(R.string.version_update), text);
	}
}
