/*
 * Keeps one UpdateInfo in a private SharedPreferences file named by SP_NAME, using the keys in
 * UpdateConsts. The constructor loads it once, and setUpdateInfo replaces the in-memory object and
 * at once writes every stored field back, so getUpdateInfo and the file stay in step.
 */
package com.lorrirex.common.update;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateConfig {

	private static final String SP_NAME = "UpdateConfig";

	private UpdateInfo mUpdateInfo;
	private Context mContext;

	public UpdateConfig(Context context) {
		mContext = context;
		// Loading happens here, so mContext must be set first; mUpdateInfo stays null when nothing
		// was saved before.
		initUpdateInfo();
	}

	public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	public void setUpdateInfo(UpdateInfo updateInfo) {
		mUpdateInfo = updateInfo;
		saveUpdateInfo();
	}

	private void initUpdateInfo() {
		SharedPreferences pref = mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		// The file-guid key alone decides whether saved info exists; any other absent key falls
		// back to null, 0 or false.
		if (pref.contains(UpdateConsts.KEY_FILE_GUID)) {
			mUpdateInfo = new UpdateInfo();
			mUpdateInfo.setFileGuid(pref.getString(UpdateConsts.KEY_FILE_GUID,
					null));
			mUpdateInfo.setUrl(pref.getString(UpdateConsts.KEY_URL, null));
			mUpdateInfo.setServerFilePath(pref.getString(
					UpdateConsts.KEY_SERVER_FILE_PATH, null));
			mUpdateInfo
					.setFileSize(pref.getLong(UpdateConsts.KEY_FILE_SIZE, 0));
			mUpdateInfo.setLatestVersion(pref.getString(
					UpdateConsts.KEY_LATEST_VERSION, null));
			mUpdateInfo.setRemark(pref.getString(UpdateConsts.KEY_REMARK, null));
			mUpdateInfo.setForced(pref.getBoolean(UpdateConsts.KEY_IS_FORCED,
					false));
		}
	}

	/**
	 * Dereferences mUpdateInfo, so setUpdateInfo must not be given null; hasNewVersion is not
	 * written, so reloaded info reports false for it.
	 */
	private void saveUpdateInfo() {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(UpdateConsts.KEY_FILE_GUID, mUpdateInfo.getFileGuid());
		editor.putString(UpdateConsts.KEY_URL, mUpdateInfo.getUrl());
		editor.putString(UpdateConsts.KEY_SERVER_FILE_PATH,
				mUpdateInfo.getServerFilePath());
		editor.putLong(UpdateConsts.KEY_FILE_SIZE, mUpdateInfo.getFileSize());
		editor.putString(UpdateConsts.KEY_LATEST_VERSION,
				mUpdateInfo.getLatestVersion());
		editor.putString(UpdateConsts.KEY_REMARK, mUpdateInfo.getRemark());
		editor.putBoolean(UpdateConsts.KEY_IS_FORCED, mUpdateInfo.isForced());
		// commit writes synchronously, so a later UpdateConfig constructor reads these values.
		editor.commit();
	}
}
