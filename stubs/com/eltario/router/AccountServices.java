/*
 * 路由服务器替身（stubs/）中账户、通知、会员积分和我的设置的服务。
 * 请求字段和应答字段取自各调用者（CarUserInfoTask、AccountInfoLoadTask、GetMemberVirtualPointsTask、
 * GetPointConsumeBillTask、UpdatePhoneTask、SendVerifyCodeTask、AccountEmailUpdateTask、
 * GetNotificationTask、GetUnReadNotificationCountTask、FeedbackTask）及其页面、适配器。
 */
package com.eltario.router;

import static com.eltario.router.RouterRecords.fieldIs;
import static com.eltario.router.RouterRecords.text;

import com.eltario.router.RouterPacket.Answer;
import com.eltario.router.RouterPacket.Request;
import com.eltario.router.RouterStandIn.Service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由服务器替身的服务：账户、常用功能、通知、会员积分、我的设置
 */
final class AccountServices {

	/** 会员卡记录中属于会员信息（Member）和积分余额（Point）的字段 */
	private static final List<String> MEMBER_FIELDS = Arrays.asList("IC_CARD_NO", "CARD_DEGREE_NAME",
			"YEAR_BUSINESS_TIMES", "JOIN_DATE", "END_DATE");
	private static final List<String> POINT_FIELDS = Arrays.asList("PV_CAN_USE_POINT", "DLR_CAN_USE_POINT",
			"MEMBER_CARD_BALANCE", "DLR_NAME");
	/** 未读消息数量的 MSG_TYPE：0 为车辆安防消息（carSecurityAlerts），其他按通知的 MSG_TYPE */
	private static final String SECURITY_MSG_TYPE = "0";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final RouterRecords records;
	private final RouterSessions sessions;

	AccountServices(RouterRecords records, RouterSessions sessions) {
		this.records = records;
		this.sessions = sessions;
	}

	/** 登记本类的服务（"服务码/功能码" → 服务） */
	void register(Map<String, Service> services) {
		services.put("2001/20010068", this::carUser);
		services.put("2001/20010014", this::memberPoints);
		services.put("2001/20010015", this::pointBills);
		services.put("2001/20010013", this::updateContactPhone);
		services.put("2001/20010084", this::updateCarUserPhone);
		services.put("2001/20010077", this::sendSms);
		services.put("2001/20010085", this::updateEmail);
		services.put("2001/20010006", this::notifications);
		services.put("2001/20010007", this::unreadCount);
		services.put("2001/20010079", this::feedback);
	}

	private static Answer expired() {
		return Answer.of(StartServices.SESSION_EXPIRED_2001, "用户缓存已过期", "");
	}

	private static Answer notFound(String message) {
		return Answer.of(StartServices.NOT_FOUND_2001, message, "");
	}

	/** 登录用户名下的这辆车的客户记录；不是时为 null */
	private Map<String, Object> customer(Request request, String field, String value) {
		return records.first("customers", fieldIs("USER_ID", request.user).and(fieldIs(field, value)));
	}

