// Stand-in for the AMap location SDK (stubs/): the listener that receives AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 定位监听
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
