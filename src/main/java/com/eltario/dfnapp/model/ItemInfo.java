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

	public ItemInfo(String i, String n, String t, String c, String r, String s) {
		this.id = i;
		this.name = n;
		this.type = t;
		this.code = c;
		this.remark = r;
		this.status = s;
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

	@Override
	public final String toString() {
		return name;
	}
}
