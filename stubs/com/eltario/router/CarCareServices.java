package com.eltario.router;

import com.eltario.router.RouterStandIn.Service;

import java.util.Map;

/**
 * 路由服务器替身的服务：违章、二手车评估、保养价格、维修进度、救援、推荐车型、最新活动
 */
final class CarCareServices {

	private final RouterRecords records;
	private final RouterSessions sessions;

	CarCareServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
	}
}
