/*
 * 路由服务器替身（stubs/）中汽车租赁用到的服务：租车基础数据（品牌、车系）、租车门店、车型价格、
 * 门店的附加服务项、提交租车订单、租车订单查询与取消、租车优惠活动。
 * 请求字段和应答字段取自各调用者（CarRentalBaseDataTask、CarRentalDlrTask、CarRentalDlrPickUpTask、
 * CarRentalPriceQueryTask、LoadServiceItemsTask、SubmitRentalOrderTask、CarRentalBookingTask、
 * CancelBookingTask、CarDiscountTask）及其页面。这些任务的参数都放在 PARAM 下，不带用户会话。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.eltario.router.RouterStandIn.Service;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 路由服务器替身的服务：汽车租赁
 */
final class RentalServices {

	/** 提交订单结果 ERRORTYPE：成功；门店不存在；取还车时间不对；门店没有该车型；车已订满；客户已有未完成订单；服务项不存在 */
	static final String SUBMIT_OK = "1001";
	static final String NO_STORE = "1002";
	static final String BAD_TIME = "1003";
	static final String NO_VEHICLE = "1004";
	static final String CAR_BOOKED = "1005";
	static final String HAS_OPEN_ORDER = "1006";
	static final String NO_SERVICE = "1007";

	/** 2001 的业务码：请求被拒绝（订单状态不允许取消） */
	static final String REFUSED_2001 = "20019002";

	/** 订单状态：已预订的可取消（CANCELFLAG 1），已取消、已完成的不可（CANCELFLAG 2） */
	static final String BOOKED = "已预订";
	static final String CANCELLED = "已取消";

	/** 碰损免除：选车页的固定服务项，按天收取车型的 RISKCLASHFEE */
	private static final String RISK_CLASH_TYPE = "4";

	/** 客户端的取还车时间格式（StringUtils.formatDateMinute）、记录中的更新时间格式 */
	private static final DateTimeFormatter CLIENT_MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter ORDER_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

	private final RouterRecords records;
	private final RouterSessions sessions;

	RentalServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
		services.put("2001/20010069", this::baseData);
		services.put("2001/20010071", this::stores);
		services.put("2001/20010072", this::prices);
		services.put("2001/20010073", this::serviceItems);
		services.put("2001/20010070", this::submitOrder);
		services.put("2001/20010074", this::orders);
		services.put("2001/20010075", this::cancelOrder);
		services.put("2001/20010076", this::activities);
	}

	private static Answer list(List<Map<String, Object>> rows) {
		return Answer.of(StartServices.OK_2001, "", rows.isEmpty() ? "" : rows);
	}

	/**
	 * 任务放在 PARAM 下的请求字段
	 */
	private static Map<String, Object> param(Request request) {
		Object param = request.params().get("PARAM");
		return param instanceof Map ? (Map<String, Object>) param : new LinkedHashMap<String, Object>();
	}

	/**
	 * 第 PAGENO 页（每页 SIZE 条）
	 */
	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> param) {
		int size = Integer.parseInt(text(param, "SIZE"));
		int from = Math.min((Integer.parseInt(text(param, "PAGENO")) - 1) * size, rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	/**
	 * 门店所在城市是否为所给城市：没有给出时为全部；客户端给出城市名（武汉市）或它的前两个字（武汉）
	 */
	private static Predicate<Map<String, Object>> inCity(String city) {
		return row -> city == null || city.isEmpty() || text(row, "CITYNAME").startsWith(city)
				|| city.startsWith(text(row, "CITYNAME"));
	}

	private Map<String, Object> store(String storeNo) {
		return records.first("rentalStores", fieldIs("STORENO", storeNo));
	}

	private String vehicleName(String vtNo) {
		Map<String, Object> vehicle = records.first("rentalBaseData", fieldIs("TYPE", "3").and(fieldIs("CODE", vtNo)));
		return vehicle == null ? "" : text(vehicle, "NAME");
	}

	private static LocalDateTime minute(String text) {
		try {
			return LocalDateTime.parse(text.trim(), CLIENT_MINUTE);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * 租车天数：与客户端一样按整天计（StringUtils.daysBetween）
	 */
	private static long days(LocalDateTime getTime, LocalDateTime rtnTime) {
		return Duration.between(getTime, rtnTime).toDays();
	}

	/**
	 * 车型每天的价格：有特价时为折扣乘特价，否则为门市价（与 CarPriceAdapter 的显示一致）
	 */
	private static double dailyPrice(Map<String, Object> car) {
		String special = text(car, "SPECIALPRICE");
		if (special.isEmpty() || "0.0".equals(special)) {
			return Double.parseDouble(text(car, "FACTPRICE"));
		}
		return Double.parseDouble(text(car, "DISCOUNT")) * Double.parseDouble(special);
	}

	/**
	 * 门店 storeNo 的车型 vtNo 在 [getTime, rtnTime) 内已预订的数量
	 */
	private int bookedCount(String storeNo, String vtNo, LocalDateTime getTime, LocalDateTime rtnTime) {
		int count = 0;
		for (Map<String, Object> order : records.select("rentalBookings", fieldIs("GETSTORENO", storeNo)
				.and(fieldIs("VTNO", vtNo)).and(fieldIs("ORDERSTATUS", BOOKED)))) {
			LocalDateTime from = minute(text(order, "GETTIME"));
			LocalDateTime to = minute(text(order, "RTNTIME"));
			if (from.isBefore(rtnTime) && getTime.isBefore(to)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 2001/20010069 租车基础数据（CODE、NAME、PARENTCODE、REMARK、TYPE；TYPE 1 为品牌，3 为车系）
	 */
	Answer baseData(Request request) {
		return list(records.table("rentalBaseData"));
	}

	/**
	 * 2001/20010071 城市 CITYNAME 的租车门店（全部城市时为空），按 PAGENO、SIZE 分页
	 */
	Answer stores(Request request) {
		Map<String, Object> param = param(request);
		String storeName = text(param, "STORENAME");
		return list(page(records.select("rentalStores", inCity(text(param, "CITYNAME"))
				.and(row -> text(row, "STORENAME").contains(storeName))), param));
	}

	/**
	 * 2001/20010072 车型价格：取车城市 GETCITY 或取车门店 GETSTORENO 的车型，可按品牌 MAKENO、车系 VTNO 筛选；
	 * RESERVEFLAG 为 1 时该车型在 GETTIME 至 RTNTIME 间还有车可订，为 2 时已订满
	 */
	Answer prices(Request request) {
		Map<String, Object> param = param(request);
		LocalDateTime getTime = minute(text(param, "GETTIME"));
		LocalDateTime rtnTime = minute(text(param, "RTNTIME"));
		String storeNo = text(param, "GETSTORENO");
		String makeNo = text(param, "MAKENO");
		String vtNo = text(param, "VTNO");
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> car : records.table("rentalCars")) {
			Map<String, Object> store = store(text(car, "STORENO"));
			Map<String, Object> vehicle = records.first("rentalBaseData",
					fieldIs("TYPE", "3").and(fieldIs("CODE", text(car, "VTNO"))));
			if (!inCity(text(param, "GETCITY")).test(store)
					|| !storeNo.isEmpty() && !storeNo.equals(text(car, "STORENO"))
					|| !makeNo.isEmpty() && !makeNo.equals(text(vehicle, "PARENTCODE"))
					|| !vtNo.isEmpty() && !vtNo.equals(text(car, "VTNO"))) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>(car);
			row.remove("CARNUM");
			row.put("VTNAME", text(vehicle, "NAME"));
			row.put("STORENAME", text(store, "STORENAME"));
			boolean free = bookedCount(text(car, "STORENO"), text(car, "VTNO"), getTime, rtnTime)
					< Integer.parseInt(text(car, "CARNUM"));
			row.put("RESERVEFLAG", free ? "1" : "2");
			result.add(row);
		}
		return list(page(result, param));
	}

	/**
	 * 2001/20010073 门店 STORENO 的附加服务项（SERVICETYPE 1 精品、2 增值、3 保险；UNIT 1 按次、2 按天、3 按月）
	 */
	Answer serviceItems(Request request) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("rentalServiceItems",
				fieldIs("STORENO", text(param(request), "STORENO")))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(row);
			item.remove("STORENO");
			result.add(item);
		}
		return list(result);
	}

	/**
	 * 租车客户号：登录客户（VIN）已有的租车客户号，或以前用同一手机号预订时的客户号，否则新编一个
	 */
	private String rentalCustomerNo(Map<String, Object> customer, String phone) {
		if (customer != null && !text(customer, "RENT_CAR_NO").isEmpty()) {
			return text(customer, "RENT_CAR_NO");
		}
		Map<String, Object> earlier = records.first("rentalBookings", fieldIs("PHONE", phone));
		if (earlier != null) {
			return text(earlier, "CUSTNO");
		}
		int last = 1001000;
		for (Map<String, Object> row : records.table("rentalBookings")) {
			last = Math.max(last, Integer.parseInt(text(row, "CUSTNO").substring(2)));
		}
		return "RC" + (last + 1);
	}

	private static Answer submitted(String errorType, Map<String, Object> order) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("ERRORTYPE", errorType);
		result.put("ORDERNO", order == null ? "" : order.get("ORDERNO"));
		result.put("PREFEE", order == null ? "" : order.get("PREFEE"));
		result.put("CUSTNO", order == null ? "" : order.get("CUSTNO"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(result);
		return Answer.of(StartServices.OK_2001, "", rows);
	}

	/**
	 * 2001/20010070 提交租车订单：取车门店 GETSTORENO 的车型 VTNO，GETTIME 至 RTNTIME（至少一天，不早于现在），
	 * 附加服务 SERVICE（SERVICETYPE、SERVICENO、SERVICENUM 的列表，没有时为空字符串）。
	 * 登录客户另有 VIN，订单的租车客户号记为该客户的 RENT_CAR_NO。结果为一条：ERRORTYPE、ORDERNO、PREFEE（预估费用）、CUSTNO
	 */
	Answer submitOrder(Request request) {
		Map<String, Object> param = param(request);
		Map<String, Object> getStore = store(text(param, "GETSTORENO"));
		Map<String, Object> rtnStore = store(text(param, "RTNSTORENO"));
		if (getStore == null || rtnStore == null) {
			return submitted(NO_STORE, null);
		}
		String vtNo = text(param, "VTNO");
		Map<String, Object> car = records.first("rentalCars", fieldIs("STORENO", text(getStore, "STORENO"))
				.and(fieldIs("VTNO", vtNo)));
		if (car == null) {
			return submitted(NO_VEHICLE, null);
		}
		LocalDateTime getTime = minute(text(param, "GETTIME"));
		LocalDateTime rtnTime = minute(text(param, "RTNTIME"));
		if (getTime == null || rtnTime == null || getTime.isBefore(LocalDateTime.now().withSecond(0).withNano(0))
				|| days(getTime, rtnTime) < 1) {
			return submitted(BAD_TIME, null);
		}
		long days = days(getTime, rtnTime);
		double fee = dailyPrice(car) * days;
		List<Map<String, Object>> services = param.get("SERVICE") instanceof List
				? (List<Map<String, Object>>) param.get("SERVICE") : new ArrayList<Map<String, Object>>();
		for (Map<String, Object> service : services) {
			if (RISK_CLASH_TYPE.equals(text(service, "SERVICETYPE"))) {
				fee += Double.parseDouble(text(car, "RISKCLASHFEE")) * days;
				continue;
			}
			Map<String, Object> item = records.first("rentalServiceItems", fieldIs("STORENO", text(getStore, "STORENO"))
					.and(fieldIs("SERVICEITEMNO", text(service, "SERVICENO"))));
			if (item == null) {
				return submitted(NO_SERVICE, null);
			}
			double price = Double.parseDouble(text(item, "PRICE"));
			if ("2".equals(text(item, "UNIT"))) {
				price = price * days;
			} else if ("3".equals(text(item, "UNIT"))) {
				price = price / 30 * days;
			}
			fee += price * Integer.parseInt(text(service, "SERVICENUM"));
		}

		Map<String, Object> customer = records.first("customers", fieldIs("VIN", request.param("VIN")));
		String custNo = rentalCustomerNo(customer, text(param, "PHONE"));
		if (records.first("rentalBookings", fieldIs("CUSTNO", custNo).and(fieldIs("ORDERSTATUS", BOOKED))) != null) {
			return submitted(HAS_OPEN_ORDER, null);
		}
		if (bookedCount(text(getStore, "STORENO"), vtNo, getTime, rtnTime) >= Integer.parseInt(text(car, "CARNUM"))) {
			return submitted(CAR_BOOKED, null);
		}

		LocalDateTime now = LocalDateTime.now();
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("ORDERNO", "RO" + now.format(ORDER_DATE) + String.format("%04d", records.table("rentalBookings").size() + 1));
		order.put("CUSTNO", custNo);
		order.put("CUSTNAME", text(param, "CUSTNAME"));
		order.put("PHONE", text(param, "PHONE"));
		order.put("GETSTORENO", text(getStore, "STORENO"));
		order.put("RTNSTORENO", text(rtnStore, "STORENO"));
		order.put("GETTIME", getTime.format(CLIENT_MINUTE));
		order.put("RTNTIME", rtnTime.format(CLIENT_MINUTE));
		order.put("VTNO", vtNo);
		order.put("RENTTYPE", text(param, "RENTTYPE"));
		order.put("SERVICE", services);
		order.put("PREFEE", String.format("%.2f", fee));
		order.put("FACTFEE", "");
		order.put("ORDERSTATUS", BOOKED);
		order.put("CANCELFLAG", "1");
		order.put("UPTDATETIME", now.format(DATE_TIME));
		records.table("rentalBookings").add(order);
		if (customer != null) {
			customer.put("RENT_CAR_NO", custNo);
		}
		return submitted(SUBMIT_OK, order);
	}

	/**
	 * 2001/20010074 租车订单：租车客户号 CUSTNO 的，没有时为手机号 PHONE 的；最近更新的在前，按 PAGENO、SIZE 分页
	 */
	Answer orders(Request request) {
		Map<String, Object> param = param(request);
		String custNo = text(param, "CUSTNO");
		List<Map<String, Object>> orders = custNo.isEmpty() ? records.select("rentalBookings", fieldIs("PHONE", text(param, "PHONE")))
				: records.select("rentalBookings", fieldIs("CUSTNO", custNo));
		orders.sort(Comparator.comparing((Map<String, Object> row) -> text(row, "UPTDATETIME")).reversed());
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : page(orders, param)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ORDERNO", order.get("ORDERNO"));
			row.put("VTNAME", vehicleName(text(order, "VTNO")));
			row.put("ORDERSTATUS", order.get("ORDERSTATUS"));
			row.put("GETSTORENAME", text(store(text(order, "GETSTORENO")), "STORENAME"));
			row.put("RTNSTORENAME", text(store(text(order, "RTNSTORENO")), "STORENAME"));
			row.put("GETTIME", order.get("GETTIME"));
			row.put("RTNTIME", order.get("RTNTIME"));
			row.put("PREFEE", order.get("PREFEE"));
			row.put("FACTFEE", order.get("FACTFEE"));
			row.put("CANCELFLAG", order.get("CANCELFLAG"));
			row.put("UPTDATETIME", order.get("UPTDATETIME"));
			result.add(row);
		}
		return list(result);
	}

	/**
	 * 2001/20010075 取消订单 ORDERNO：只有已预订的能取消
	 */
	Answer cancelOrder(Request request) {
		String orderNo = text(param(request), "ORDERNO");
		Map<String, Object> order = records.first("rentalBookings", fieldIs("ORDERNO", orderNo));
		if (order == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "没有该订单: " + orderNo, "");
		}
		if (!BOOKED.equals(text(order, "ORDERSTATUS"))) {
			return Answer.of(REFUSED_2001, "订单" + text(order, "ORDERSTATUS") + "，不能取消", "");
		}
		order.put("ORDERSTATUS", CANCELLED);
		order.put("CANCELFLAG", "2");
		order.put("UPTDATETIME", LocalDateTime.now().format(DATE_TIME));
		return Answer.of(StartServices.OK_2001, "取消成功", "");
	}

	/**
	 * 2001/20010076 城市 CITYNAME 的租车优惠活动（全部城市时为空；标题 ACTIVITYTITILE、发布时间 PUBLISHTIME、内容 ACTIVITYDESC），新的在前
	 */
	Answer activities(Request request) {
		List<Map<String, Object>> rows = records.select("rentalActivities", inCity(text(param(request), "CITYNAME")));
		rows.sort(Comparator.comparing((Map<String, Object> row) -> text(row, "PUBLISHTIME")).reversed());
		return list(rows);
	}
}
