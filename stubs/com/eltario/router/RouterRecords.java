/*
 * 路由服务器替身（stubs/）的数据：启动时从 router-data.json 读入内存，
 * 写操作只改内存中的这份，直到替身停止。
 */
package com.eltario.router;

import com.lorrirex.common.data.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 各表的记录（每条记录是字段名到字符串值的 Map）和设置
 */
final class RouterRecords {

	private static final String DATA_FILE = "router-data.json";

	private final Map<String, Object> data;

	private RouterRecords(Map<String, Object> data) {
		this.data = data;
	}

	static RouterRecords load() throws IOException {
		InputStream in = RouterRecords.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IOException("类路径上没有 " + DATA_FILE);
		}
		try {
			return new RouterRecords(JsonUtil.getJsonObjectMapper().readValue(in, Map.class));
		} finally {
			in.close();
		}
	}

	/**
	 * 表本身（可增删记录）
	 */
	List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	List<Map<String, Object>> select(String table, Predicate<Map<String, Object>> condition) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (condition.test(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	Map<String, Object> first(String table, Predicate<Map<String, Object>> condition) {
		List<Map<String, Object>> rows = select(table, condition);
		return rows.isEmpty() ? null : rows.get(0);
	}

	String setting(String name) {
		return String.valueOf(((Map<String, Object>) data.get("settings")).get(name));
	}

	/**
	 * 字段值（不区分大小写）是否等于给定的值
	 */
	static Predicate<Map<String, Object>> fieldIs(final String field, final String value) {
		return row -> value != null && value.equalsIgnoreCase(text(row, field));
	}

	static String text(Map<String, Object> row, String field) {
		Object value = row.get(field);
		return value == null ? "" : value.toString();
	}
}
