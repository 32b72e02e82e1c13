// Stand-in for the AMap map SDK (stubs/): a marker or location icon, named by its drawable resource.
package com.amap.api.maps.model;

/**
 * 图标描述：图片资源ID
 */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * 图标的drawable资源ID
	 */
	public int getResourceId() {
		return resourceId;
	}
}
