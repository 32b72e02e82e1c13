/*
 * 路由服务器替身（stubs/）中充电桩和车险（N延保、商业险续保）的服务。
 * 请求字段和应答字段取自各调用者（ChargePilesTask、GetInsureExtendTask、InsureExtendSubmitTask、
 * GetInsureContinueTask、InsureEnquiryTask）及其列表适配器（ChargePileAdapter、InsureExtendAdapter、InsureContinueAdapter）。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.eltario.router.RouterStandIn.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由服务器替身的服务：充电桩、车险（N延保、商业险续保）
 */
final class PileInsureServices {

	/** 询价状态：待报价 */
	private static final String STATUS_WAITING = "0";

	private final RouterRecords records;
	private final RouterSessions sessions;

	PileInsureServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
		services.put("2001/20010024", this::chargePiles);
		services.put("2001/20010080", request -> enquiries(request, "insureExtends", "EXTEND_REPAIR_ID"));
		services.put("2001/20010081", this::extendEnquiry);
		services.put("2001/20010082", request -> enquiries(request, "insureRenewals", "INSURE_RENEWAL_ID"));
		services.put("2001/20010083", this::renewalEnquiry);
	}

	/**
	 * 2001/20010024 充电站：城市（城市名的前两个字，空为全国）、站名中的字，按编号排序分页；
	 * 给出 LAST_ID 时从该编号之后取。没有时结果为空字符串
	 */
	Answer chargePiles(Request request) {
		String city = request.param("CITY") == null ? "" : request.param("CITY");
		String name = request.param("CHARGE_STATION_NAME") == null ? "" : request.param("CHARGE_STATION_NAME");
		int lastId = request.param("LAST_ID") == null ? 0 : Integer.parseInt(request.param("LAST_ID"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.table("chargePiles")) {
			if (text(row, "CITY").startsWith(city) && text(row, "CHARGE_STATION_NAME").contains(name)
					&& Integer.parseInt(text(row, "CHARGE_STATION_ID")) > lastId) {
				Map<String, Object> pile = new LinkedHashMap<String, Object>(row);
				pile.remove("CITY");
				found.add(pile);
			}
		}
		Collections.sort(found, (a, b) -> Integer.compare(Integer.parseInt(text(a, "CHARGE_STATION_ID")),
				Integer.parseInt(text(b, "CHARGE_STATION_ID"))));
		List<Map<String, Object>> page = page(found, request);
		return Answer.of(StartServices.OK_2001, "", page.isEmpty() ? "" : page);
	}

	/**
	 * 2001/20010080 延保询价记录、2001/20010082 续保询价记录：该 VIN 的询价，新的在前，分页；
	 * 给出 LAST_ID 时取比它早的。没有时结果为空字符串
	 */
	Answer enquiries(Request request, String table, final String idField) {
		if (!sessions.touch(request.user)) {
			return Answer.of(StartServices.SESSION_EXPIRED_2001, "用户缓存已过期", "");
		}
		int lastId = request.param("LAST_ID") == null ? Integer.MAX_VALUE : Integer.parseInt(request.param("LAST_ID"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select(table, fieldIs("VIN", request.param("VIN")))) {
			if (Integer.parseInt(text(row, idField)) < lastId) {
				found.add(row);
			}
		}
		Collections.sort(found, (a, b) -> Integer.compare(Integer.parseInt(text(b, idField)),
				Integer.parseInt(text(a, idField))));
		List<Map<String, Object>> page = page(found, request);
		return Answer.of(StartServices.OK_2001, "", page.isEmpty() ? "" : page);
	}

	/**
	 * 2001/20010081 提交延保询价：保修类型、保修期限、备注，待经销商报价
	 */
	Answer extendEnquiry(Request request) {
		Answer refused = refusal(request);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> enquiry = enquiry(request, "insureExtends", "EXTEND_REPAIR_ID");
		enquiry.put("EXTEND_TYPE_NAME", request.param("EXTEND_TYPE_NAME"));
		enquiry.put("EXTEND_TIME_NAME", request.param("EXTEND_TIME_NAME"));
		enquiry.put("REMARK", request.param("REMARK"));
		enquiry.put("EXTEND_FEE", "");
		records.table("insureExtends").add(enquiry);
		return Answer.of(StartServices.OK_2001, "延保询价已提交", "");
	}

	/**
	 * 2001/20010083 提交商业险续保询价：所选险种（逗号分隔），待经销商报价
	 */
	Answer renewalEnquiry(Request request) {
		Answer refused = refusal(request);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> enquiry = enquiry(request, "insureRenewals", "INSURE_RENEWAL_ID");
		enquiry.put("INSURE_TYPE", request.param("INSURE_TYPE"));
		enquiry.put("RENEWAL_FEE", "");
		records.table("insureRenewals").add(enquiry);
		return Answer.of(StartServices.OK_2001, "续保询价已提交", "");
	}

	/**
	 * 询价不能登记的原因：会话已过期、VIN 不是登录用户的车、经销商不存在；可以登记时为 null
	 */
	private Answer refusal(Request request) {
		if (!sessions.touch(request.user)) {
			return Answer.of(StartServices.SESSION_EXPIRED_2001, "用户缓存已过期", "");
		}
		if (records.first("customers", fieldIs("USER_ID", request.user).and(fieldIs("VIN", request.param("VIN")))) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该车辆的信息: " + request.param("VIN"), "");
		}
		if (records.first("dealers", fieldIs("DLR_CODE", request.param("DLR_CODE"))) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该经销商: " + request.param("DLR_CODE"), "");
		}
		return null;
	}

	/**
	 * 一条新询价（待报价）的共同字段
	 */
	private Map<String, Object> enquiry(Request request, String table, String idField) {
		int id = 0;
		for (Map<String, Object> row : records.table(table)) {
			id = Math.max(id, Integer.parseInt(text(row, idField)));
		}
		Map<String, Object> enquiry = new LinkedHashMap<String, Object>();
		enquiry.put(idField, String.valueOf(id + 1));
		enquiry.put("VIN", request.param("VIN"));
		enquiry.put("CUST_NAME", request.param("CUST_NAME"));
		enquiry.put("CAR_NO", request.param("CAR_NO"));
		enquiry.put("CUST_TEL", request.param("CUST_TEL"));
		enquiry.put("DLR_CODE", request.param("DLR_CODE"));
		enquiry.put("DLR_NAME", text(records.first("dealers", fieldIs("DLR_CODE", request.param("DLR_CODE"))), "DLR_FULL_NAME"));
		enquiry.put("STATUS", STATUS_WAITING);
		return enquiry;
	}

	/** 第 CURRENT_PAGE 页（从1开始），每页 PAGE_SIZE 条 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request request) {
		int size = Integer.parseInt(request.param("PAGE_SIZE"));
		int from = Math.min((Integer.parseInt(request.param("CURRENT_PAGE")) - 1) * size, rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}
}
