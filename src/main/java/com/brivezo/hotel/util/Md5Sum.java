/*
 * Hex-encodes each digest byte with %02x after masking with 0xff, so negative bytes print as two
 * digits; for example, -1 becomes "ff".
 */
package com.brivezo.hotel.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class Md5Sum {

	/**
	 * 返回字符串UTF-8编码的MD5, 32位小写十六进制
	 */
	public static String makeMd5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
