// Stand-in for the AMap services SDK (stubs/): the detail of one POI, the type of OnPoiSearchListener's detail
// callback; the app asks for no details, so the stand-in never makes one.
package com.amap.api.services.poisearch;

/**
 * 兴趣点详情
 */
public final class PoiItemDetail {

	private PoiItemDetail() {
	}
}
