/*
 * 路由服务器替身（stubs/）中爱车服务用到的服务：违章查询、二手车评估预约、保养价格、维修与理赔进度、
 * 维修历史、救援电话、推荐车型、最新活动与报名、系统值列表。
 * 请求字段和应答字段取自各调用者（QueryViolationTask、ReservationTask、CancelReservationTask、
 * GetUsedCarAssessmentInfoTask、GetMileagePriceTask、GetMileageItemTask、FixProgressTask、ClaimProgressTask、
 * GetFixHistoryTask、GetUrgentSaveTask、CommendCarInfoTask、GetNewestActionTask、NewestActionParticipateTask、
 * SystemValueTask）及其页面。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.newestFirst;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.eltario.router.RouterStandIn.Service;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 违章、二手车评估、保养价格、维修进度、救援、推荐车型、最新活动
 */
final class CarCareServices {

	/** 2001 的业务码：请求被拒绝（信息不符、状态不允许） */
	static final String REFUSED_2001 = "20019002";

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** 维修状态码的名称（与 FixProgressTask 的各状态相同） */
	private static final Map<String, String> REPAIR_STATES = new LinkedHashMap<String, String>();

	static {
		REPAIR_STATES.put("31001", "维修接车完成");
		REPAIR_STATES.put("31002", "维修中");
		REPAIR_STATES.put("31016", "结算完成");
		REPAIR_STATES.put("31011", "已交车");
	}

	private final RouterRecords records;
	private final RouterSessions sessions;

	CarCareServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
		services.put("2001/20010067", this::violations);
		services.put("2001/20010004", this::reserveAssessment);
		services.put("2001/20010029", this::cancelAssessment);
		services.put("2001/20010021", this::assessments);
		services.put("2001/20010010", this::mileagePrice);
		services.put("2001/20010048", this::mileageItems);
		services.put("2001/20010017", this::fixProgress);
		services.put("2001/20010018", this::claimProgress);
		services.put("2001/20010016", this::fixHistory);
		services.put("2001/20010049", this::rescuePhones);
		services.put("2001/20010019", this::commendCars);
		services.put("2001/20010011", this::newestActions);
		services.put("2001/20010043", this::participate);
		services.put("2001/20010054", this::systemValues);
	}

	private static Answer expired() {
		return Answer.of(StartServices.SESSION_EXPIRED_2001, "用户缓存已过期", "");
	}

	private static Answer list(List<Map<String, Object>> rows) {
		return Answer.of(StartServices.OK_2001, "", rows.isEmpty() ? "" : rows);
	}

	/**
	 * 2001/20010067 违章查询：车牌 HPHM、城市代码 CITY 及其省代码 PROVINCE_CODE，按城市的要求核对
	 * 发动机号 ENGINENO、车架号 CLASSNO 的后几位；结果 {"result": {"lists": [违章...]}}，不符时结果为空字符串
	 */
	Answer violations(Request request) {
		Map<String, Object> city = records.first("violationCities", fieldIs("city_code", request.param("CITY")));
		if (city == null || !text(city, "province").equalsIgnoreCase(request.param("PROVINCE_CODE"))) {
			return Answer.of(REFUSED_2001, "暂不支持该城市的违章查询", "");
		}
		String plate = request.param("HPHM");
		Map<String, Object> customer = records.first("customers", fieldIs("CAR_LICENSE_NO", plate));
		if (customer == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该车牌的车辆: " + plate, "");
		}
		if (!matchesTail(city, "engineno", "engine", text(customer, "ENGINE_NO"), request.param("ENGINENO"))) {
			return Answer.of(REFUSED_2001, "发动机号与车牌不符", "");
		}
		if (!matchesTail(city, "classno", "classa", text(customer, "VIN"), request.param("CLASSNO"))) {
			return Answer.of(REFUSED_2001, "车架号与车牌不符", "");
		}
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("violations",
				fieldIs("HPHM", plate).and(fieldIs("CITY", request.param("CITY"))))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.remove("HPHM");
			item.remove("CITY");
			lists.add(item);
		}
		Map<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("lists", lists);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("result", query);
		return Answer.of(StartServices.OK_2001, "查询成功", result);
	}

	/**
	 * 城市要求（flag 为 1）时，输入须是登记号码的后 length 位，length 为 0 时为全部号码；不要求时不核对
	 */
	private static boolean matchesTail(Map<String, Object> city, String flag, String length, String registered,
			String input) {
		if (!"1".equals(text(city, flag))) {
			return true;
		}
		int n = Integer.parseInt(text(city, length));
		String expected = n == 0 || n > registered.length() ? registered : registered.substring(registered.length() - n);
		return expected.equalsIgnoreCase(input == null ? "" : input);
	}

	/**
	 * 2001/20010004 二手车评估预约：登录用户的 VIN、CUST_NAME、PHONE、MILE_AGE、EXPECT_PRICE、
	 * BUSS_INSURE_END_DATE、RESERVE_TIME、DLR_CODE；新预约待确认（RESERVE_STATE 0）
	 */
	Answer reserveAssessment(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		if (records.customerCar(request.user, vin) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该车辆的信息: " + vin, "");
		}
		if (records.first("dealers", fieldIs("DLR_CODE", request.param("DLR_CODE"))) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该经销商: " + request.param("DLR_CODE"), "");
		}
		if (records.first("usedCarAssessments", fieldIs("VIN", vin).and(fieldIs("RESERVE_STATE", "0"))) != null) {
			return Answer.of(REFUSED_2001, "该车辆已有待确认的评估预约", "");
		}
		int id = records.nextId("usedCarAssessments", "UC_ASSESS_ID");
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("UC_ASSESS_ID", String.valueOf(id));
		row.put("RESERV_CODE", String.format("UC%08d", id));
		row.put("VIN", vin);
		for (String field : Arrays.asList("CUST_NAME", "PHONE", "DLR_CODE", "MILE_AGE", "EXPECT_PRICE",
				"BUSS_INSURE_END_DATE", "RESERVE_TIME")) {
			String value = request.param(field);
			row.put(field, value == null ? "" : value.trim());
		}
		row.put("RESERVE_STATE", "0");
		records.table("usedCarAssessments").add(row);
		return Answer.of(StartServices.OK_2001, "预约成功", text(row, "RESERV_CODE"));
	}

	/**
	 * 2001/20010029 取消登录用户待确认的评估预约 RESERV_CODE（改为已取消 2）
	 */
	Answer cancelAssessment(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> row = records.first("usedCarAssessments", fieldIs("RESERV_CODE", request.param("RESERV_CODE")));
		if (row == null || records.customerCar(request.user, text(row, "VIN")) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该预约: " + request.param("RESERV_CODE"), "");
		}
		if (!"0".equals(text(row, "RESERVE_STATE"))) {
			return Answer.of(REFUSED_2001, "该预约已确认或已取消，不能取消", "");
		}
		row.put("RESERVE_STATE", "2");
		return Answer.of(StartServices.OK_2001, "取消成功", "");
	}

	/**
	 * 2001/20010021 车辆 VIN 的评估预约，新的在前，每页 PAGE_SIZE 条；加载更多时为 UC_ASSESS_ID 小于 LAST_ID 的
	 */
	Answer assessments(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		List<Map<String, Object>> rows = newestFirst(records.select("usedCarAssessments", fieldIs("VIN", request.param("VIN"))),
				"UC_ASSESS_ID", request.param("LAST_ID"), Integer.parseInt(request.param("PAGE_SIZE")));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.put("DLR_NAME", records.dealerName(text(row, "DLR_CODE")));
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 2001/20010010 车辆 VIN 的车系在经销商 DLR_CODE 的各保养套餐（A～E）零件费、工时费与合计
	 */
	Answer mileagePrice(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> car = records.first("cars", fieldIs("VIN", request.param("VIN")));
		if (car == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该车辆的信息: " + request.param("VIN"), "");
		}
		String series = request.params().containsKey("CAR_SERIES_CN") ? request.param("CAR_SERIES_CN") : text(car, "CAR_SERIES_CN");
		Map<String, Object> price = records.first("mileagePrices", fieldIs("DLR_CODE", request.param("DLR_CODE"))
				.and(fieldIs("CAR_SERIES_CN", series)));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (price != null) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(price);
			item.remove("DLR_CODE");
			for (String level : Arrays.asList("A", "B", "C", "D", "E")) {
				item.put("TOTAL_" + level, new BigDecimal(text(price, "PART_FEE_" + level))
						.add(new BigDecimal(text(price, "WORKITEM_FEE_" + level))).toPlainString());
			}
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 2001/20010048 品牌 CAR_BRAND_CODE 保养套餐 COMB_TYPE 的项目：ITEM_TYPE 1 为更换，0 为检查
	 */
	Answer mileageItems(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("mileageItems", fieldIs("CAR_BRAND_CODE", request.param("CAR_BRAND_CODE"))
				.and(fieldIs("COMB_TYPE", request.param("COMB_TYPE"))))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("ITEM_TYPE", row.get("ITEM_TYPE"));
			item.put("ITEM_CONTENT", row.get("ITEM_CONTENT"));
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 车辆的维修单，新的在前，带门店名称和状态名称
	 */
	private List<Map<String, Object>> repairs(String vin) {
		List<Map<String, Object>> rows = records.select("repairs", fieldIs("VIN", vin));
		rows.sort(Comparator.comparing((Map<String, Object> row) -> text(row, "COME_DATE")).reversed());
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.put("DLR_NAME", records.dealerName(text(row, "DLR_CODE")));
			item.put("REPAIR_STATE_NAME", REPAIR_STATES.get(text(row, "REPAIR_STATUE")));
			result.add(item);
		}
		return result;
	}

	/**
	 * 2001/20010017 车辆 VIN 的维修进度：最近的维修单在第一条
	 */
	Answer fixProgress(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		return list(repairs(request.param("VIN")));
	}

	/**
	 * 2001/20010016 车辆 VIN 的维修历史，按页（CURRENTPAGE、PAGESIZE）
	 */
	Answer fixHistory(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		List<Map<String, Object>> all = repairs(request.param("VIN"));
		int size = Integer.parseInt(request.param("PAGESIZE"));
		int from = Math.min((Integer.parseInt(request.param("CURRENTPAGE")) - 1) * size, all.size());
		return list(all.subList(from, Math.min(from + size, all.size())));
	}

	/**
	 * 2001/20010018 车辆 VIN 的理赔，新的在前；COMPENSATE_NO 不为空时只有该理赔
	 */
	Answer claimProgress(Request request) {
		String number = request.param("COMPENSATE_NO");
		List<Map<String, Object>> rows = records.select("claims", fieldIs("VIN", request.param("VIN"))
				.and(row -> number == null || number.isEmpty() || number.equals(text(row, "COMPENSATE_NO"))));
		rows.sort(Comparator.comparing((Map<String, Object> row) -> text(row, "COMPENSATE_NO")).reversed());
		return list(rows);
	}

	/**
	 * 2001/20010049 救援电话：客服热线（HELP_TYPE 800）、保险公司（insurer）；
	 * 给出 VIN 时另有该车的经销商（会员经销商，没有时为销售经销商）的服务电话
	 */
	Answer rescuePhones(Request request) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(records.table("rescuePhones"));
		Map<String, Object> customer = records.first("customers", fieldIs("VIN", request.param("VIN")));
		if (customer != null) {
			String code = text(customer, "MEMBER_DLR_CODE").isEmpty() ? text(customer, "SALE_DLR_CODE")
					: text(customer, "MEMBER_DLR_CODE");
			Map<String, Object> dealer = records.first("dealers", fieldIs("DLR_CODE", code));
			if (dealer != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("HELP_TYPE", "dlr");
				item.put("COUNTY_NAME", dealer.get("DLR_FULL_NAME"));
				item.put("HELP_PHONE", dealer.get("SE_HOT_LINE"));
				result.add(0, item);
			}
		}
		return list(result);
	}

	/**
	 * 2001/20010019 会员卡 COMMENDER_CARD_ID 推荐购车的记录：{"CommendRecorde": [...]}，没有时为空字符串；
	 * 每条的 LAST_ID 是加载更多时的 LAST_ID（只取编号更小的）
	 */
	Answer commendCars(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String card = request.param("COMMENDER_CARD_ID");
		List<Map<String, Object>> rows = newestFirst(records.select("commendCars", row -> card != null && !card.isEmpty()
				&& card.equals(text(row, "COMMENDER_CARD_ID"))), "COMMEND_ID", request.param("LAST_ID"),
				Integer.parseInt(request.param("PAGE_SIZE")));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.remove("COMMEND_ID");
			item.remove("COMMENDER_CARD_ID");
			item.put("LAST_ID", row.get("COMMEND_ID"));
			items.add(item);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("CommendRecorde", items.isEmpty() ? "" : items);
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010011 车辆 VIN 可见的活动（全国的及其销售、会员经销商的），新的在前，每页 PAGE_SIZE 条，
	 * 加载更多时为 NEW_ACTION_ID 小于 LAST_ID 的；IS_REPLYED 为该车是否已报名
	 */
	Answer newestActions(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		Map<String, Object> customer = records.first("customers", fieldIs("VIN", vin));
		List<String> dealers = Arrays.asList("", customer == null ? "" : text(customer, "SALE_DLR_CODE"),
				customer == null ? "" : text(customer, "MEMBER_DLR_CODE"));
		List<Map<String, Object>> rows = newestFirst(records.select("newestActions", row -> dealers.contains(text(row, "DLR_CODE"))),
				"NEW_ACTION_ID", request.param("LAST_ID"), Integer.parseInt(request.param("PAGE_SIZE")));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.put("IS_REPLYED", records.first("actionParticipants", fieldIs("VIN", vin)
					.and(fieldIs("ACTION_CODE", text(row, "ACTION_CODE")))) == null ? "0" : "1");
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 2001/20010043 会员车辆 VIN（会员卡 IC_CARD_NO）报名经销商 DLR_CODE 的活动 ACTION_CODE（类型 ACTION_TYPE）：
	 * 活动须可报名、未过报名截止时间，同一车辆只能报名一次
	 */
	Answer participate(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		Map<String, Object> action = records.first("newestActions", fieldIs("ACTION_CODE", request.param("ACTION_CODE"))
				.and(row -> text(row, "DLR_CODE").equals(request.param("DLR_CODE")))
				.and(fieldIs("ACTION_TYPE", request.param("ACTION_TYPE"))));
		if (action == null || records.first("customers", fieldIs("USER_ID", request.user).and(fieldIs("VIN", vin))
				.and(fieldIs("ISMEMBER", "1"))) == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该活动或会员车辆", "");
		}
		if (!"1".equals(text(action, "IS_REPLY"))) {
			return Answer.of(REFUSED_2001, "该活动无需报名", "");
		}
		String end = text(action, "JOIN_DATE_END");
		if (!end.isEmpty() && LocalDateTime.parse(end, DATE_TIME).isBefore(LocalDateTime.now())) {
			return Answer.of(REFUSED_2001, "该活动报名已截止", "");
		}
		if (records.first("actionParticipants", fieldIs("VIN", vin).and(fieldIs("ACTION_CODE", text(action, "ACTION_CODE")))) != null) {
			return Answer.of(REFUSED_2001, "您已报名该活动", "");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("ACTION_CODE", action.get("ACTION_CODE"));
		row.put("VIN", vin);
		row.put("IC_CARD_NO", request.param("IC_CARD_NO"));
		row.put("JOIN_TIME", LocalDateTime.now().format(DATE_TIME));
		records.table("actionParticipants").add(row);
		return Answer.of(StartServices.OK_2001, "报名成功", "");
	}

	/**
	 * 2001/20010054 值类型 VALUE_TYPE 的值列表（VALUE_CODE；REMARK 与 COUNTY_NAME 相连为图片地址）；
	 * SystemValueTask 只看路由层的结果码
	 */
	Answer systemValues(Request request) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("systemValues", fieldIs("VALUE_TYPE", request.param("VALUE_TYPE")))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.remove("VALUE_TYPE");
			result.add(item);
		}
		return list(result);
	}
}
