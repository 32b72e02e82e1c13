// Stand-in for the AMap services SDK (stubs/): the answer to a reverse geocoding query.
package com.amap.api.services.geocoder;

/**
 * 逆地理编码结果
 */
public final class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
