// Stand-in for the Baidu map SDK (stubs/): the listener of the map manager's network and key permission states.
package com.baidu.mapapi;

/**
 * 地图引擎的网络状态和授权结果监听
 */
public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	/**
	 * iError为0表示授权成功
	 */
	void onGetPermissionState(int iError);
}
