/*
 * Validates and measures user text: emptiness that treats null as empty, a whole-string mail
 * regex, and a length count where characters below 128 weigh half.
 */
package com.torbelio.lib.util;

import java.util.regex.Pattern;

/**
 * 文本工具
 */
public class TextUtil {

	private static final Pattern MAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * null或空串返回true
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * 检查邮箱格式，如name@host.com
	 */
	public static boolean checkMailFormat(String mail) {
		return mail != null && MAIL_PATTERN.matcher(mail).matches();
	}

	/**
	 * 按微博规则计算字数：ASCII字符算半个字，其他字符算一个字，不足一个字按一个字计<br>
	 * 如"ab"为1，"abc"为2，"中文"为2，null为0
	 */
	public static int calculateWeiboLength(CharSequence text) {
		if (text == null) {
			return 0;
		}
		int halves = 0;
		for (int i = 0; i < text.length(); i++) {
			// Counts in halves so rounding happens once: "a中" gives 1 + 2 = 3 halves, and (3 + 1)
			// / 2 = 2.
			halves += text.charAt(i) < 128 ? 1 : 2;
		}
		return (halves + 1) / 2;
	}
}