	/**
	 * 2001/20010068 车辆使用人（VIN）：列表，CarUserInfoTask 取第一条的 CUST_NAME、PHONE、CUST_NO
	 */
	Answer carUser(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		Map<String, Object> user = records.first("carUsers", fieldIs("VIN", vin));
		if (customer(request, "VIN", vin) == null || user == null) {
			return notFound("没有该车辆的使用人: " + vin);
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>(user);
		info.remove("VIN");
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(info);
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010014 会员卡及积分（IC_CARD_NO）：{"Member": [...], "Point": [...], "VirtualPoint": [...]}，
	 * 没有的部分为空字符串
	 */
	Answer memberPoints(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String cardNo = request.param("IC_CARD_NO");
		Map<String, Object> card = records.first("memberCards", fieldIs("IC_CARD_NO", cardNo));
		if (customer(request, "IC_CARD_NO", cardNo) == null || card == null) {
			return notFound("没有该会员卡: " + cardNo);
		}
		List<Map<String, Object>> virtualPoints = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("virtualPoints", fieldIs("IC_CARD_NO", cardNo))) {
			Map<String, Object> point = new LinkedHashMap<String, Object>(row);
			point.remove("IC_CARD_NO");
			virtualPoints.add(point);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("Member", Collections.singletonList(part(card, MEMBER_FIELDS)));
		result.put("Point", Collections.singletonList(part(card, POINT_FIELDS)));
		result.put("VirtualPoint", virtualPoints.isEmpty() ? "" : virtualPoints);
		return Answer.of(StartServices.OK_2001, "", result);
	}

	private static Map<String, Object> part(Map<String, Object> row, List<String> fields) {
		Map<String, Object> part = new LinkedHashMap<String, Object>();
		for (String field : fields) {
			part.put(field, row.get(field));
		}
		return part;
	}

	/**
	 * 2001/20010015 积分消费明细（IC_CARD_NO、PAGE_SIZE、CURRENT_PAGE）：新的在前；该页没有时结果为空字符串
	 */
	Answer pointBills(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String cardNo = request.param("IC_CARD_NO");
		if (customer(request, "IC_CARD_NO", cardNo) == null) {
			return notFound("没有该会员卡: " + cardNo);
		}
		List<Map<String, Object>> bills = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : records.select("pointBills", fieldIs("IC_CARD_NO", cardNo))) {
			Map<String, Object> bill = new LinkedHashMap<String, Object>(row);
			bill.remove("IC_CARD_NO");
			bills.add(0, bill);
		}
		int size = Integer.parseInt(request.param("PAGE_SIZE"));
		int from = Math.min((Integer.parseInt(request.param("CURRENT_PAGE")) - 1) * size, bills.size());
		List<Map<String, Object>> page = bills.subList(from, Math.min(from + size, bills.size()));
		return Answer.of(StartServices.OK_2001, "", page.isEmpty() ? "" : new ArrayList<Map<String, Object>>(page));
	}

	/**
	 * 2001/20010013 修改联系人（客户本人）手机号码（CUST_NO、PHONE）
	 */
	Answer updateContactPhone(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> customer = customer(request, "CUST_NO", request.param("CUST_NO"));
		if (customer == null) {
			return notFound("没有该客户: " + request.param("CUST_NO"));
		}
		customer.put("PHONE", request.param("PHONE"));
		return Answer.of(StartServices.OK_2001, "手机号码已更改", "");
	}

	/**
	 * 2001/20010084 修改用车人手机号码（USE_CUST_NO、USE_PHONE）：登录用户的车辆的使用人
	 */
	Answer updateCarUserPhone(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> user = null;
		for (Map<String, Object> customer : records.select("customers", fieldIs("USER_ID", request.user))) {
			user = records.first("carUsers", fieldIs("VIN", text(customer, "VIN"))
					.and(fieldIs("CUST_NO", request.param("USE_CUST_NO"))));
			if (user != null) {
				break;
			}
		}
		if (user == null) {
			return notFound("没有该用车人: " + request.param("USE_CUST_NO"));
		}
		user.put("PHONE", request.param("USE_PHONE"));
		return Answer.of(StartServices.OK_2001, "用车人手机号码已更改", "");
	}

	/**
	 * 2001/20010077 发送短信（PHONE、SMS：验证码短信由客户端写好），记入短信发件箱
	 */
	Answer sendSms(Request request) {
		Map<String, Object> sms = new LinkedHashMap<String, Object>();
		sms.put("PHONE", request.param("PHONE"));
		sms.put("SMS", request.param("SMS"));
		sms.put("SENT_DATE", LocalDateTime.now().format(DATE_TIME));
		records.table("sms").add(sms);
		return Answer.of(StartServices.OK_2001, "短信已发送", "");
	}

	/**
	 * 2001/20010085 修改电子邮箱：请求为账户页的客户车辆信息（VIN 等）和新的 EMAIL
	 */
	Answer updateEmail(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		Map<String, Object> customer = customer(request, "VIN", request.param("VIN"));
		if (customer == null) {
			return notFound("没有该车辆的客户: " + request.param("VIN"));
		}
		customer.put("EMAIL", request.param("EMAIL"));
		return Answer.of(StartServices.OK_2001, "验证邮件已发送", "");
	}

	/**
	 * 2001/20010006 通知中心（VIN、PAGE_SIZE；加载更多时另有 LAST_ID：上一批最后一条的 MSG_ID）：
	 * 新的在前，至多 PAGE_SIZE 条；发出的通知从此算作已读。没有时结果为空字符串
	 */
	Answer notifications(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		if (customer(request, "VIN", vin) == null) {
			return notFound("没有该车辆的客户: " + vin);
		}
		int lastId = request.param("LAST_ID") == null ? Integer.MAX_VALUE : Integer.parseInt(request.param("LAST_ID"));
		List<Map<String, Object>> rows = records.select("notifications",
				row -> fieldIs("VIN", vin).test(row) && Integer.parseInt(text(row, "MSG_ID")) < lastId);
		Collections.sort(rows, (a, b) -> Integer.compare(Integer.parseInt(text(b, "MSG_ID")),
				Integer.parseInt(text(a, "MSG_ID"))));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows.subList(0, Math.min(Integer.parseInt(request.param("PAGE_SIZE")), rows.size()))) {
			Map<String, Object> notification = new LinkedHashMap<String, Object>(row);
			notification.remove("VIN");
			page.add(notification);
			row.put("IS_READ", "1");
		}
		return Answer.of(StartServices.OK_2001, "", page.isEmpty() ? "" : page);
	}

