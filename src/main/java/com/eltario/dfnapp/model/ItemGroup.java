/*
 * Groups a titled, coded list of DetailInfo records and derives the list of their plate numbers.
 */
package com.eltario.dfnapp.model;

import java.util.ArrayList;

public final class ItemGroup {
	private String title;
	private ArrayList items = new ArrayList();
	private String code;
	private ArrayList itemNames = new ArrayList();

	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final void setItems(ArrayList items) {
		this.items = items;
	}
	public final String getCode() {
		return code;
	}
	public final void setCode(String code) {
		this.code = code;
	}
	public final ArrayList getItems() {
		return items;
	}
	/**
	 * Walks items, casting each one to DetailInfo, and appends its plate number to the itemNames
	 * field, then returns that same list; if items is null, the list comes back unchanged.
	 */
	public final ArrayList getItemNames() {
		if (items != null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				DetailInfo info = (DetailInfo) items.get(i);
				itemNames.add(info.getPlateNo());
			}
		}
		return itemNames;
	}

}
