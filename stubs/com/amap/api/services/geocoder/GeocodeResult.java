// Stand-in for the AMap services SDK (stubs/): the answer to a forward geocoding query, the type of
// OnGeocodeSearchListener's geocode callback; the app asks for no forward geocoding, so the stand-in never makes one.
package com.amap.api.services.geocoder;

/**
 * 地理编码结果
 */
public final class GeocodeResult {

	private GeocodeResult() {
	}
}
