package com.eltario.router;

import com.eltario.router.RouterStandIn.Service;

import java.util.Map;

/**
 * 路由服务器替身的服务：充电桩、车险（N延保）、商务中心
 */
final class PileInsureServices {

	private final RouterRecords records;
	private final RouterSessions sessions;

	PileInsureServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
	}
}
