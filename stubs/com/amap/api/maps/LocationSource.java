// Stand-in for the AMap map SDK (stubs/): the source of the own position that the map asks for when
// "my location" is enabled.
package com.amap.api.maps;

import android.location.Location;

/**
 * 定位数据源：地图开启定位图层时激活，关闭时停用
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/**
	 * 数据源把新位置交给地图
	 */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
