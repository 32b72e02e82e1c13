/*
 * Bean for one add-on rental service. The nine-argument constructor sets every text field but
 * leaves count at 0. The empty constructor leaves all text fields null. count changes only through
 * setCount.
 */
package com.eltario.dfnapp.model;

import java.io.Serializable;

/**
 * 租车的附加服务项（精品服务、保险服务等），随预订信息在页面间传递
 */
public final class ServiceItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serviceType;  // 服务类型
	private String serviceNo;    // 服务项编号
	private String serviceName;  // 服务项名称
	private String serviceDesc;  // 服务项说明
	/**
	 * The price is kept as text; nothing here combines it with count.
	 */
	private String price;        // 价格
	/**
	 * coverage, remark, updateTime and unit are written only by the full constructor and have no
	 * getters here.
	 */
	private String coverage;     // 保障范围
	private String remark;       // 备注
	private String updateTime;   // 更新时间
	private String unit;         // 计价单位
	/**
	 * Number of copies; 0 until setCount is called.
	 */
	private int count;           // 份数

	public ServiceItem() {
	}

	public ServiceItem(String serviceType, String serviceNo, String serviceName, String serviceDesc,
			String price, String coverage, String remark, String updateTime, String unit) {
		this.serviceType = serviceType;
		this.serviceNo = serviceNo;
		this.serviceName = serviceName;
		this.serviceDesc = serviceDesc;
		this.price = price;
		this.coverage = coverage;
		this.remark = remark;
		this.updateTime = updateTime;
		this.unit = unit;
	}

	public final String getServiceType() {
		return serviceType;
	}

	public final void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public final String getServiceNo() {
		return serviceNo;
	}

	public final void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public final String getServiceName() {
		return serviceName;
	}

	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public final String getServiceDesc() {
		return serviceDesc;
	}

	public final String getPrice() {
		return price;
	}

	public final void setPrice(String price) {
		this.price = price;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}
}
