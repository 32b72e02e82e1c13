/*
 * Key names under which UpdateConfig stores each UpdateInfo field; the presence of KEY_FILE_GUID
 * marks saved info.
 */
package com.lorrirex.common.update;

public class UpdateConsts {

	public static final String KEY_FILE_GUID = "FileGuid";
	public static final String KEY_URL = "Url";
	public static final String KEY_SERVER_FILE_PATH = "ServerFilePath";
	public static final String KEY_FILE_SIZE = "FileSize";
	public static final String KEY_LATEST_VERSION = "LatestVersion";
	public static final String KEY_REMARK = "Remark";
	public static final String KEY_IS_FORCED = "IsForced";
}
