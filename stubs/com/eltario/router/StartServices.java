/*
 * 路由服务器替身（stubs/）中程序启动和登录用到的服务：
 * 登录、客户车辆信息、经销商/城市/违章城市下载、升级检查、文件服务地址、消息拉取。
 * 请求字段和应答字段取自各调用者（LoginTask、LoginTask2、RouterRequester、CustomerCarInfoTask、
 * InitDlrDownloadTask、InitCityDownloadTask、GetViolationCityTask、UpdateManager、PullMessageProcessor）。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class StartServices {

	/** 2001 的业务码：成功、用户缓存已过期（RouterRequester 据此重新登录）、客户或车辆不存在 */
	static final String OK_2001 = "20010000";
	static final String SESSION_EXPIRED_2001 = "20010001";
	static final String NOT_FOUND_2001 = "20019001";
	/** 1005、1006、1011 的业务码：成功；1011 会话过期（DfnappBroadcastReceiver 据此重新登录） */
	static final String OK = "0000";
	static final String SESSION_EXPIRED_1011 = "10080006";
	static final String NOT_FOUND_1005 = "10059001";
	static final String NOT_FOUND_1006 = "10069001";

	/** 登录应答中不返回的客户字段（另有名称或是验证信息） */
	private static final List<String> LOGIN_HIDDEN = Arrays.asList("USER_ID", "NICK_NAME", "ENGINE_NO");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final RouterRecords records;
	private final RouterSessions sessions;
	private final String downloadUrl;
	private final String uploadUrl;

	StartServices(RouterRecords records, RouterSessions sessions, String downloadUrl, String uploadUrl) {
		this.records = records;
		this.sessions = sessions;
		this.downloadUrl = downloadUrl;
		this.uploadUrl = uploadUrl;
	}

	/**
	 * 2001/20010001 登录：VIN（或其后6位）和发动机号（LoginTask），或 LOGIN 为 VIN、手机号、车牌号之一（LoginTask2、重新登录）
	 */
	Answer login(Request request) {
		Map<String, Object> customer;
		String failure;
		if (request.params().containsKey("LOGIN")) {
			String login = request.param("LOGIN");
			customer = records.first("customers", fieldIs("VIN", login)
					.or(fieldIs("PHONE", login)).or(fieldIs("CAR_LICENSE_NO", login)));
			failure = "没有与登录信息相符的客户";
		} else {
			// 客户验证页只填车辆识别代号的后6位
			String vin = request.param("VIN").toUpperCase();
			customer = records.first("customers", ((Predicate<Map<String, Object>>) row -> text(row, "VIN").toUpperCase().endsWith(vin))
					.and(fieldIs("ENGINE_NO", request.param("ENGINE_NO"))));
			failure = "车辆识别号与发动机号不符";
		}
		if (customer == null) {
			return Answer.of(NOT_FOUND_2001, failure, "");
		}
		String userId = text(customer, "USER_ID");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("userid", userId);
		result.put("usernickname", text(customer, "NICK_NAME"));
		result.put("dynamickey", sessions.open(userId));
		result.put("downloadfileservice", downloadUrl);
		result.put("uploadfileservice", uploadUrl);
		for (Map.Entry<String, Object> field : customer.entrySet()) {
			if (!LOGIN_HIDDEN.contains(field.getKey())) {
				result.put(field.getKey(), field.getValue());
			}
		}
		return Answer.of(OK_2001, "登录成功", result);
	}

	/**
	 * 1006/10060001 消息拉取会话过期后的重新登录（ReloginTask：username 与 password 都是 VIN）
	 */
	Answer relogin(Request request) {
		Map<String, Object> customer = records.first("customers", fieldIs("VIN", request.param("username"))
				.and(fieldIs("VIN", request.param("password"))));
		if (customer == null) {
			return Answer.of(NOT_FOUND_1006, "没有与登录信息相符的客户", "");
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("userid", text(customer, "USER_ID"));
		result.put("dynamickey", sessions.open(text(customer, "USER_ID")));
		return Answer.of(OK, "登录成功", result);
	}

	/**
	 * 2001/20010012 按 VIN 查询登录用户的车辆信息（列表，CustomerCarInfoTask、LoadAccountInfoTask 取第一条）
	 */
	Answer customerCarInfo(Request request) {
		if (!sessions.touch(request.user)) {
			return Answer.of(SESSION_EXPIRED_2001, "用户缓存已过期", "");
		}
		String vin = request.param("VIN");
		Map<String, Object> customer = records.first("customers",
				fieldIs("USER_ID", request.user).and(fieldIs("VIN", vin)));
		Map<String, Object> car = records.first("cars", fieldIs("VIN", vin));
		if (customer == null || car == null) {
			return Answer.of(NOT_FOUND_2001, "没有该车辆的信息: " + vin, "");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>(customer);
		info.remove("USER_ID");
		info.remove("NICK_NAME");
		info.putAll(car);
		info.put("CAR_LICENSE", customer.get("CAR_LICENSE_NO"));
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(info);
		return Answer.of(OK_2001, "", result);
	}

	/**
	 * 2001/20010009 经销商：按页（CURRENTPAGE、PAGESIZE）或 LAST_UPDATED_DATE 之后有变动的；没有时结果为空字符串。
	 * 本地经销商表为空时经销商页面在这里查询（DlrNetDataInfoTask），条件与本地查询相同：省 PROVINCE、市 CITY 为前缀，
	 * 简称 DLR_SHORT_NAME 为其中一段，品牌 CAR_BRAND_CODE，IS_E 为 1 时只要 e 车服务站
	 */
	Answer dealers(Request request) {
		List<Map<String, Object>> rows;
		if (request.params().containsKey("CURRENTPAGE")) {
			List<Map<String, Object>> all = records.table("dealers");
			int size = Integer.parseInt(request.param("PAGESIZE"));
			int from = Math.min((Integer.parseInt(request.param("CURRENTPAGE")) - 1) * size, all.size());
			rows = all.subList(from, Math.min(from + size, all.size()));
		} else {
			rows = new ArrayList<Map<String, Object>>(changedSince("dealers", request.param("LAST_UPDATED_DATE")));
			rows.removeIf(row -> !text(row, "PROVINCE").startsWith(searchField(request, "PROVINCE"))
					|| !text(row, "CITY").startsWith(searchField(request, "CITY"))
					|| !text(row, "DLR_SHORT_NAME").contains(searchField(request, "DLR_SHORT_NAME"))
					|| request.param("CAR_BRAND_CODE") != null && !fieldIs("CAR_BRAND_CODE", request.param("CAR_BRAND_CODE")).test(row)
					|| request.param("IS_E") != null && !fieldIs("IS_E", request.param("IS_E")).test(row));
		}
		return Answer.of(OK_2001, "", rows.isEmpty() ? "" : rows);
	}

	private static String searchField(Request request, String name) {
		String value = request.param(name);
		return value == null ? "" : value;
	}

	/**
	 * 2001/20010051 城市：全部，或 LAST_UPDATED_DATE 之后有变动的；没有时结果为空字符串
	 */
	Answer cities(Request request) {
		List<Map<String, Object>> rows = changedSince("cities", request.param("LAST_UPDATED_DATE"));
		return Answer.of(OK_2001, "", rows.isEmpty() ? "" : rows);
	}

	/**
	 * 没有给出时间时为全部记录。客户端的时间格式为 yyyy/MM/dd HH:mm:ss，记录中为 yyyy-MM-dd HH:mm:ss
	 */
	private List<Map<String, Object>> changedSince(String table, String since) {
		if (since == null || since.trim().isEmpty()) {
			return records.table(table);
		}
		final LocalDateTime time = dateTime(since);
		return records.select(table, row -> dateTime(text(row, "LAST_UPDATED_DATE")).isAfter(time));
	}

	private static LocalDateTime dateTime(String text) {
		return LocalDateTime.parse(text.trim().replace('/', '-').substring(0, 19), DATE_TIME);
	}

	/**
	 * 2001/20010066 违章查询城市：{"result": {省代码: {"province": 省名, "citys": [城市...]}}}，
	 * 与 assets/violation.json 一样；GetViolationCityTask 把结果原样存为 violation.json，ViolationCityActivity
	 * 读取（列出省名 getCode()，查询时省代码作 PROVINCE_CODE）
	 */
	Answer violationCities(Request request) {
		Map<String, Object> provinces = new LinkedHashMap<String, Object>();
		for (Map<String, Object> row : records.table("violationCities")) {
			Map<String, Object> province = (Map<String, Object>) provinces.get(text(row, "province"));
			if (province == null) {
				province = new LinkedHashMap<String, Object>();
				province.put("province", row.get("province_name"));
				province.put("citys", new ArrayList<Object>());
				provinces.put(text(row, "province"), province);
			}
			Map<String, Object> city = new LinkedHashMap<String, Object>(row);
			city.remove("province_name");
			city.remove("province");
			((List<Object>) province.get("citys")).add(city);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("result", provinces);
		return Answer.of(OK_2001, "", result);
	}

	/**
	 * 1006/10060003 文件下载和上传服务的地址（UpdateManager.getFileTransferServerUrl）
	 */
	Answer fileServiceUrls(Request request) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("downloadfileservice", downloadUrl);
		result.put("uploadfileservice", uploadUrl);
		return Answer.of(OK, "", result);
	}

	/**
	 * 1005/10050001 最新版本（UpdateInfo 的字段）；升级包由文件下载服务按 fileguid 提供
	 */
	Answer updateInfo(Request request) {
		Map<String, Object> version = records.first("appVersions",
				fieldIs("DEVICE_TYPE", request.param("devicetype")));
		if (version == null) {
			return Answer.of(NOT_FOUND_1005, "没有该设备类型的版本: " + request.param("devicetype"), "");
		}
		Map<String, Object> file = records.first("files", fieldIs("GUID", text(version, "FILE_GUID")));
		String latest = text(version, "LATEST_VERSION");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("fileguid", text(version, "FILE_GUID"));
		result.put("filesize", FileServices.content(file).length);
		result.put("filepath", text(file, "NAME"));
		result.put("serverurl", downloadUrl);
		result.put("latestversion", latest);
		result.put("description", text(version, "DESCRIPTION"));
		result.put("mandatory", text(version, "MANDATORY"));
		result.put("upgradeflag", isOlder(request.param("currentversion"), latest) ? "1" : "0");
		return Answer.of(OK, "", result);
	}

	/**
	 * 按点分的数字逐段比较版本号
	 */
	private static boolean isOlder(String current, String latest) {
		String[] a = (current == null ? "" : current).split("\\.");
		String[] b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	/**
	 * 1011/10110001 拉取登录用户未取过的消息，至多 number 条；取过的不再返回
	 */
	Answer pullMessages(Request request) {
		if (!sessions.touch(request.user)) {
			return Answer.of(SESSION_EXPIRED_1011, "用户会话已过期", "");
		}
		int number = Integer.parseInt(request.param("number"));
		List<String> messages = new ArrayList<String>();
		for (Map<String, Object> row : records.select("messages", fieldIs("USER_ID", request.user)
				.and(fieldIs("PULLED", "0")))) {
			if (messages.size() == number) {
				break;
			}
			messages.add(text(row, "CONTENT"));
			row.put("PULLED", "1");
		}
		return Answer.of(OK, "", messages);
	}
}
