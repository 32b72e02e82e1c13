/*
 * 路由服务器替身（stubs/）中专营店预约用到的服务：代办项目、代办预约与其记录、
 * 专营店的预约时段、保养维修预约与其记录、取消保养维修预约。
 * 请求字段和应答字段取自各调用者（LoadCommissionTask、activity.SubmitBookingTask、AgencyBookingInfoTask、
 * DlrBookingTimeTask、fragment.BookingSubmitTask、fragment.SubmitBookingTask、CareFixBookingInfoTask、
 * CancelBookingTask）及其页面。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.newestFirst;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.eltario.router.RouterStandIn.Service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由服务器替身的服务：专营店、代办预约、保养维修预约
 */
final class DealerBookingServices {

	/** 2001 的业务码：请求被拒绝（非会员、日期或时段不可预约、状态不允许） */
	static final String REFUSED_2001 = "20019002";

	/** 客户端的日期、预约时间格式（StringUtils.formatDateParts 加上时段的开始时间） */
	private static final DateTimeFormatter CLIENT_DATE = DateTimeFormatter.ofPattern("yyyy/M/d");
	private static final DateTimeFormatter CLIENT_DATE_TIME = DateTimeFormatter.ofPattern("yyyy/M/d HH:mm:ss");
	private static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("HH:mm");

	private final RouterRecords records;
	private final RouterSessions sessions;

	DealerBookingServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
		services.put("2001/20010041", this::commissions);
		services.put("2001/20010003", this::bookAgency);
		services.put("2001/20010023", this::agencyBookings);
		services.put("2001/20010005", this::bookingTimes);
		services.put("2001/20010027", this::bookCareFix);
		services.put("2001/20010002", this::careFixBookings);
		services.put("2001/20010028", this::cancelCareFix);
	}

	private static Answer expired() {
		return Answer.of(StartServices.SESSION_EXPIRED_2001, "用户缓存已过期", "");
	}

	private static Answer list(List<Map<String, Object>> rows) {
		return Answer.of(StartServices.OK_2001, "", rows.isEmpty() ? "" : rows);
	}

	/**
	 * 登录用户中会员卡号为 icCardNo 的会员；不是时为 null
	 */
	private Map<String, Object> member(Request request, String icCardNo) {
		return records.first("customers", fieldIs("USER_ID", request.user).and(fieldIs("IC_CARD_NO", icCardNo))
				.and(fieldIs("ISMEMBER", "1")));
	}

	private Map<String, Object> dealer(String dealerCode) {
		return records.first("dealers", fieldIs("DLR_CODE", dealerCode));
	}

	/**
	 * 2001/20010041 会员 IC_CARD_NO 在专营店 DLR_CODE 可办理的代办项目（代办费、业务费及专营店名称）
	 */
	Answer commissions(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		if (member(request, request.param("IC_CARD_NO")) == null) {
			return Answer.of(REFUSED_2001, "代办业务只对会员开放", "");
		}
		Map<String, Object> dealer = dealer(request.param("DLR_CODE"));
		if (dealer == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该专营店: " + request.param("DLR_CODE"), "");
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("agencyCommissions", fieldIs("DLR_CODE", request.param("DLR_CODE")))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.put("DLR_NAME", text(dealer, "DLR_FULL_NAME"));
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 2001/20010003 会员申请代办：专营店 AGENT_DLR_CODE 的代办项目 AGENT_TYPE_CODE，预计完成日期须在今天以后
	 */
	Answer bookAgency(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> member = member(request, request.param("IC_CARD_NO"));
		if (member == null || !text(member, "MEMBER_CODE").equals(request.param("MEMBER_NO"))) {
			return Answer.of(REFUSED_2001, "代办业务只对会员开放", "");
		}
		Map<String, Object> commission = records.first("agencyCommissions", fieldIs("DLR_CODE", request.param("AGENT_DLR_CODE"))
				.and(fieldIs("COMMISSION_CODE", request.param("AGENT_TYPE_CODE"))));
		if (commission == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "该专营店没有此代办项目", "");
		}
		LocalDate finish;
		try {
			finish = LocalDate.parse(request.param("EXPECT_FINISH_DATE"), CLIENT_DATE);
		} catch (DateTimeParseException | NullPointerException e) {
			return Answer.of(REFUSED_2001, "预计完成时间无法识别: " + request.param("EXPECT_FINISH_DATE"), "");
		}
		if (!finish.isAfter(LocalDate.now())) {
			return Answer.of(REFUSED_2001, "预计完成时间须在今天以后", "");
		}
		int id = records.nextId("agencyBookings", "AGENT_SE_ID");
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("AGENT_SE_ID", String.valueOf(id));
		row.put("IC_CARD_NO", text(member, "IC_CARD_NO"));
		row.put("MEMBER_NO", text(member, "MEMBER_CODE"));
		row.put("DLR_CODE", text(commission, "DLR_CODE"));
		row.put("AGENT_TYPE_CODE", text(commission, "COMMISSION_CODE"));
		row.put("AGENT_NAME", text(commission, "COMMISSION_NAME"));
		row.put("AGENT_BU_FEE", text(commission, "COMMISSION_BUSINESS_FEE"));
		row.put("AGENT_FORMALITE_FEE", text(commission, "COMMISSION_CHARGE"));
		row.put("EXPECT_FINISH_DATE", finish.toString());
		row.put("LINK_MAN", trimmed(request, "LINK_MAN"));
		row.put("LINK_TEL", trimmed(request, "LINK_TEL"));
		row.put("REMARK", trimmed(request, "REMARK"));
		row.put("STATUS", "0");
		row.put("STATUS_NAME", "待受理");
		records.table("agencyBookings").add(row);
		return Answer.of(StartServices.OK_2001, "预约成功", row.get("AGENT_SE_ID"));
	}

	/**
	 * 2001/20010023 会员 IC_CARD_NO 的代办预约，新的在前，每页 PAGE_SIZE 条；加载更多时为 AGENT_SE_ID 小于 LAST_ID 的
	 */
	Answer agencyBookings(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		if (member(request, request.param("IC_CARD_NO")) == null) {
			return list(new ArrayList<Map<String, Object>>());
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : newestFirst(records.select("agencyBookings", fieldIs("IC_CARD_NO", request.param("IC_CARD_NO"))),
				"AGENT_SE_ID", request.param("LAST_ID"), Integer.parseInt(request.param("PAGE_SIZE")))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.put("DLR_NAME", records.dealerName(text(row, "DLR_CODE")));
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 2001/20010005 专营店 DLR_CODE 在 PRE_COME_DATE 这天的各预约时段；已约满（未取消的预约达到容量）的 PREFLAG 为 0。
	 * 不可预约时结果为空字符串，原因在业务信息中（DlrBookingTimeTask 显示它）
	 */
	Answer bookingTimes(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		if (dealer(request.param("DLR_CODE")) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "请先选择专营店", "");
		}
		LocalDate date;
		try {
			date = LocalDate.parse(request.param("PRE_COME_DATE"), CLIENT_DATE);
		} catch (DateTimeParseException | NullPointerException e) {
			return Answer.of(REFUSED_2001, "预约日期无法识别: " + request.param("PRE_COME_DATE"), "");
		}
		if (!date.isAfter(LocalDate.now())) {
			return Answer.of(REFUSED_2001, "只能预约明天及以后的时段", "");
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> slot : records.table("bookingSlots")) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("BEGINTIME", text(slot, "BEGINTIME"));
			item.put("ENDTIME", text(slot, "ENDTIME"));
			item.put("PREFLAG", isFull(request.param("DLR_CODE"), date.atTime(LocalTime.parse(text(slot, "BEGINTIME"), SLOT_TIME)), slot) ? "0" : "1");
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 该时段在该专营店未取消的预约是否已达到容量
	 */
	private boolean isFull(String dealerCode, LocalDateTime time, Map<String, Object> slot) {
		int booked = 0;
		for (Map<String, Object> row : records.select("careFixBookings", fieldIs("DLR_CODE", dealerCode))) {
			if (!"2".equals(text(row, "CONFIRM_STATUE")) && time.equals(LocalDateTime.parse(text(row, "PRE_COME_DATE"), CLIENT_DATE_TIME))) {
				booked++;
			}
		}
		return booked >= Integer.parseInt(text(slot, "CAPACITY"));
	}

	/**
	 * 2001/20010027 保养（BOOKING_TYPE 1）或维修（2）预约：登录用户的车辆 VIN 在专营店 DLR_CODE 的时段 PRE_COME_DATE，
	 * 该时段须未约满
	 */
	Answer bookCareFix(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		if (records.customerCar(request.user, vin) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该车辆的信息: " + vin, "");
		}
		String dealerCode = request.param("DLR_CODE");
		if (dealer(dealerCode) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该专营店: " + dealerCode, "");
		}
		LocalDateTime time;
		try {
			time = LocalDateTime.parse(request.param("PRE_COME_DATE"), CLIENT_DATE_TIME);
		} catch (DateTimeParseException | NullPointerException e) {
			return Answer.of(REFUSED_2001, "预约时间无法识别: " + request.param("PRE_COME_DATE"), "");
		}
		if (!time.toLocalDate().isAfter(LocalDate.now())) {
			return Answer.of(REFUSED_2001, "只能预约明天及以后的时段", "");
		}
		Map<String, Object> slot = records.first("bookingSlots", row -> time.toLocalTime().equals(LocalTime.parse(text(row, "BEGINTIME"), SLOT_TIME)));
		if (slot == null) {
			return Answer.of(REFUSED_2001, "专营店没有该预约时段", "");
		}
		if (isFull(dealerCode, time, slot)) {
			return Answer.of(REFUSED_2001, "该时段已约满，请选择其他时段", "");
		}
		int id = records.nextId("careFixBookings", "REPAIR_BOOKING_ID");
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("REPAIR_BOOKING_ID", String.valueOf(id));
		row.put("RESERVE_ORDER_CODE", String.format("BK%08d", id));
		row.put("VIN", vin);
		row.put("BOOKING_TYPE", request.param("BOOKING_TYPE"));
		row.put("DLR_CODE", dealerCode);
		row.put("CAR_NO", trimmed(request, "CAR_NO"));
		row.put("RESERVE_MAN", trimmed(request, "RESERVE_MAN"));
		row.put("RESERVE_TEL", trimmed(request, "RESERVE_TEL"));
		row.put("FAULT_DESC", trimmed(request, "FAULT_DESC"));
		row.put("PRE_COME_DATE", time.format(CLIENT_DATE_TIME));
		row.put("CONFIRM_STATUE", "0");
		records.table("careFixBookings").add(row);
		return Answer.of(StartServices.OK_2001, "预约成功", row.get("RESERVE_ORDER_CODE"));
	}

	/**
	 * 2001/20010002 车辆 VIN 的保养（BOOKING_TYPE 1）或维修（2）预约，新的在前，每页 PAGE_SIZE 条；
	 * 加载更多时为 REPAIR_BOOKING_ID 小于 LAST_ID 的。带专营店名称和售后电话
	 */
	Answer careFixBookings(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		if (records.customerCar(request.user, vin) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该车辆的信息: " + vin, "");
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : newestFirst(records.select("careFixBookings", fieldIs("VIN", vin)
				.and(fieldIs("BOOKING_TYPE", request.param("BOOKING_TYPE")))),
				"REPAIR_BOOKING_ID", request.param("LAST_ID"), Integer.parseInt(request.param("PAGE_SIZE")))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			Map<String, Object> dealer = dealer(text(row, "DLR_CODE"));
			item.put("DLR_NAME", dealer == null ? "" : text(dealer, "DLR_FULL_NAME"));
			item.put("SE_HOT_LINE", dealer == null ? "" : text(dealer, "SE_HOT_LINE"));
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 2001/20010028 取消登录用户待确认的保养维修预约 RESERVE_ORDER_CODE（改为已取消 2）
	 */
	Answer cancelCareFix(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> row = records.first("careFixBookings", fieldIs("RESERVE_ORDER_CODE", request.param("RESERVE_ORDER_CODE")));
		if (row == null || records.customerCar(request.user, text(row, "VIN")) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该预约: " + request.param("RESERVE_ORDER_CODE"), "");
		}
		if (!"0".equals(text(row, "CONFIRM_STATUE"))) {
			return Answer.of(REFUSED_2001, "该预约已确认或已取消，不能取消", "");
		}
		row.put("CONFIRM_STATUE", "2");
		return Answer.of(StartServices.OK_2001, "取消成功", "");
	}

	private static String trimmed(Request request, String field) {
		String value = request.param(field);
		return value == null ? "" : value.trim();
	}
}
