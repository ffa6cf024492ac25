package com.brivezo.hotel.net;

/**
 * 服务器地址
 */
public class HttpUtil {
	/**
	 * Address of the service. The system property brivezo.host overrides it, which is how the tests
	 * and the start command point the app at the server replacement.
	 */
	public static final String DEFAULT_HOST = System.getProperty("brivezo.host",
			"http://localhost:8090/hotel");

	/**
	 * Address of the map web service (coordinate conversion, static map images); the system property
	 * brivezo.map.host overrides it.
	 */
	public static final String MAP_HOST = System.getProperty("brivezo.map.host", "http://api.map.baidu.com");

	/**
	 * 是否为完整的http(s)地址
	 */
	public static boolean isFullUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}
}
