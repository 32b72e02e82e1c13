/*
 * 路由服务器替身（stubs/）的数据：启动时从 router-data.json 读入内存，
 * 写操作只改内存中的这份，直到替身停止。
 */
package com.eltario.router;

import com.lorrirex.common.data.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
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

	/**
	 * 登录用户 userId 名下这辆车（VIN）的客户记录；不是时为 null
	 */
	Map<String, Object> customerCar(String userId, String vin) {
		return first("customers", fieldIs("USER_ID", userId).and(fieldIs("VIN", vin)));
	}

	/**
	 * 专营店的全称；没有该专营店时为空字符串
	 */
	String dealerName(String dealerCode) {
		Map<String, Object> dealer = first("dealers", fieldIs("DLR_CODE", dealerCode));
		return dealer == null ? "" : text(dealer, "DLR_FULL_NAME");
	}

	/**
	 * 新记录的编号：表中数字编号 field 的最大值加一
	 */
	int nextId(String table, String field) {
		int max = 0;
		for (Map<String, Object> row : table(table)) {
			max = Math.max(max, Integer.parseInt(text(row, field)));
		}
		return max + 1;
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

	/**
	 * 按数字编号 idField 从大到小排序，只取编号小于 lastId 的（lastId 为空时不限），至多 size 条
	 */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, final String idField,
			String lastId, int size) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (lastId == null || lastId.isEmpty() || Integer.parseInt(text(row, idField)) < Integer.parseInt(lastId)) {
				sorted.add(row);
			}
		}
		sorted.sort(Comparator.comparing((Map<String, Object> row) -> Integer.parseInt(text(row, idField))).reversed());
		return sorted.subList(0, Math.min(size, sorted.size()));
	}

	static String text(Map<String, Object> row, String field) {
		Object value = row.get(field);
		return value == null ? "" : value.toString();
	}
}
