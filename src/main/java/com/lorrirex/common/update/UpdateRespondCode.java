/*
 * Result and message codes for the update flow: download returns SUCCESS, WAITING or the ERROR_
 * values, and the caller's handler receives progress, finished, download-error and access-denied
 * codes as Message.what.
 */
package com.lorrirex.common.update;

/**
 * The non-zero codes are consecutive offsets from SUCCESS: WAITING is 0 + 10100020 = 10100020 and
 * DOWNLOAD_FINISHED is 10100028.
 */
public class UpdateRespondCode {

	/**
	 * 操作成功消息码
	 */
	public static final int SUCCESS = 0;
	/**
	 * 等待操作消息码
	 */
	public static final int WAITING = SUCCESS + 10100020;
	/**
	 * 重复操作消息码
	 */
	public static final int ERROR_DUPLICATE = SUCCESS + 10100021;
	/**
	 * 等待操作消息码
	 */
	public static final int ERROR_WAITING = SUCCESS + 10100022;
	/**
	 * 不需要更新的消息码
	 */
	public static final int ERROR_NO_NEED_UPDATE = SUCCESS + 10100023;
	/**
	 * 找不到外部存储器消息码
	 */
	public static final int ERROR_NOT_FOUND_EXTERNAL_STORAGE = SUCCESS + 10100024;
	/**
	 * 下载中的消息码
	 */
	public static final int ERROR_DOWNLOADING = SUCCESS + 10100025;
	/**
	 * 访问被拒绝错误码
	 */
	public static final int ERROR_ACCESS_DENIED = SUCCESS + 10100026;

	/**
	 * 下载进度更新消息码
	 */
	public static final int DOWNLOAD_UPDATE_PROGRESS = SUCCESS + 10100027;

	/**
	 * 下载完成消息码
	 */
	public static final int DOWNLOAD_FINISHED = SUCCESS + 10100028;
}
