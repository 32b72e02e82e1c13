/*
 * Serializable item made of six strings set by the constructor or by setters; only id can be read
 * back directly, and toString gives the name.
 */
package com.eltario.dfnapp.model;

import java.io.Serializable;

public final class ItemInfo implements Serializable {
	private String id;
	private String name;
	private String type;
	private String code;
	private String remark;
	private String status;

	public ItemInfo() {
	}

	public ItemInfo(String id, String name, String type, String code, String remark, String status) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.code = code;
		this.remark = remark;
		this.status = status;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns name, so widgets that show an object through its toString display the item's name; a
	 * null name comes back as null.
	 */
	@Override
	public final String toString() {
		return name;
	}
}
