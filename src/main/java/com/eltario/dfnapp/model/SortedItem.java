/*
 * Pairs a name with a data map and sorts entries by name.
 */
package com.eltario.dfnapp.model;

import java.util.HashMap;

/**
 * 带排序功能的实体
 *
 */
public final class SortedItem implements Comparable {
	private String name;
	private HashMap data;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setData(HashMap data) {
		this.data = data;
	}

	public final HashMap getData() {
		return data;
	}

	@Override
	public final int compareTo(Object another) {
		// String.compareTo on the names gives ascending lexicographic order; both names must be
		// non-null.
		SortedItem obj = (SortedItem) another;
		return this.name.compareTo(obj.name);
	}
}
