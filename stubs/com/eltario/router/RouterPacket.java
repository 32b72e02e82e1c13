/*
 * 路由服务器替身（stubs/）的报文格式：真正的路由服务器 LYAPPServer 无法获得。
 * 按 com.lorrirex.common.data.DataBuilder 的写法读取表单字段 json，
 * 按 DataParser 的读法写出应答，加密解密用 com.lorrirex 自己的 Cipher 类。
 */
package com.eltario.router;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrirex.common.cipher.AESCipher;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.cipher.DESCipher;
import com.lorrirex.common.cipher.DESedeCipher;
import com.lorrirex.common.cipher.NoneCipher;
import com.lorrirex.common.data.DataManager;
import com.lorrirex.common.data.JsonUtil;
import com.lorrirex.common.enums.CipherType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 路由报文的读写
 */
final class RouterPacket {

	/** 路由层的错误码：成功、报文无法读取、无权访问（动态密钥未知） */
	static final String OK = "0000";
	static final String UNREADABLE = "10040001";
	static final String ACCESS_DENIED = "10040010";

	private final ObjectMapper mapper = JsonUtil.getJsonObjectMapper();
	private final RouterSessions sessions;

	RouterPacket(RouterSessions sessions) {
		this.sessions = sessions;
	}

	/**
	 * 与 DataManager 相同的算法选择
	 */
	static BaseCipher cipher(CipherType cipherType, String key)
			throws UnsupportedEncodingException {
		switch (cipherType) {
		case DES:
			return new DESCipher(key, false);
		case AES:
			return new AESCipher(key, false);
		case DESede:
			return new DESedeCipher(key, false);
		default:
			return new NoneCipher();
		}
	}

	/**
	 * 读取请求：表单字段 json → URL 解码 → 外层 data（默认密钥）→ body（默认或动态密钥）
	 */
	Request read(String form) throws Refused {
		Request request = new Request();
		String body;
		try {
			Map<String, Object> packet = mapper.readValue(
					URLDecoder.decode(formField(form, "json"), DataManager.CHARSET_NAME), Map.class);
			request.protocolVersion = String.valueOf(packet.get("protocolversion"));
			request.cipherType = CipherType.valueOf(Byte.parseByte(packet.get("encrytype").toString()));
			if (request.cipherType == CipherType.None) {
				Map<String, Object> data = (Map<String, Object>) packet.get("data");
				request.user = (String) data.get("user");
				request.bodyCipher = new NoneCipher();
				request.body = (Map<String, Object>) data.get("body");
				return request;
			}
			Map<String, Object> data = mapper.readValue(DataManager.getInstance()
					.getDefaultCipher().decrypt((String) packet.get("data")), Map.class);
			request.user = (String) data.get("user");
			request.isDefault = "1".equals(data.get("isdefault"));
			request.bodyCipher = request.isDefault ? DataManager.getInstance()
					.getDefaultCipher(request.cipherType) : sessions.cipher(request.user, request.cipherType);
			body = (String) data.get("body");
		} catch (Exception e) {
			throw new Refused(UNREADABLE, "报文无法读取: " + e);
		}
		if (request.bodyCipher == null) {
			throw new Refused(ACCESS_DENIED, "用户没有登录，无法解密: " + request.user);
		}
		try {
			request.body = mapper.readValue(request.bodyCipher.decrypt(body), Map.class);
		} catch (Exception e) {
			throw new Refused(UNREADABLE, "body 无法解密: " + e);
		}
		return request;
	}

	private static String formField(String form, String name) throws UnsupportedEncodingException {
		for (String pair : form.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0 && pair.substring(0, at).equals(name)) {
				return URLDecoder.decode(pair.substring(at + 1), "ISO-8859-1");
			}
		}
		throw new IllegalArgumentException("表单中没有字段 " + name);
	}

	/**
	 * 写出应答：请求读不出时用不加密的格式
	 */
	String write(Request request, Answer answer) throws Exception {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("error", answer.businessError);
		body.put("errormessage", answer.businessMessage);
		body.put("result", answer.result);

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("error", answer.error);
		data.put("errormassage", answer.errorMessage);

		Map<String, Object> packet = new LinkedHashMap<String, Object>();
		packet.put("protocolversion", request == null ? "1.0" : request.protocolVersion);
		if (request == null || request.cipherType == CipherType.None) {
			packet.put("encrytype", String.valueOf(CipherType.None.value()));
			data.put("body", body);
			packet.put("data", data);
		} else {
			packet.put("encrytype", String.valueOf(request.cipherType.value()));
			data.put("isdefault", request.isDefault ? "1" : "0");
			data.put("body", request.bodyCipher.encrypt(mapper.writeValueAsString(body)));
			packet.put("data", DataManager.getInstance().getDefaultCipher(request.cipherType)
					.encrypt(mapper.writeValueAsString(data)));
		}
		return URLEncoder.encode(mapper.writeValueAsString(packet), DataManager.CHARSET_NAME);
	}

	/**
	 * 解开后的请求
	 */
	static final class Request {
		String protocolVersion;
		CipherType cipherType;
		boolean isDefault = true;
		String user;
		BaseCipher bodyCipher;
		/** 路由请求为 servercode、functioncode、params；文件请求为 FileDataParam 的各字段 */
		Map<String, Object> body;

		String code() {
			return body.get("servercode") + "/" + body.get("functioncode");
		}

		Map<String, Object> params() {
			Object params = body.get("params");
			return params instanceof Map ? (Map<String, Object>) params : new HashMap<String, Object>();
		}

		String param(String name) {
			Object value = params().get(name);
			return value == null ? null : value.toString();
		}

		String field(String name) {
			Object value = body.get(name);
			return value == null ? null : value.toString();
		}
	}

	/**
	 * 应答：路由层错误码与业务错误码、结果
	 */
	static final class Answer {
		final String error;
		final String errorMessage;
		final String businessError;
		final String businessMessage;
		final Object result;

		private Answer(String error, String errorMessage, String businessError,
				String businessMessage, Object result) {
			this.error = error;
			this.errorMessage = errorMessage;
			this.businessError = businessError;
			this.businessMessage = businessMessage;
			this.result = result;
		}

		/** 路由成功，业务结果由各服务给出 */
		static Answer of(String businessError, String businessMessage, Object result) {
			return new Answer(OK, "成功", businessError, businessMessage, result);
		}

		/** 路由层拒绝 */
		static Answer refused(String error, String message) {
			return new Answer(error, message, error, message, "");
		}
	}

	/**
	 * 路由层拒绝请求
	 */
	static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}
}
