package com.eltario.dfnapp.util;

/**
 * 按拼音首字母比较的工具，用于列表的字母索引
 */
public final class CompareUtils {

	private CompareUtils() {
	}

	/**
	 * 比较两个字符串的拼音首字母（汉字取拼音首字母，不区分大小写）
	 * @param lhs 字符串，如名称的第一个字
	 * @param rhs 索引字符
	 * @return 首字母相同时返回true
	 */
	public static boolean compare(String lhs, String rhs) {
		String left = StringUtils.toPinyinInitials(lhs);
		String right = StringUtils.toPinyinInitials(rhs);
		if (left == null || right == null) return false;
		return left.equalsIgnoreCase(right);
	}
}
