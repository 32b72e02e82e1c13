/*
 * Drives the app's self-update as a process-wide singleton. getServerUpdateInfo asks the service
 * at the given host for the latest version and, on success, caches and persists it through
 * UpdateConfig. download then reads that cached info, hands the file to FileManager and turns
 * FileManager's messages into UpdateRespondCode messages for the caller's handler; install opens
 * the system installer on the saved file, and stop cancels the transfer. The volatile mDownloading
 * flag is shared by download, its handler callbacks and stop, and keeps a second download from
 * starting. getFileTransferServerUrl sets FileManager's download and upload service URLs.
 */
package com.lorrirex.common.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.DataParam;
import com.lorrirex.common.data.DataResult;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.data.RouterDataParam;
import com.lorrirex.common.enums.FileSecurityLevel;
import com.lorrirex.common.file.FileManager;
import com.lorrirex.common.file.FileTransferItem;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.net.http.HttpClient;
import com.lorrirex.common.util.FileUtil;
import com.lorrirex.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {

	private static final String TAG = "UpdateManager";

	/**
	 * 单例对象
	 */
	private static volatile UpdateManager mInstance;
	/**
	 * 应用程序实例
	 */
	private BaseApplication mApp;

	private UpdateConfig mUpdateConfig;
	private FileManager mFileManager;

	/**
	 * 是否正在下载
	 */
	private volatile boolean mDownloading = false;

	/**
	 * 私有化构造方法
	 * 
	 * @param context
	 *            上下文对象
	 */
	private UpdateManager(Context context) {
		// The application context must be a BaseApplication, otherwise this cast throws
		// ClassCastException.
		mApp = (BaseApplication) context.getApplicationContext();
		mUpdateConfig = new UpdateConfig(context);
		mFileManager = FileManager.getInstance(context);
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd
	 *            命令参数
	 * @return 执行结果
	 */
	private String exec(String[] cmd) {
		// Starts empty, so any failure to start or read the process yields an empty string.
		String result = "";
		ByteArrayOutputStream datas = null;
		Process process = null;
		InputStream errIn = null;
		InputStream in = null;
		try {
			datas = new ByteArrayOutputStream();
			ProcessBuilder pb = new ProcessBuilder(cmd);
			process = pb.start();
			// Standard error is read to its end before standard output, and both go into one
			// buffer in that order.
			errIn = process.getErrorStream();
			int data;
			while ((data = errIn.read()) != -1) {
				datas.write(data);
			}
			datas.write('n');
			in = process.getInputStream();
			while ((data = in.read()) != -1) {
				datas.write(data);
			}
			byte[] resultByte = datas.toByteArray();
			// Bytes are decoded with the platform default charset.
			result = new String(resultByte);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to exec: " + Arrays.toString(cmd), e);
		} finally {
			if (errIn != null) {
				try {
					errIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The process is destroyed on every path, after both streams are closed.
			if (process != null) {
				process.destroy();
			}
		}
		Logger.d(TAG, "exec result: " + result);
		return result;
	}

	/**
	 * 获取单例模式实例
	 * 
	 * @param context
	 *            上下文
	 * @return 实例对象
	 */
	public static UpdateManager getInstance(Context context) {
		// Double-checked locking on the volatile field creates one instance; only the application
		// context is kept, so an Activity passed in is not retained.
		if (mInstance == null) {
			synchronized (UpdateManager.class) {
				if (mInstance == null) {
					mInstance = new UpdateManager(context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	/**
	 * 下载升级文件
	 * 
	 * @param filePath
	 *            下载的本地存储路径
	 * @param handler
	 *            消息结果处理器
	 * @return 0：下载操作成功返回0；非0：下载操作失败返回错误码
	 */
	public int download(String filePath, final Handler handler) {
		int result = UpdateRespondCode.SUCCESS;
		// Any thread but the main one throws IllegalThreadStateException; the anonymous Handler
		// below binds to the calling thread's Looper.
		if (Util.isUiThread()) {
			UpdateInfo updateInfo = mUpdateConfig.getUpdateInfo();
			// Versions are compared by case-insensitive equality, not order: local 1.2.0 against a
			// cached 1.1.0 still counts as an update, and a null latest version does too. With no
			// cached info the result is ERROR_NO_NEED_UPDATE.
			if (updateInfo != null
					&& !getLocalVersion().equalsIgnoreCase(updateInfo.getLatestVersion())) {
				String fileGuid = updateInfo.getFileGuid();

				// A download already in progress here, or a FileManager task already holding this
				// guid, returns ERROR_DUPLICATE without starting anything.
				if (!mDownloading && !mFileManager.containsTask(fileGuid)) {
					FileTransferItem transferItem = new FileTransferItem();
					transferItem.setGuid(fileGuid);
					transferItem.setDownload(true);
					transferItem.setFileSize(updateInfo.getFileSize());
					transferItem.setFilePath(filePath);
					transferItem.setSecurityLevel(FileSecurityLevel.Normal);

					// 将文件传输消息转换为升级消息
					Handler fileHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Progress messages carry the block's current and total size as arg1
							// and arg2; each of the three terminal codes clears mDownloading
							// before notifying, so download can start again. A null caller handler
							// only suppresses the notifications.
							switch (msg.what) {
							case 10100012:
								FileTransferItem fileTransferItem = (FileTransferItem) msg.obj;
								if (handler != null) {
									handler.obtainMessage(UpdateRespondCode.DOWNLOAD_UPDATE_PROGRESS,
											fileTransferItem.getBlockCurrentSize(),
											fileTransferItem.getBlockTotalSize()).sendToTarget();
								}
								break;
							case 10100013:
								mDownloading = false;
								if (handler != null) {
									handler.sendEmptyMessage(UpdateRespondCode.DOWNLOAD_FINISHED);
								}
								break;
							case 10100014:
								mDownloading = false;
								if (handler != null) {
									handler.sendEmptyMessage(UpdateRespondCode.ERROR_DOWNLOADING);
								}
								break;
							case 10100015:
								mDownloading = false;
								if (handler != null) {
									handler.sendEmptyMessage(UpdateRespondCode.ERROR_ACCESS_DENIED);
								}
								break;
							default:
								break;
							}
						}
					};
					// Only the started and queued outcomes set mDownloading, and they return
					// SUCCESS and WAITING; the three other known codes leave it false, and any
					// unlisted code throws IllegalStateException.
					switch (mFileManager.startTask(transferItem, fileHandler)) {
					case 0:
						//下载任务启动成功
						mDownloading = true;

						result = UpdateRespondCode.SUCCESS;
						break;
						//下载任务挂起队列成功
					case 10100006:
						mDownloading = true;
						result = UpdateRespondCode.WAITING;
						break;
					case 10100007:
						result = UpdateRespondCode.ERROR_DUPLICATE;
						break;
					case 10100016:
						result = UpdateRespondCode.ERROR_NOT_FOUND_EXTERNAL_STORAGE;
						break;
					case 10100008:
						result = UpdateRespondCode.ERROR_WAITING;
						break;
					default:
			            throw new IllegalStateException("Unknown error code");
					}
				} else {
					//有重复的任务下载
					result = UpdateRespondCode.ERROR_DUPLICATE;
				}
			} else {
				//不需要更新
				result = UpdateRespondCode.ERROR_NO_NEED_UPDATE;
			}
		} else {
			throw new IllegalThreadStateException("Only run on the main thread.");
		}
		return result;
	}

	/**
	 * 获取文件传输服务的下载和上传地址
	 * 
	 * @param ipaddr
	 *            服务IP
	 * @param port
	 *            服务端口号
	 * @return 获取结果， true：获取成功； false：获取失败
	 */
	public boolean getFileTransferServerUrl(String ipaddr, int port) {
		boolean result = false;
		try {
			// Plain HTTP URL built from host and port; the request is identified only by the
			// server and function codes set below.
			String url = "http://" + ipaddr + ":" + port
					+ "/LYAPPServer/WSDLServices";
			HttpClient client = new HttpClient(url);

			DataParam dataParam = new RouterDataParam();
			((RouterDataParam) dataParam)
					.setServerCode("1006");
			((RouterDataParam) dataParam)
					.setFounctionCode("10060003");
			dataParam.setDefault(true);
			DataResult dataResult = client.send(dataParam);
			// Both the transport error code and the business error code must be "0000"; if either
			// fails, the reply is logged and false is returned.
			if (!"0000".equalsIgnoreCase(dataResult
					.getErrorCode())) {
				Logger.e(TAG, "Failed to get url from file transfer server：" + dataResult.toString());
			} else if ("0000"
					.equalsIgnoreCase(dataResult.getBusinessErrorCode())) {
				//解析返回的结果
				String jsonResult = dataResult.getResult();
				// The result is parsed as a JSON object; a missing key passes null to FileManager,
				// and a non-string value makes the cast throw, which the catch below turns into
				// false.
				Map<String, Object> objMap = JsonUtil.getJsonObjectMapper()
						.readValue(jsonResult, Map.class);
				//设置下载链接
				FileManager.getInstance(mApp).setDownloadServiceUrl(
						(String) objMap.get("downloadfileservice"));
				//设置上传链接
				FileManager.getInstance(mApp).setUploadServiceUrl(
						(String) objMap.get("uploadfileservice"));
				result = true;
			} else {
				Logger.e(TAG, "Failed to get url from file transfer server：" + dataResult.toString());
			}
		} catch (Exception e) {
			Logger.e(TAG, "Failed to get url from file transfer server: ", e);
		}
		return result;
	}

	/**
	 * 获取本地保存的版本信息
	 * 
	 * @return 版本信息
	 */
	public UpdateInfo getLocalUpdateInfo() {
		return mUpdateConfig.getUpdateInfo();
	}

	/**
	 * 获取本地版本号
	 * 
	 * @return 返回本地版本号
	 */
	public String getLocalVersion() {
		// Falls back to an empty string if the package lookup fails.
		String version = "";
		try {
			PackageInfo info = mApp.getPackageManager().getPackageInfo(
					mApp.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "get versionName exception", e);
		}
		return version;
	}

	/**
	 * 从服务器获取最新版本信息
	 * 
	 * @param ipaddr
	 *            服务IP
	 * @param port
	 *            服务端口号
	 * @return 版本信息
	 */
	public UpdateInfo getServerUpdateInfo(String ipaddr, int port) {
		UpdateInfo result = null;
		try {
			String url = "http://" + ipaddr + ":" + port
					+ "/LYAPPServer/WSDLServices";
			HttpClient client = new HttpClient(url);

			DataParam dataParam = new RouterDataParam();
			((RouterDataParam) dataParam)
					.setServerCode("1005");
			((RouterDataParam) dataParam)
					.setFounctionCode("10050001");
			// The server receives the app name, the device type value, the device token and the
			// current local version.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("appname", mApp.getName());
			params.put("devicetype", String.valueOf(mApp
					.getDeviceType().value()));
			params.put("devicetoken", DataManager
					.getInstance().getDeviceToken());
			params.put("currentversion",
					getLocalVersion());
			dataParam.setParams(params);
			dataParam.setDefault(true);
			DataResult dataResult = client.send(dataParam);
			// Either code other than "0000" leaves the result null.
			if (!"0000"
					.equalsIgnoreCase(dataResult.getErrorCode())
					|| !"0000"
							.equalsIgnoreCase(dataResult
									.getBusinessErrorCode())) {
				Logger.w(TAG, "Failed to get version from server: " + dataResult.toString());
			} else {
				String jsonResult = dataResult.getResult();
				// The JSON is mapped into UpdateInfo through its annotated setters.
				result = JsonUtil.getJsonObjectMapper().readValue(jsonResult,
						UpdateInfo.class);
				Logger.d(TAG, "Latest version info: " + result.toString());
			}
		} catch (Exception e) {
			Logger.e(TAG, "Failed to get version from server: ", e);
		}
		// Only a successful reply replaces and persists the cached info; a failed query keeps
		// whatever was stored before.
		if (result != null) {
			mUpdateConfig.setUpdateInfo(result);
		}
		return result;
	}

	/**
	 * 安装最新的apk
	 * 
	 * @param apkFile
	 *            apk存放的文件绝对路径
	 */
	public boolean install(String apkFile) {
		boolean result = false;
		// Requires a non-empty path containing ".apk" anywhere in it; otherwise false is returned
		// and nothing is done.
		if (!Util.isNullOrEmpty(apkFile) && apkFile.lastIndexOf(".apk") != -1) {
			Intent intent = null;
			File file = new File(apkFile);
			if (file.isFile()) {
				// Files under the app's private data directory get directory mode 711 and file
				// mode 604, which lets other processes traverse the directory and read the
				// package.
				if (apkFile.startsWith(mApp.getApplicationInfo().dataDir)) {
					String parentPath = FileUtil.getParentPath(apkFile);
					exec(new String[] { "chmod", "711", parentPath });
					exec(new String[] { "chmod", "604", apkFile });
				}
				intent = new Intent(Intent.ACTION_VIEW);
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
				// application context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				mApp.startActivity(intent);
				// True only means the installer intent was sent, not that installation succeeded.
				result = true;
			}
		}
		return result;
	}

	/**
	 * 停止下载升级文件任务
	 */
	public void stop() {
		UpdateInfo updateInfo = mUpdateConfig.getUpdateInfo();
		if (updateInfo != null) {
			// Does nothing unless download started or queued a transfer; the flag is cleared right
			// after FileManager is asked to stop the task.
			if (mDownloading) {
				String fileGuid = updateInfo.getFileGuid();
				mFileManager.stopTask(fileGuid, true);
				mDownloading = false;
			}
		}
	}
}
