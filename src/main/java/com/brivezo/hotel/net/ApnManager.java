/*
 * Queries ConnectivityManager through the stored context on each call, so the answer follows the
 * current network; it is false with no active network or on Wi-Fi.
 */
package com.brivezo.hotel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 接入点(APN)信息
 */
public class ApnManager {
	private Context context;

	public ApnManager(Context context) {
		this.context = context;
	}

	/**
	 * 当前的移动网络是否通过中国移动的cmwap接入点
	 */
	public boolean isCmwapDefaultApn() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}
}
