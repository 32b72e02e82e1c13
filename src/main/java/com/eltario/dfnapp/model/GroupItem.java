/*
 * One route record. vin, pathName and type are fixed after construction; only the list of items
 * can be replaced.
 */
package com.eltario.dfnapp.model;

import java.util.ArrayList;

/**
 * 行程助手的路线：所属车辆、路线名称、类型及途经点和目的地（RankedInfo）列表
 */
public final class GroupItem {
	private String vin;
	private String pathName;
	private int type;            // 1:收藏的路线，2:发送到车的路线
	/**
	 * Raw-typed and empty with the three-argument constructor; the four-argument constructor and
	 * setItems store the caller's list itself, so changes to it are shared.
	 */
	private ArrayList items = new ArrayList();

	public GroupItem(String vin, String pathName, int type) {
		this.vin = vin;
		this.pathName = pathName;
		this.type = type;
	}

	public GroupItem(String vin, String pathName, int type, ArrayList items) {
		this(vin, pathName, type);
		this.items = items;
	}

	public final String getVin() {
		return vin;
	}

	public final String getPathName() {
		return pathName;
	}

	public final int getType() {
		return type;
	}

	public final ArrayList getItems() {
		return items;
	}

	public final void setItems(ArrayList items) {
		this.items = items;
	}
}
