// Stand-in for the AMap services SDK (stubs/): one point of interest found by a search: name, address, phone, position.
package com.amap.api.services.core;

import java.io.Serializable;

/**
 * 兴趣点
 */
public class PoiItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final LatLonPoint latLonPoint;
	private final String title;// 名称
	private final String snippet;// 地址
	private final String tel;// 电话，多个以;分隔

	PoiItem(LatLonPoint latLonPoint, String title, String snippet, String tel) {
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
		this.tel = tel;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return tel;
	}
}
