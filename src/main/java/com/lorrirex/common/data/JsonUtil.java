/*
 * Creates a fresh Jackson ObjectMapper on every call, set so that JSON fields with no matching
 * Java property are skipped instead of failing.
 */
package com.lorrirex.common.data;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类
 */
public class JsonUtil {

	/**
	 * 取得一个新的ObjectMapper。
	 * 每次新建，调用者（如DataBuilder）可以各自设置MixIn和命名策略而互不影响。
	 * 
	 * @return ObjectMapper
	 */
	public static ObjectMapper getJsonObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return objectMapper;
	}
}
