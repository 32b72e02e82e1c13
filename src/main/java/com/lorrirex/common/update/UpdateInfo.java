/*
 * Holds one update description as returned by the version server. Jackson fills it through the
 * annotated setters, mapping lowercase JSON keys such as latestversion and serverurl onto fields,
 * while the mandatory and upgradeflag values go through CustomBooleanDeserialize instead of
 * default boolean parsing. UpdateConfig persists and reloads it through the plain getters and
 * setters, and toString renders it as JSON with the shared mapper.
 */
package com.lorrirex.common.update;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.lorrirex.common.data.CustomBooleanDeserialize;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.log.Logger;

public class UpdateInfo {

	private static final String TAG = "UpdateInfo";

	private String mUrl = null;
	private String mFileGuid = null;
	private String mServerFilePath = null;
	/**
	 * Stays 0 when the server reply has no filesize key.
	 */
	private long mFileSize = 0;
	private String mLatestVersion = null;
	private String mRemark = null;
	private boolean mForced = false;
	/**
	 * Set only from JSON; UpdateConfig neither saves nor restores it, so info loaded from
	 * preferences reports false.
	 */
	private boolean mHasNewVersion = false;

	public String getFileGuid() {
		return mFileGuid;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public String getLatestVersion() {
		return mLatestVersion;
	}

	public String getRemark() {
		return mRemark;
	}

	public String getServerFilePath() {
		return mServerFilePath;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean hasNewVersion() {
		return mHasNewVersion;
	}

	public boolean isForced() {
		return mForced;
	}

	@JsonProperty("fileguid")
	public void setFileGuid(String fileGuid) {
		mFileGuid = fileGuid;
	}

	@JsonProperty("filesize")
	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	@JsonProperty("mandatory")
	@JsonDeserialize(using = CustomBooleanDeserialize.class)
	public void setForced(boolean forced) {
		mForced = forced;
	}

	@JsonProperty("upgradeflag")
	@JsonDeserialize(using = CustomBooleanDeserialize.class)
	public void setHasNewVersion(boolean hasNewVersion) {
		mHasNewVersion = hasNewVersion;
	}

	@JsonProperty("latestversion")
	public void setLatestVersion(String latestVersion) {
		mLatestVersion = latestVersion;
	}

	@JsonProperty("description")
	public void setRemark(String remark) {
		mRemark = remark;
	}

	@JsonProperty("filepath")
	public void setServerFilePath(String serverFilePath) {
		mServerFilePath = serverFilePath;
	}

	@JsonProperty("serverurl")
	public void setUrl(String url) {
		mUrl = url;
	}

	@Override
	public String toString() {
		String result = null;
		try {
			// Serializes with the shared mapper; on JsonProcessingException the error is logged
			// and the default Object.toString text is returned instead.
			result = JsonUtil.getJsonObjectMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			Logger.e(TAG, "", e);
			result = super.toString();
		}

		return result;
	}
}
