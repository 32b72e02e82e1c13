package com.eltario.router;

import com.eltario.router.RouterStandIn.Service;

import java.util.Map;

/**
 * 路由服务器替身的服务：CarWings：车辆位置、安防、行程助手、绿色驾驶
 */
final class CarwingsServices {

	private final RouterRecords records;
	private final RouterSessions sessions;

	CarwingsServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
	}
}
