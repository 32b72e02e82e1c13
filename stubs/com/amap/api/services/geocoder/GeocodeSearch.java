// Stand-in for the AMap services SDK (stubs/): reverse geocoding. It answers a RegeocodeQuery from the stand-in's
// POI data: the address of the nearest place within the query's radius, else the province, city and district of
// the nearest place in the same city, else no address; on the main thread, with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiData;

/**
 * 地理编码检索
 */
public final class GeocodeSearch {

	/**
	 * 高德坐标系
	 */
	public static final String AMAP = "autonavi";

	private OnGeocodeSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * 逆地理编码：由坐标得到地址，结果在主线程回调
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		double latitude = query.point.getLatitude();
		double longitude = query.point.getLongitude();
		String address = null;
		PoiData.Place near = PoiData.nearest(latitude, longitude, query.radius);
		if (near != null) {
			address = region(near) + near.district + near.address;
		} else {
			PoiData.Place sameCity = PoiData.nearest(latitude, longitude, PoiData.CITY_RANGE);
			if (sameCity != null) {
				address = region(sameCity) + sameCity.district;
			}
		}
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
		final OnGeocodeSearchListener target = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	// 省市，直辖市只写一次
	private static String region(PoiData.Place place) {
		return place.province.equals(place.city) ? place.city : place.province + place.city;
	}

	/**
	 * 地理编码、逆地理编码结果回调，rCode为0表示成功
	 */
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
