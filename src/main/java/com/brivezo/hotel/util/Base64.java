/*
 * Thin wrapper over android.util.Base64 with NO_WRAP, so encoded text has no line breaks and
 * decoding never throws to the caller.
 */
package com.brivezo.hotel.util;

/**
 * 标准Base64编码(RFC 4648, 不换行)
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * 内容不是Base64时返回空数组
	 */
	public static byte[] decode(String str) {
		try {
			return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
