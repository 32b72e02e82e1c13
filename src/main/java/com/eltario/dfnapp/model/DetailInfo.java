/*
 * Serializable holder of one vehicle's details, all kept as strings and filled through setters;
 * ItemGroup reads the plate number from it to build its list of names.
 */
package com.eltario.dfnapp.model;

import java.io.Serializable;

public final class DetailInfo implements Serializable {
	private String plateNo;
	private String brand;
	private String model;
	private String color;
	private String engineNo;
	private String frameNo;
	private String mileage;
	private String insureDate;
	private String expireDate;

	/**
	 * The plate number is the value ItemGroup.getItemNames collects for each record.
	 */
	public final String getPlateNo() {
		return plateNo;
	}

	public final void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public final String getBrand() {
		return brand;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getColor() {
		return color;
	}

	/**
	 * model, insureDate and expireDate have setters here but no getters, so this class offers no
	 * way to read them back.
	 */
	public final void setModel(String model) {
		this.model = model;
	}

	public final String getEngineNo() {
		return engineNo;
	}

	public final void setColor(String color) {
		this.color = color;
	}

	public final String getFrameNo() {
		return frameNo;
	}

	public final void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public final String getMileage() {
		return mileage;
	}

	public final void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public final void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public final void setInsureDate(String insureDate) {
		this.insureDate = insureDate;
	}

	public final void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
}
