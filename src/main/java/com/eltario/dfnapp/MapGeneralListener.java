/*
 * Baidu map listener that turns error codes into toasts through the application singleton. Network
 * state 2 shows a network error, 3 shows a search condition error, and any other network value is
 * ignored. Any nonzero permission state shows an authorization error. It needs
 * DfnApplication.getApp to be set, which happens in onCreate.
 */
package com.eltario.dfnapp;

import com.baidu.mapapi.MKGeneralListener;
import com.eltario.dfnapp.util.Navigator;

/**
 * 该类继承MKGeneralListener，用于处理地图API返回的错误信息 
 *
 */
public final class MapGeneralListener implements MKGeneralListener {
	
	/**
	 * <p>Title: onGetNetworkState</p>  
	 * <p>Description: 网络出错时弹出Toast提示 </p>  
	 * @param iError 网络状态消息
	 */
	@Override
	public final void onGetNetworkState(int iError) {
		if (iError == 2) {
			
			Navigator.showToastResource(DfnApplication.getApp().getApplicationContext(), R.string.network_error);
		}
		else if (iError == 3) {
			Navigator.showToastResource(DfnApplication.getApp().getApplicationContext(), R.string.baidumap_search_condition_error);
		}
	}

	/**
	 * <p>Title: onGetPermissionState</p>  
	 * <p>Description:授权失败时弹出Toast提示　</p>  
	 * @param iError 用户百度地图授权信息
	 */
	@Override
	public final void onGetPermissionState(int iError) {
		if(iError != 0){
			Navigator.showToastResource(DfnApplication.getApp().getApplicationContext(), R.string.baidumap_authorize_error);
		}
	}
}
