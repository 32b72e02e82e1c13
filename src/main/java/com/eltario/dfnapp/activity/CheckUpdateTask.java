/*
 * Checks the update server off the UI thread and shows the update dialog when it reports a new
 * version. The router host and port come from system properties, with built-in defaults. If the
 * FileManager lacks either file server URL, the UpdateManager looks those up first, and update
 * info is fetched only if that lookup succeeds. The info is stored on the activity, and the
 * returned map is non-null only when that info is non-null; onPostExecute relies on this before
 * reading activity.updateInfo.
 */
package com.eltario.dfnapp.activity;

import android.os.AsyncTask;

import com.eltario.dfnapp.util.Navigator;
import com.eltario.dfnapp.util.StringUtils;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.update.UpdateManager;

import java.util.HashMap;

final class CheckUpdateTask extends AsyncTask<Object, Void, Object> {
    final MainTabFragmentActivity activity;

    CheckUpdateTask(MainTabFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        HashMap<String, Object> map = null;

        UpdateManager updateManager = UpdateManager.getInstance(activity.context);
        FileManager fileManager = FileManager.getInstance(activity.context);
        // The lookup is skipped only when both the download URL and the upload URL are present; a
        // blank value in either one forces it.
        if (StringUtils.isBlank(fileManager.getDownloadServiceUrl())
                || StringUtils.isBlank(fileManager.getUploadServiceUrl())) {
            // 获取文件服务器地址
            if (updateManager.getFileTransferServerUrl(System.getProperty("dfnapp.router.ip", "update.app-server.example"), Integer.valueOf(System.getProperty("dfnapp.router.port", "8001")))) {
                // 获取成功后，连接更新服务器，获取更新信息
                activity.updateInfo = updateManager.getServerUpdateInfo(System.getProperty("dfnapp.router.ip", "update.app-server.example"),
                        Integer.valueOf(System.getProperty("dfnapp.router.port", "8001")));
                if (activity.updateInfo != null) {
                    map = new HashMap<String, Object>();
                    map.put("UpdateInfo", activity.updateInfo);
                }
            }
        } else {
            // 文件服务器地址已存在，直接获取更新信息
            activity.updateInfo = updateManager.getServerUpdateInfo(System.getProperty("dfnapp.router.ip", "update.app-server.example"),
                    Integer.valueOf(System.getProperty("dfnapp.router.port", "8001")));
            if (activity.updateInfo != null) {
                map = new HashMap<String, Object>();
                map.put("UpdateInfo", activity.updateInfo);
            }
        }

        return map;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
        super.onPostExecute(resultMap);
        if (resultMap != null && activity.updateInfo.hasNewVersion()) {
            Navigator.showUpdateDialog(activity.context, activity.updateInfo);
        }
    }
}
