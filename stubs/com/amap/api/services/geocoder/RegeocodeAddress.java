// Stand-in for the AMap services SDK (stubs/): the address found by reverse geocoding.
package com.amap.api.services.geocoder;

/**
 * 逆地理编码得到的地址
 */
public final class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	/**
	 * 格式化地址（省市区及街道门牌），找不到时为null
	 */
	public String getFormatAddress() {
		return formatAddress;
	}
}
