// Stand-in for the AMap location SDK (stubs/): a position fix with the province, city and city code around it.
package com.amap.api.location;

import android.location.Location;

/**
 * 定位结果：位置及所在省、市、城市编码
 */
public class AMapLocation extends Location {

	private final String province;
	private final String city;
	private final String cityCode;

	AMapLocation(String provider, String province, String city, String cityCode) {
		super(provider);
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
