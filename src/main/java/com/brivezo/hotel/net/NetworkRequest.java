/*
 * Opens HTTP connections after checking device connectivity and the settings from
 * ConfigureManager. checkNetworkStatus either returns true or throws a NetworkConnectionException
 * whose code names the failed check. buildURLConnection and buildRequestInputStream run that check
 * before buildConnection. buildConnection connects directly when Wi-Fi or a non-cmwap mobile link
 * is up, and through a proxy when the default APN is cmwap. buildRequestInputStream also sets
 * timeouts, writes a POST body and turns any non-2xx response into code 15.
 */
package com.brivezo.hotel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brivezo.hotel.core.ConfigureManager;
import com.brivezo.hotel.log.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkRequest {

	public static final String HTTP_METHOD_GET = "GET";

	public static final String HTTP_METHOD_POST = "POST";

	public static final String POSTDATA_ENCODING = "UTF-8";

	private Context context;

	/**
	 * Supplies the network-enabled switch and the Wi-Fi-only flag, plus the timeout that
	 * buildRequestInputStream applies.
	 */
	private ConfigureManager mConfigureManager;

	public NetworkRequest(Context context) {
		this.context = context;
		mConfigureManager = new ConfigureManager(context);
	}

	/**
	 * Checks run in a fixed order: code 14 when neither Wi-Fi nor mobile is available, 13 when the
	 * settings turn networking off, and 12 when Wi-Fi-only mode is set and Wi-Fi is not connected.
	 * A device with no networks therefore reports 14 even when networking is also turned off.
	 */
	public boolean checkNetworkStatus() throws NetworkConnectionException { 
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (!wifiNetworkInfo.isAvailable() && !mobileNetworkInfo.isAvailable()) {
			//当手机没有任何网络
			throw new NetworkConnectionException(14);
		}
		if (mConfigureManager != null) {
			if(!mConfigureManager.isNetworkOpen()){
				throw new NetworkConnectionException(13);
			}
			if (mConfigureManager.isWifiOnly() && !isWifiOpen()) {
				//手机处于wifi only模式
				throw new NetworkConnectionException(12);
			}
		}
		return true;
	}
	/**
	 * An empty or null URL fails with MalformedURLException before any connectivity check runs.
	 */
	public HttpURLConnection buildURLConnection(String strUrl) throws MalformedURLException, IOException, NetworkConnectionException {
		if (TextUtils.isEmpty(strUrl)) {
			throw new MalformedURLException();
		}
		if (!checkNetworkStatus()) {
			return null;
		} else {
			return buildConnection(strUrl);
		}
	}

	/**
	 * 此函数是用来判断是否接入wifi网络
	 * 
	 * @return 若连接返回true, 若没有连接返回false
	 */
	private boolean isWifiOpen() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 此函数是用来判断是否接入cmwap网络
	 * 
	 * @return 若连接返回true, 若没有连接返回false
	 */
	private boolean isCMWAPOpen() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		ApnManager apnManager = new ApnManager(context);
		if (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && apnManager.isCmwapDefaultApn() && mobileNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 此函数是用来判断是否接入手机网络
	 * @return 若连接返回true, 若没有连接返回false
	 */
	private boolean isMobileNetworkOpen() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without mobile data has no info for it.
		if (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * 绑定网络连接
	 * @return  连接
	 */
	private HttpURLConnection buildConnection(String strUrl) throws MalformedURLException, IOException, NetworkConnectionException {
		if (mConfigureManager != null && !mConfigureManager.isNetworkOpen()) {			
			throw new NetworkConnectionException(13);
		}
		// Taken when Wi-Fi is down and either mobile data is down or the default APN is cmwap.
		// With cmwap the request goes through a fixed HTTP proxy; otherwise there is no usable
		// link and code 14 is thrown.
		if (isWifiOpen() == false && (isMobileNetworkOpen() == false || isCMWAPOpen() == true)) {//当手机网络连接的Apn类型为cmwap，需要对Apn进行设置
			if (isCMWAPOpen() == true) {
				URL url;
				// Any URL that HttpUtil.isFullUrl rejects is treated as a path and prefixed with
				// HttpUtil.DEFAULT_HOST.
				if (!HttpUtil.isFullUrl(strUrl)) {
					url = new URL(HttpUtil.DEFAULT_HOST + strUrl);
				} else {
					url = new URL(strUrl);
				}
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(proxy);
				setRequestParams(urlConnection);
				return urlConnection;
			} else {
				//当手机没有任何网络
				throw new NetworkConnectionException(14);
			}
		} else {
			// Reached with Wi-Fi connected or with a non-cmwap mobile link; only the mobile case
			// can fail this Wi-Fi-only check.
			if (mConfigureManager.isWifiOnly() && !isWifiOpen()) {
				//手机处于wifi only模式
				throw new NetworkConnectionException(12);
			}
			URL url;
			if (HttpUtil.isFullUrl(strUrl)) {
				url = new URL(strUrl);
			} else {
				url = new URL(HttpUtil.DEFAULT_HOST + strUrl);
			}
			HttpURLConnection urlConnection;
			if (url.getProtocol().toLowerCase().equals("https")) {
				// keeps the default certificate and host name checks
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
				urlConnection = httpsURLConnection;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			setRequestParams(urlConnection);
			return urlConnection;
		}	 	
	}

	/**
	 * Sets the custom user agent header.
	 * @param hc
	 */
	private void setRequestParams(HttpURLConnection hc) {
		if (hc == null || mConfigureManager == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		hc.setRequestProperty("custom_UA", sb.toString());
	}

	/**
	 * @return true if network is available; false otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnected()) {
			return true;
		}
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnected()) {			
			return true;
		}
		return false;
	}

	/**
	 * Builds the connection through checkNetworkStatus and buildConnection, so it throws the same
	 * codes 12 to 14. The method argument must be non-null, and postData must be non-null for
	 * POST.
	 */
	public InputStream buildRequestInputStream(String url, String method, byte[] postData) 
			throws MalformedURLException, NetworkConnectionException, IOException {
		if (TextUtils.isEmpty(url)) {
			throw new MalformedURLException();
		}
		InputStream inStream = null;
		if (!checkNetworkStatus()) {
			return null;
		} else {
			HttpURLConnection httpURLConnection = buildConnection(url);

			// One configured value is used for both read and connect timeouts, and both must be
			// set before connecting, which a POST's getOutputStream already does.
			httpURLConnection.setReadTimeout(mConfigureManager.getDefaultTimeOut());
			httpURLConnection.setConnectTimeout(mConfigureManager.getDefaultTimeOut());

			// Any method other than POST or GET keeps the connection's default request method,
			// which for HttpURLConnection is GET.
			if (method.equals(HTTP_METHOD_POST)) {
				httpURLConnection.setRequestMethod(HTTP_METHOD_POST);
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
				dataOutputStream.write(postData);
				dataOutputStream.flush();
				dataOutputStream.close();
			} else if (method.equals(HTTP_METHOD_GET)) {
				httpURLConnection.setRequestMethod(HTTP_METHOD_GET);
			}

			// For POST, getOutputStream above has already connected, so this call then has no
			// further effect.
			httpURLConnection.connect();

			int responseCode = httpURLConnection.getResponseCode();

			// Integer division keeps only the status class: 204 gives 2 and passes. 304 or 404
			// give 3 or 4, so the connection is dropped and code 15 is thrown with the status in
			// the message.
			if (responseCode / 100 != 2) {
				Log.w("connection error, request code: " + responseCode);
				httpURLConnection.disconnect();
				throw new NetworkConnectionException(15, "code=" + responseCode);
			}

			// The caller owns the returned stream and must close it.
			inStream = httpURLConnection.getInputStream();
		}

		return inStream;
	}

}
