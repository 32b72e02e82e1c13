/*
 * Immutable entry for the agency-service type list, holding the code, the name and both fees as
 * strings; index is stored but never read here.
 */
package com.eltario.dfnapp.model;

/**
 * 代办服务项目（代办预约的服务类型下拉项）
 */
public final class ServiceTypeItem {
	private Integer index;
	private String typeCode;         // 代办项目编码
	private String typeName;         // 代办项目名称
	private String commissionCharge; // 代办费
	private String businessFee;      // 业务费

	public ServiceTypeItem(Integer index, String typeCode, String typeName, String commissionCharge,
			String businessFee) {
		this.index = index;
		this.typeCode = typeCode;
		this.typeName = typeName;
		this.commissionCharge = commissionCharge;
		this.businessFee = businessFee;
	}

	public final String getTypeCode() {
		return typeCode;
	}

	public final String getTypeName() {
		return typeName;
	}

	public final String getCommissionCharge() {
		return commissionCharge;
	}

	public final String getBusinessFee() {
		return businessFee;
	}

	@Override
	public final String toString() {
		return typeName;
	}
}
