package com.brivezo.hotel.protocol;

import com.brivezo.hotel.net.NetworkConnectionException;

/**
 * Constants shared by the service classes. The status codes here are compared with the "status"
 * field that BrivezoServiceResult reads from each reply.
 */
public interface IBrivezoServiceBase {

	/**
	 * 点播app接口服务端返回的编码格式
	 */
	public final static String RESPONSE_JSON_ENCODING = "GBK";

	/**
	 * 当前网络不可用
	 */
	public final static int NETWORK_UNAVAILALBE = 400;
	/**
	 * 当前不给力
	 */
	public final static String NETWORK_UNAVAILABLE_TOAST = "当前网络不给力哦，请检查下网络连接吧";

	/**
	 * 服务action
	 */
	public final static String SERVICE_ACTION_USER_LOGIN = "user_login";
	public final static String SERVICE_ACTION_USER_GET_VALIDCODE = "user_get_validcode";
	public final static String SERVICE_ACTION_USER_REGISTER = "user_register";
	public final static String SERVICE_ACTION_USER_QUERY_INFO = "user_query_info";
	public final static String SERVICE_ACTION_USER_MODIFY_INFO = "user_modify_info";
	public final static String SERVICE_ACTION_USER_SAVE_POSITION = "user_save_position";
	public final static String SERVICE_ACTION_APP_QUERY_LOCATION = "app_query_location";
	public final static String SERVICE_ACTION_APP_QUERY_CINEMA = "app_query_cinema";
	public final static String SERVICE_ACTION_APP_QUERY_FILM = "app_query_film";
	public final static String SERVICE_ACTION_APP_QUERY_FILM_INFO = "app_query_film_info";
	public final static String SERVICE_ACTION_APP_QUERY_ORDER = "app_query_order";
	public final static String SERVICE_ACTION_APP_QUERY_BID = "app_query_bid";
	public final static String SERVICE_ACTION_APP_QUERY_OFF = "app_query_off";
	public final static String SERVICE_ACTION_APP_LOCK_SEAT = "app_lock_seat";
	public final static String SERVICE_ACTION_APP_UNLOCK_SEAT = "app_unlock_seat";
	public final static String SERVICE_ACTION_APP_BID = "app_bid";
	public final static String SERVICE_ACTION_USER_IMPREST = "user_imprest";
	public final static String SERVICE_ACTION_USER_QUERY_ORDER = "user_query_order";
	public final static String SERVICE_ACTION_APP_BUY = "app_buy";
	public final static String SERVICE_ACTION_APP_SIGN = "app_sign";
	public final static String SERVICE_ACTION_APP_BLESSING_WORDS = "app_blessing_words";

	public final static String SERVICE_ACTION_APP_QUERY_AREA = "app_query_area";
	public final static String SERVICE_ACTION_USER_QUERY_COUPON_CINEMA = "user_query_coupon_cinema";

	public final static String SERVICE_ACTION_APP_BUY_COUPON = "app_buy_coupon";

	public final static String SERVICE_ACTION_APP_BUY_TICKET = "app_buy_ticket";
	public final static String SERVICE_ACTION_USER_CANCEL_ORDER = "user_cancel_order";

	public final static String SERVICE_ACTION_USER_SIMPLE_TRADE = "user_simple_trade";
	public final static String SERVICE_ACTION_APP_BALANCE_PAY_COUPON = "app_balance_pay_coupon";
	public final static String SERVICE_ACTION_APP_BALANCE_PAY = "app_balance_pay";


	/**
	 * The server sends this status when the login session has expired. BrivezoServiceResult shows a
	 * re-login toast when it sees it, and still hands the result to the caller.
	 */
	public final static int LOGIN_EXPIRED = -99;



	/**
	 * Imprest type codes. Each payment channel has its own value from 1 to 3, so the values must
	 * stay distinct.
	 */
	public static final int IMPREST_TYPE_ALIPAY = 1;
	//移动钱包支付
	public static final int IMPREST_TYPE_MWALLETPAY = 2;
	//银联支付
	public static final int IMPREST_TYPE_UNIONPAY = 3;


	/**
	 * 查询地址类型: 城
	 */
	public final static int TYPE_QUERY_LOCATION_CITY = 2;
	/**
	 * 查询地址类型: 区
	 */
	public final static int TYPE_QUERY_LOCATION_DISTRICT = 3;
	/**
	 * 查询地址类型: 商圈
	 */
	public final static int TYPE_QUERY_LOCATION_AREA = 4;
	
	
	/**
	 * Runs the request. BrivezoService does not throw when offline: it returns a result with status
	 * NETWORK_UNAVAILALBE (400). It returns null when the request fails.
	 */
	public BrivezoServiceResult makeRequest() throws NetworkConnectionException;
	
}
