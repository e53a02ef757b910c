/*
 * Produces the account_s signature as the lowercase hex MD5 of the UTF-8 bytes of the user name
 * and password, joined with no separator.
 */
package com.torbelio.lib.util;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class MD5Util {

	/**
	 * 小写十六进制的MD5摘要（UTF-8编码）
	 */
	private static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking each nibble removes sign extension: byte -1 gives high 15 and low 15,
				// written as "ff"; 16 bytes give 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 登录与注册请求的账户签名account_s：用户名与密码连接后的MD5
	 */
	public static String getAccountS(String userName, String passWord) {
		return getMD5(userName + passWord);
	}
}
