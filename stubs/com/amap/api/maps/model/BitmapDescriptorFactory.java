// Stand-in for the AMap map SDK (stubs/): makes icons from drawable resources.
package com.amap.api.maps.model;

/**
 * 图标工厂
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
