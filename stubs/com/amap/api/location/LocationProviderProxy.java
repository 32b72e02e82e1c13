// Stand-in for the AMap location SDK (stubs/): provider names.
package com.amap.api.location;

/**
 * 定位方式
 */
public final class LocationProviderProxy {

	/**
	 * 网络（基站、WiFi）定位
	 */
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
