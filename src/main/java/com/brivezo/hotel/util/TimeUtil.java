/*
 * Converts between epoch milliseconds and formatted strings with a new SimpleDateFormat on each
 * call, using the default time zone and locale. It also builds date strings and second-based
 * timestamps.
 */
package com.brivezo.hotel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class TimeUtil {

	/**
	 * 把毫秒时间按指定格式转为字符串
	 */
	public static String formatTimeUsingPattern(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 把字符串按指定格式转为毫秒时间, 为空或格式不对时返回0
	 */
	public static long formatTime(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 生成yyyy-MM-dd格式的日期, month从0开始(与DatePicker一致)
	 */
	public static String buildTimeStr(int year, int month, int day) {
		// Example: month 0 and day 5 give the zero-padded parts 01 and 05.
		return String.format("%04d-%02d-%02d", year, month + 1, day);
	}

	/**
	 * 登录用的时间戳: 当前时间的秒数
	 */
	public static Long buildTimestamp() {
		return System.currentTimeMillis() / 1000;
	}
}
