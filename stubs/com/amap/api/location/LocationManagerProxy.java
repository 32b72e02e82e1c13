// Stand-in for the AMap location SDK (stubs/): delivers the current fix to the listeners that ask for updates.
// There is no GPS device: the fix is the one that a test or the start sets with setFix (the device's part),
// delivered as a device does: the first fix one second after the request, later fixes as they come;
// province, city and city code come from the nearest place in the stand-in's POI data, as the network
// location service would give them. Without a fix nothing is delivered, as when the device finds no position.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

import java.util.ArrayList;

/**
 * 定位管理
 */
public final class LocationManagerProxy {

	private static LocationManagerProxy instance;
	private static double[] fix;// 设备当前位置：纬度、经度，未定位时为null
	private static final long FIRST_FIX_MILLIS = 1000;// 请求后第一次定位所需的时间

	private final ArrayList<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * 设备定位到(latitude, longitude)：交给正在请求定位的监听
	 */
	public static synchronized void setFix(double latitude, double longitude) {
		fix = new double[] { latitude, longitude };
		if (instance != null) {
			for (AMapLocationListener listener : instance.listeners) {
				instance.deliver(listener, 0);
			}
		}
	}

	/**
	 * 设备失去定位
	 */
	public static synchronized void clearFix() {
		fix = null;
	}

	/**
	 * 请求定位：已有位置时过一会儿（在主线程）回调一次，之后每有新位置再回调
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			if (fix != null) {
				deliver(listener, FIRST_FIX_MILLIS);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			listeners.remove(listener);
		}
	}

	/**
	 * 销毁：停止全部定位
	 */
	public void destory() {
		synchronized (LocationManagerProxy.class) {
			listeners.clear();
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void deliver(final AMapLocationListener listener, long delayMillis) {
		final AMapLocation location = makeLocation(fix[0], fix[1]);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean listening;
				synchronized (LocationManagerProxy.class) {
					listening = listeners.contains(listener);
				}
				if (listening) {
					listener.onLocationChanged(location);
				}
			}
		}, delayMillis);
	}

	private static AMapLocation makeLocation(double latitude, double longitude) {
		PoiData.Place place = PoiData.nearest(latitude, longitude, PoiData.CITY_RANGE);
		AMapLocation location = place == null ? new AMapLocation(LocationProviderProxy.AMapNetwork, null, null, null)
				: new AMapLocation(LocationProviderProxy.AMapNetwork, place.province, place.city, place.cityCode);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(30f);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		if (place != null) {
			extras.putString("citycode", place.cityCode);
			extras.putString("desc", (place.province.equals(place.city) ? place.city : place.province + place.city)
					+ place.district);
		}
		location.setExtras(extras);
		return location;
	}
}
