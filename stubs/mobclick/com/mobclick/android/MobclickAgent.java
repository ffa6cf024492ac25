package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (com.mobclick.android), which no registry here serves.
 * It has the four calls the app makes and does nothing: analytics is not rebuilt.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
