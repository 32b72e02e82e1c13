/*
 * Checks the server for an app update behind a progress dialog and offers the update dialog when
 * one is found. doInBackground first makes sure FileManager has both file-service URLs, fetching
 * them through UpdateManager when either is blank. It then asks for update info and stores it in
 * activity.updateInfo. A map is returned only when that info is non-null, and onPostExecute shows
 * the dialog only for a non-null map.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.R;
import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.update.UpdateManager;

import java.util.HashMap;

final class VersionCheckTask extends AsyncTask {
	
	final AboutUsActivity activity;

	VersionCheckTask(AboutUsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		UpdateManager manager = UpdateManager.getInstance(activity);
		FileManager fileManager = FileManager.getInstance(activity);
		if (StringUtils.isBlank(fileManager.getDownloadServiceUrl()) || StringUtils.isBlank(fileManager.getUploadServiceUrl())) {
			// Router host and port come from system properties with built-in defaults, and the
			// port must parse as an integer. If the URL lookup fails, the toast is posted to the
			// UI thread because this code runs in the background, and returning null skips the
			// update dialog.
			if(manager.getFileTransferServerUrl(System.getProperty("dfnapp.router.ip", "appserver.example"), 
					Integer.valueOf(System.getProperty("dfnapp.router.port", "8001")))) {
				activity.updateInfo = manager.getServerUpdateInfo(System.getProperty("dfnapp.router.ip", "appserver.example"), Integer.valueOf(System.getProperty("dfnapp.router.port", "8001")));
			}else{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Navigator.showToast(activity, activity.getResources().getString(R.string.service_config_error));
					}
				});
				return null;
			}
		}else{
			activity.updateInfo = manager.getServerUpdateInfo(System.getProperty("dfnapp.router.ip", "appserver.example"), Integer.valueOf(System.getProperty("dfnapp.router.port", "8001")));
		}
		if (null != activity.updateInfo){
			HashMap map = new HashMap();
			map.put("UpdateInfo", activity.updateInfo);
			return map;
		}else{
			return null;
		}
	}
	
	@Override
	protected final void onPostExecute(Object object) {
		HashMap map = (HashMap)object;
		super.onPostExecute(map);
		if (activity.loadingDialog.isShowing())
			activity.dismissProgress();
		if (null != map){
			Navigator.showUpdateDialog(activity, activity.updateInfo);
		}
	}
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		activity.showProgress(activity.getResources().getString(R.string.getting_version));
	}
}
