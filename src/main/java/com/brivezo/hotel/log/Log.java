/*
 * Wraps android.util.Log so that every level logs under the single tag BrivezoHotel;
 * String.valueOf turns a null message into the text "null".
 */
package com.brivezo.hotel.log;

/**
 * 应用日志: 所有日志使用同一个TAG, 消息可以为null
 */
public class Log {
	private static final String TAG = "BrivezoHotel";

	public static void d(String msg) {
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, String.valueOf(msg));
	}
}