	/**
	 * 2001/20010007 未读消息数量（VIN，可有 MSG_TYPE）：{"UNREAD_COUNT": n}
	 */
	Answer unreadCount(Request request) {
		if (!sessions.touch(request.user)) {
			return expired();
		}
		String vin = request.param("VIN");
		if (customer(request, "VIN", vin) == null) {
			return notFound("没有该车辆的客户: " + vin);
		}
		String type = request.param("MSG_TYPE");
		List<Map<String, Object>> unread;
		if (type == null) {
			unread = records.select("notifications", fieldIs("VIN", vin).and(fieldIs("IS_READ", "0")));
		} else if (SECURITY_MSG_TYPE.equals(type)) {
			unread = records.select("carSecurityAlerts", fieldIs("VIN", vin).and(fieldIs("IS_READ", "0")));
		} else {
			unread = records.select("notifications", fieldIs("VIN", vin).and(fieldIs("IS_READ", "0"))
					.and(fieldIs("MSG_TYPE", type)));
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("UNREAD_COUNT", unread.size());
		return Answer.of(StartServices.OK_2001, "", result);
	}

	/**
	 * 2001/20010079 意见反馈（VIN、CUST_NAME、CUST_CONTACT、FEEDBACK_TYPE、FEEDBACK_DESC、PHONE_MODEL、
	 * PHONE_SYS_VERSION、APP_VERSION）：记下反馈，结果为空字符串（FeedbackTask 以此为成功）
	 */
	Answer feedback(Request request) {
		Map<String, Object> feedback = new LinkedHashMap<String, Object>();
		for (String field : Arrays.asList("VIN", "CUST_NAME", "CUST_CONTACT", "FEEDBACK_TYPE", "FEEDBACK_DESC",
				"PHONE_MODEL", "PHONE_SYS_VERSION", "APP_VERSION")) {
			feedback.put(field, request.param(field));
		}
		feedback.put("CREATED_DATE", LocalDateTime.now().format(DATE_TIME));
		records.table("feedbacks").add(feedback);
		return Answer.of(StartServices.OK_2001, "感谢您的反馈", "");
	}
}
