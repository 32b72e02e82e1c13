/*
 * 路由服务器替身（stubs/）中 CarWings 的服务：车辆位置及其查看密码、车辆安防消息、行程助手的路线、绿色驾驶。
 * 请求字段和应答字段取自各调用者（PasswordVerifyTask、SetPasswordTask、LoadPositionTask、CarSecurityTask、
 * FetchDestinationsTask、SendRouteTask、CollectRouteTask、GreenDriveInfoTask、GreenDrivePieInfoTask、
 * GreenDriveTrendTask、GetDriveDetailTask、GreenDriveSuggestTask、GreenDriveTrendSuggestTask）及其页面。
 * 行程记录（driveTrips）的日期写作 DAYS_AGO（处理请求当天之前的天数）和 START_TIME，车辆像一直在用。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.eltario.router.RouterStandIn.Service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 路由服务器替身的服务：CarWings：车辆位置、安防、行程助手、绿色驾驶
 */
final class CarwingsServices {

	/** 车辆位置密码核对的结果：密码错误、还没设置密码、密码正确 */
	private static final int PASSWORD_WRONG = -1;
	private static final int PASSWORD_NOT_SET = 0;
	private static final int PASSWORD_RIGHT = 1;
	/** 应答中的日期：DRIVE_DATE 用斜线，DRIVE_DATE2 用横线 */
	private static final DateTimeFormatter SLASH_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter DASH_DATE = DateTimeFormatter.ISO_LOCAL_DATE;
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** 植树：每公里排放 0.189 千克二氧化碳，一棵树吸收 18.3 千克（与减排页的算法相同） */
	private static final double CARBON_PER_KM = 0.189;
	private static final double CARBON_PER_TREE = 18.3;

	private final RouterRecords records;
	private final RouterSessions sessions;

	CarwingsServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
		services.put("2001/20010046", this::verifyPassword);
		services.put("2001/20010047", this::setPassword);
		services.put("2001/20010064", this::position);
		services.put("2001/20010035", this::securityAlerts);
		services.put("2001/20010065", this::destinations);
		services.put("2001/20010061", this::saveRoute);
		services.put("2001/20010056", this::greenInfo);
		services.put("2001/20010057", this::greenDays);
		services.put("2001/20010058", this::greenTrips);
		services.put("2001/20010059", this::greenSuggestions);
	}

	/**
	 * 会话有效时，登录用户名下、开通了 CarWings（有 NAVI_ID）的这辆车的客户记录；否则为 null
	 */
	private Map<String, Object> carwingsCustomer(Request request, String vin) {
		Map<String, Object> customer = records.customerCar(request.user, vin);
		return customer == null || text(customer, "NAVI_ID").isEmpty() ? null : customer;
	}

	private static Answer expired() {
		return Answer.of(StartServices.SESSION_EXPIRED_2001, "用户缓存已过期", "");
	}

	private static Answer notCarwings(String vin) {
		return Answer.of(StartServices.NOT_FOUND_2001, "该车辆没有开通CarWings服务: " + vin, "");
	}

	/**
	 * 会话已过期，或车辆（VIN）不是登录用户名下开通了 CarWings 的车时的应答；都不是时为 null
	 */
	private Answer refusal(Request request, String vin) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		return carwingsCustomer(request, vin) == null ? notCarwings(vin) : null;
	}

	/**
	 * 设置、核对位置密码时的 refusal：发动机号（ENGINE_NO）还须与车辆相符
	 */
	private Answer passwordRefusal(Request request, String vin) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> customer = carwingsCustomer(request, vin);
		if (customer == null || !text(customer, "ENGINE_NO").equalsIgnoreCase(request.param("ENGINE_NO"))) {
			return notCarwings(vin);
		}
		return null;
	}

	/**
	 * 2001/20010046 核对车辆位置密码（VIN、ENGINE_NO、PASSWORD）：结果 -1 密码错误，0 还没设置，1 正确
	 */
	Answer verifyPassword(Request request) {
		String vin = request.param("VIN");
		Answer refused = passwordRefusal(request, vin);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> saved = records.first("positionPasswords", fieldIs("VIN", vin));
		int result = saved == null ? PASSWORD_NOT_SET
				: text(saved, "PASSWORD").equals(request.param("PASSWORD")) ? PASSWORD_RIGHT : PASSWORD_WRONG;
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010047 设置（或重设）车辆位置密码（VIN、ENGINE_NO、PASSWORD），发动机号须与车辆相符
	 */
	Answer setPassword(Request request) {
		String vin = request.param("VIN");
		Answer refused = passwordRefusal(request, vin);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> saved = records.first("positionPasswords", fieldIs("VIN", vin));
		if (saved == null) {
			saved = new LinkedHashMap<String, Object>();
			saved.put("VIN", vin);
			records.table("positionPasswords").add(saved);
		}
		saved.put("PASSWORD", request.param("PASSWORD"));
		return Answer.of(StartServices.OK_2001, "密码设置成功", "");
	}

	/**
	 * 2001/20010064 车辆最近上报的位置（VIN）：列表，一条，LAT、LON、RECEIVED_DATE
	 */
	Answer position(Request request) {
		String vin = request.param("VIN");
		Answer refused = refusal(request, vin);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> latest = null;
		for (Map<String, Object> row : records.select("carPositions", fieldIs("VIN", vin))) {
			if (latest == null || text(row, "RECEIVED_DATE").compareTo(text(latest, "RECEIVED_DATE")) > 0) {
				latest = row;
			}
		}
		if (latest == null) {
			return Answer.of(StartServices.NOT_FOUND_2001, "车辆还没有上报位置: " + vin, "");
		}
		Map<String, Object> position = new LinkedHashMap<String, Object>(latest);
		position.remove("VIN");
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(position);
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010035 车辆安防消息（VIN、MSG_TYPE_CODE、PAGE_SIZE、CURRENT_PAGE）：新的在前，分页；
	 * 给出 LAST_ID 时取比它早的；发出的消息从此算作已读（与通知中心相同）。没有时结果为空字符串
	 */
	Answer securityAlerts(Request request) {
		String vin = request.param("VIN");
		Answer refused = refusal(request, vin);
		if (refused != null) {
			return refused;
		}
		int lastId = request.param("LAST_ID") == null ? Integer.MAX_VALUE : Integer.parseInt(request.param("LAST_ID"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("carSecurityAlerts",
				fieldIs("VIN", vin).and(fieldIs("MSG_TYPE_CODE", request.param("MSG_TYPE_CODE"))))) {
			if (Integer.parseInt(text(row, "MESSAGE_ID")) < lastId) {
				Map<String, Object> alert = new LinkedHashMap<String, Object>(row);
				alert.remove("VIN");
				found.add(alert);
			}
		}
		Collections.sort(found, (a, b) -> Integer.compare(Integer.parseInt(text(b, "MESSAGE_ID")),
				Integer.parseInt(text(a, "MESSAGE_ID"))));
		int size = Integer.parseInt(request.param("PAGE_SIZE"));
		int from = Math.min((Integer.parseInt(request.param("CURRENT_PAGE")) - 1) * size, found.size());
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(found.subList(from, Math.min(from + size, found.size())));
		for (Map<String, Object> alert : page) {
			records.first("carSecurityAlerts", fieldIs("MESSAGE_ID", text(alert, "MESSAGE_ID"))).put("IS_READ", "1");
		}
		return Answer.of(StartServices.OK_2001, "", page.isEmpty() ? "" : page);
	}

	/**
	 * 2001/20010065 车辆的路线（VIN、DESTINATION_TYPE：1 收藏的，2 发送到车的）：
	 * DESTINATION 为路线，DESTINATION_D 为各路线的途经点和目的地（按 CW_DESTINATION_ID 对应）。没有时结果为空字符串
	 */
	Answer destinations(Request request) {
		String vin = request.param("VIN");
		Answer refused = refusal(request, vin);
		if (refused != null) {
			return refused;
		}
		List<Map<String, Object>> routes = records.select("destinations",
				fieldIs("VIN", vin).and(fieldIs("TYPE", request.param("DESTINATION_TYPE"))));
		if (routes.isEmpty()) {
			return Answer.of(StartServices.OK_2001, "", "");
		}
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> route : routes) {
			List<Map<String, Object>> routePoints = records.select("destinationPoints",
					fieldIs("CW_DESTINATION_ID", text(route, "CW_DESTINATION_ID")));
			Collections.sort(routePoints, (a, b) -> Integer.compare(Integer.parseInt(text(a, "SORT_NO")),
					Integer.parseInt(text(b, "SORT_NO"))));
			points.addAll(routePoints);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("DESTINATION", routes);
		result.put("DESTINATION_D", points);
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010061 保存路线：VALUE.PLAN（VIN、PATH_NAME、TYPE：1 收藏，2 发送到车）与 VALUE.PARAM.LIST（各点）。
	 * 发送到车的路线由车载机按 TYPE 2 取走
	 */
	Answer saveRoute(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> value = (Map<String, Object>) request.params().get("VALUE");
		Map<String, Object> plan = (Map<String, Object>) value.get("PLAN");
		List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>) value.get("PARAM")).get("LIST");
		String vin = text(plan, "VIN");
		if (carwingsCustomer(request, vin) == null) {
			return notCarwings(vin);
		}
		if (list == null || list.isEmpty()) {
			return Answer.of(StartServices.NOT_FOUND_2001, "路线没有目的地", "");
		}
		String routeId = String.valueOf(records.nextId("destinations", "CW_DESTINATION_ID"));
		Map<String, Object> route = new LinkedHashMap<String, Object>();
		route.put("CW_DESTINATION_ID", routeId);
		route.put("VIN", vin);
		route.put("PATH_NAME", text(plan, "PATH_NAME"));
		route.put("TYPE", text(plan, "TYPE"));
		route.put("CREATED_DATE", LocalDateTime.now().format(DATE_TIME));
		records.table("destinations").add(route);
		for (Map<String, Object> item : list) {
			Map<String, Object> point = new LinkedHashMap<String, Object>();
			point.put("CW_DESTINATION_ID", routeId);
			for (String field : new String[] { "SORT_NO", "NAME", "ADR", "PHONE", "TYPE", "LATITUDE", "LONGITUDE", "CONDITION" }) {
				point.put(field, text(item, field));
			}
			records.table("destinationPoints").add(point);
		}
		return Answer.of(StartServices.OK_2001, "", routeId);
	}

	/**
	 * 车辆的行程，按开始时间排序；每条加上 TRIP_START_DATETIME 和 DRIVE_DATE（当天）
	 */
	private List<Map<String, Object>> trips(String vin) {
		LocalDate today = LocalDate.now();
		List<Map<String, Object>> trips = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("driveTrips", fieldIs("VIN", vin))) {
			Map<String, Object> trip = new LinkedHashMap<String, Object>(row);
			LocalDate date = today.minusDays(Long.parseLong(text(row, "DAYS_AGO")));
			trip.put("DRIVE_DATE", date);
			trip.put("TRIP_START_DATETIME", date.format(DASH_DATE) + " " + text(row, "START_TIME"));
			trips.add(trip);
		}
		Collections.sort(trips, (a, b) -> text(a, "TRIP_START_DATETIME").compareTo(text(b, "TRIP_START_DATETIME")));
		return trips;
	}

	/**
	 * 请求中的日期（yyyy-MM-dd 或 yyyy/MM/dd，可带时间）
	 */
	private static LocalDate date(String text) {
		return LocalDate.parse(text.trim().replace('/', '-').substring(0, 10), DASH_DATE);
	}

	private static double number(Map<String, Object> row, String field) {
		return Double.parseDouble(text(row, field));
	}

	private static String format(double value) {
		return String.format("%.2f", value);
	}

	/**
	 * 按天汇总的行程（日期升序）：油耗、里程、暖车与急加速的油耗和时间等的合计
	 */
	private TreeMap<LocalDate, Map<String, Double>> days(List<Map<String, Object>> trips) {
		TreeMap<LocalDate, Map<String, Double>> days = new TreeMap<LocalDate, Map<String, Double>>();
		for (Map<String, Object> trip : trips) {
			Map<String, Double> day = days.get(trip.get("DRIVE_DATE"));
			if (day == null) {
				day = new LinkedHashMap<String, Double>();
				days.put((LocalDate) trip.get("DRIVE_DATE"), day);
			}
			for (String field : new String[] { "DRIVE_MILEAGE_M", "TRIP_FUEL_CC", "POINT", "TRIP_WARM_FUEL_SEC",
					"TRIP_WARM_FUEL_CC", "AB_WARM_FUEL_CC", "TRIP_ACC_FUEL_SEC", "TRIP_ACC_FUEL_CC", "AB_ACC_FUEL_CC" }) {
				day.merge(field, number(trip, field), Double::sum);
			}
			day.merge("TRIPS", 1.0, Double::sum);
		}
		return days;
	}

	/** 百公里油耗 */
	private static double preFuel(Map<String, Double> day) {
		return day.get("TRIP_FUEL_CC") * 100 / day.get("DRIVE_MILEAGE_M");
	}

	/**
	 * 2001/20010056 绿色驾驶概况（VIN）：列表，一条：排名、相当于植树、最近行驶日期及当天的油耗和得分、
	 * 得分差距（最高分与最近得分之差）、最高最低得分（按天平均）、最低最高百公里油耗。没有行程时结果为空字符串
	 */
	Answer greenInfo(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		Map<String, Object> customer = carwingsCustomer(request, vin);
		if (customer == null) {
			return notCarwings(vin);
		}
		List<Map<String, Object>> trips = trips(vin);
		if (trips.isEmpty()) {
			return Answer.of(StartServices.OK_2001, "", "");
		}
		TreeMap<LocalDate, Map<String, Double>> days = days(trips);
		double mileage = 0;
		double maxPoint = 0;
		double minPoint = Double.MAX_VALUE;
		double maxFuel = 0;
		double minFuel = Double.MAX_VALUE;
		for (Map<String, Double> day : days.values()) {
			mileage += day.get("DRIVE_MILEAGE_M");
			double point = day.get("POINT") / day.get("TRIPS");
			maxPoint = Math.max(maxPoint, point);
			minPoint = Math.min(minPoint, point);
			maxFuel = Math.max(maxFuel, preFuel(day));
			minFuel = Math.min(minFuel, preFuel(day));
		}
		Map<String, Double> last = days.lastEntry().getValue();
		double recentPoint = last.get("POINT") / last.get("TRIPS");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("SORT_NO", text(customer, "SORT_NO"));
		info.put("TREE_COUNT", String.valueOf((int) (mileage * CARBON_PER_KM / CARBON_PER_TREE)));
		info.put("DRIVE_DATE2", days.lastKey().format(DASH_DATE));
		info.put("TRIP_START_DATETIME", text(trips.get(trips.size() - 1), "TRIP_START_DATETIME"));
		info.put("TRIP_FUEL_CC", format(last.get("TRIP_FUEL_CC")));
		info.put("RECENTLY_POINT", String.valueOf(Math.round(recentPoint)));
		info.put("POINT_SPREAD", String.valueOf(Math.round(maxPoint) - Math.round(recentPoint)));
		info.put("MAX_POINT", String.valueOf(Math.round(maxPoint)));
		info.put("MIN_POINT", String.valueOf(Math.round(minPoint)));
		info.put("MIN_FUEL", format(minFuel));
		info.put("MAX_FUEL", format(maxFuel));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(info);
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010057 B_DRIVE_DATE 到 E_DRIVE_DATE 之间每天的油耗（VIN）：日期升序，
	 * 总油耗、百公里油耗、里程、暖车和急加速的时间、油耗及浪费、正常油耗。没有时结果为空字符串
	 */
	Answer greenDays(Request request) {
		String vin = request.param("VIN");
		Answer refused = refusal(request, vin);
		if (refused != null) {
			return refused;
		}
		LocalDate from = date(request.param("B_DRIVE_DATE"));
		LocalDate to = date(request.param("E_DRIVE_DATE"));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map.Entry<LocalDate, Map<String, Double>> entry : days(trips(vin)).subMap(from, true, to, true).entrySet()) {
			Map<String, Double> day = entry.getValue();
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("DRIVE_DATE", entry.getKey().format(SLASH_DATE));
			row.put("TRIP_FUEL_CC", format(day.get("TRIP_FUEL_CC")));
			row.put("PRE_FUEL", format(preFuel(day)));
			row.put("DRIVE_MILEAGE_M", String.format("%.1f", day.get("DRIVE_MILEAGE_M")));
			row.put("TRIP_WARM_FUEL_SEC", String.valueOf(Math.round(day.get("TRIP_WARM_FUEL_SEC"))));
			row.put("TRIP_WARM_FUEL_CC", format(day.get("TRIP_WARM_FUEL_CC")));
			row.put("AB_WARM_FUEL_CC", format(day.get("AB_WARM_FUEL_CC")));
			row.put("TRIP_ACC_FUEL_SEC", String.valueOf(Math.round(day.get("TRIP_ACC_FUEL_SEC"))));
			row.put("TRIP_ACC_FUEL_CC", format(day.get("TRIP_ACC_FUEL_CC")));
			row.put("AB_ACC_FUEL_CC", format(day.get("AB_ACC_FUEL_CC")));
			row.put("REAL_FUEL", format(day.get("TRIP_FUEL_CC") - day.get("AB_WARM_FUEL_CC") - day.get("AB_ACC_FUEL_CC")));
			result.add(row);
		}
		return Answer.of(StartServices.OK_2001, "", result.isEmpty() ? "" : result);
	}

	/**
	 * 2001/20010058 DRIVE_DATE 当天的各次行程（VIN）：开始时间、里程、油耗。没有时结果为空字符串
	 */
	Answer greenTrips(Request request) {
		String vin = request.param("VIN");
		Answer refused = refusal(request, vin);
		if (refused != null) {
			return refused;
		}
		LocalDate day = date(request.param("DRIVE_DATE"));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> trip : trips(vin)) {
			if (day.equals(trip.get("DRIVE_DATE"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("TRIP_START_DATETIME", trip.get("TRIP_START_DATETIME"));
				row.put("DRIVE_MILEAGE_M", text(trip, "DRIVE_MILEAGE_M"));
				row.put("TRIP_FUEL_CC", text(trip, "TRIP_FUEL_CC"));
				result.add(row);
			}
		}
		return Answer.of(StartServices.OK_2001, "", result.isEmpty() ? "" : result);
	}

	/**
	 * 2001/20010059 B_DRIVE_DATE 到 E_DRIVE_DATE 之间的环保建议（VIN）：燃油消耗、暖车、急加速三项，
	 * 各按浪费的比例（百分数）取 greenSuggestions 中 FROM 不超过它的最高一档。没有行程时结果为空字符串
	 */
	Answer greenSuggestions(Request request) {
		String vin = request.param("VIN");
		Answer refused = refusal(request, vin);
		if (refused != null) {
			return refused;
		}
		LocalDate from = date(request.param("B_DRIVE_DATE"));
		LocalDate to = date(request.param("E_DRIVE_DATE"));
		Map<String, Double> sum = new LinkedHashMap<String, Double>();
		for (Map<String, Double> day : days(trips(vin)).subMap(from, true, to, true).values()) {
			for (Map.Entry<String, Double> field : day.entrySet()) {
				sum.merge(field.getKey(), field.getValue(), Double::sum);
			}
		}
		if (sum.isEmpty()) {
			return Answer.of(StartServices.OK_2001, "", "");
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("燃油消耗环保建议", suggestion("燃油消耗环保建议",
				sum.get("AB_WARM_FUEL_CC") + sum.get("AB_ACC_FUEL_CC"), sum.get("TRIP_FUEL_CC"), "总油耗"));
		result.put("暖车消耗环保建议", suggestion("暖车消耗环保建议",
				sum.get("AB_WARM_FUEL_CC"), sum.get("TRIP_WARM_FUEL_CC"), "暖车油耗"));
		result.put("急加速消耗环保建议", suggestion("急加速消耗环保建议",
				sum.get("AB_ACC_FUEL_CC"), sum.get("TRIP_ACC_FUEL_CC"), "急加速油耗"));
		return Answer.of(StartServices.OK_2001, "", result);
	}

	private String suggestion(String kind, double wasted, double total, String of) {
		double percent = total > 0 ? wasted * 100 / total : 0;
		String text = "";
		double level = -1;
		for (Map<String, Object> row : records.select("greenSuggestions", fieldIs("KIND", kind))) {
			double from = number(row, "FROM");
			if (from <= percent && from > level) {
				level = from;
				text = text(row, "TEXT");
			}
		}
		return String.format("浪费的油耗占%s的%.1f%%。", of, percent) + text;
	}
}
