/*
 * Holds a coded, titled entry with coordinates, a count, a category, a rank and a level, and sorts
 * by rank.
 */
package com.eltario.dfnapp.model;

/**
 * 按排名排序的数据实体
 *
 */
public final class RankedInfo implements Comparable {
	private String code;
	/**
	 * latitude and longitude are plain doubles, with no range checks in this class.
	 */
	private double latitude;
	private double longitude;
	private int count;
	private String category;
	private int rank;
	private String title;
	private int level;

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}
	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	public final String getCategory() {
		return category;
	}
	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public final void setRank(int rank) {
		this.rank = rank;
	}
	public final String getTitle() {
		return title;
	}
	public final void setCategory(String category) {
		this.category = category;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final void setLevel(int level) {
		this.level = level;
	}

	@Override
	public final int compareTo(Object another) {
		RankedInfo obj = (RankedInfo) another;
		// Returns this rank minus the other's, so a sort puts lower ranks first; for ranks 3 and 5
		// the result is -2 and rank 3 comes first.
		return this.rank - obj.rank;
	}
	
	public final int getCount(){
		return this.count;
	}

	public final double getLatitude(){
		return this.latitude;
	}
	
	public final double getLongitude(){
		return this.longitude;
	}

	public final int getRank(){
		return this.rank;
	}

	public final int getLevel(){
		return this.level;
	}
}
