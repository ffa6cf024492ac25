/*
 * Holds process-wide state in static fields that onCreate sets up once: the login and
 * selected-city preferences, the selected city, a device identifier and a main-thread Handler used
 * for locating. The static helpers reach Instance, the preferences or locateHandler, so onCreate
 * must run before any of them. Locating is a one-shot cycle: locateGPS sets hasLocateListener and
 * then either uses a last known fix or waits for one update. endLocate always clears the flag,
 * removes the listener and notifies a waiting afreshHandler once. The class also writes downloaded
 * images to a cache directory under MD5-named files and reads them back.
 */
package com.brivezo.hotel.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brivezo.hotel.activity.ActivityPivotHome;
import com.brivezo.hotel.activity.ActivitySubAccountLogin;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoArea;
import com.brivezo.hotel.entity.BrivezoGeoPoint;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.util.BMapUtil;
import com.brivezo.hotel.util.Md5Sum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用全局状态: 登录信息、选定的城市与区域、定位结果、屏幕尺寸、各支点页面和图片缓存
 */
public class BriveZoApp extends Application {

	/**
	 * 区域类型: 全市, 行政区, 商圈
	 */
	public enum RegionType {
		WholeCity, District, Area
	}

	/** 定位超时时间 */
	private static final long LOCATE_TIMEOUT = 10 * 1000;

	/**
	 * Set in onCreate; every helper that needs a Context or resources reads it, so none of them
	 * can be used before the Application is created.
	 */
	public static BriveZoApp Instance;
	/** 渠道名称 */
	public static String CHANNEL_NAME = "brivezo";
	/** 设备号 */
	public static String DEVICE_ID;
	/** 首次启动标志所在的配置文件名 */
	public static String IsFirst = "is_first";

	public static int ScreenWidth;
	public static int ScreenHeight;

	/** 当前显示的子页面类型 */
	public static Class<?> ActivityType;

	public static String Session_id;
	public static int userId = -1;
	public static String Mobile;
	public static String Balance;

	public static SharedPreferences sIsFirstPreference;
	public static SharedPreferences sLoginPreference;
	public static SharedPreferences sMySelectedAreaPreferences;
	public static SharedPreferences.Editor sEditor;

	/** 当前选定的城市 */
	public static BrivezoArea mySelectedArea;
	/**
	 * Starts as WholeCity; AdapterRegion overwrites the type, id and name together when the user
	 * picks a region.
	 */
	public static RegionType sRegionType = RegionType.WholeCity;
	public static String sRegionId;
	public static String sRegionName;

	public static boolean setHotelRoomRefresh = true;
	public static boolean setNearestHotelRefresh;
	public static boolean showActivityInfo;

	/** 定位结果(十进制度), 没有定位结果时为"" */
	public static String latitudeGcj = "";
	public static String longitudeGcj = "";
	/** 定位进行中 */
	public static boolean hasLocateListener;
	/** 一次定位结束后(无论是否成功)收到消息1 */
	public static Handler afreshHandler;

	/**
	 * Keyed by the parent name given to registerPivot; registering again under the same name
	 * replaces the earlier pivot.
	 */
	private static Map<String, ActivityPivotHome> pivotMap = new HashMap<String, ActivityPivotHome>();
	private static List<Bitmap> largeImages = new ArrayList<Bitmap>();

	private static Handler locateHandler;

	/**
	 * Registered by locateGPS for a single update; the first fix is stored and ends the cycle, and
	 * ending the cycle also unregisters this listener.
	 */
	private static LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLocation(location);
			endLocate();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 定位结束: 超时、没有可用的定位方式或已有定位结果 */
	private static Runnable locateEnd = new Runnable() {
		@Override
		public void run() {
			endLocate();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Instance = this;
		sLoginPreference = getSharedPreferences("login_info", MODE_PRIVATE);
		sMySelectedAreaPreferences = getSharedPreferences("my_selected_area", MODE_PRIVATE);
		// 保存过选择的城市时使用该城市, 否则城市id为"-1"(未选择)
		if (sMySelectedAreaPreferences.contains(BMapUtil.MY_LATEST_SELECTED_CITY_ID)) {
			mySelectedArea = BMapUtil.getMyLatestSelectedArea();
		} else {
			mySelectedArea = BMapUtil.getInitAppSelectedArea();
		}
		// getDeviceId can throw SecurityException when the phone-state permission is missing; the
		// catch leaves DEVICE_ID null, so the ANDROID_ID fallback below takes over.
		try {
			DEVICE_ID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Log.w("no device id: " + e.getMessage());
		}
		// The same fallback also covers a device whose getDeviceId returns null.
		if (DEVICE_ID == null) {
			DEVICE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Bound to the main looper, so locateEnd runs on the UI thread, the same thread that
		// requestLocationUpdates delivers updates to.
		locateHandler = new Handler(Looper.getMainLooper());
		ImageMaster.getImageMaster();
	}

	public static String getCityId() {
		return mySelectedArea.getCityId();
	}

	public static String getAreaId() {
		return mySelectedArea.getAreaId();
	}

	public static BrivezoGeoPoint getCityPoint() {
		return mySelectedArea.getCityPoint();
	}

	/**
	 * 选定的城市名称, 选了行政区时加上行政区名称
	 */
	public static String getSelectedCityDistrictName() {
		String name = mySelectedArea.getCityName();
		String district = mySelectedArea.getDistrictName();
		// Example: city "Beijing" with district "Chaoyang" gives "Beijing Chaoyang"; a null or
		// empty district leaves only the city name.
		if (district != null && district.length() > 0) {
			name += " " + district;
		}
		return name;
	}

	public static Map<String, ActivityPivotHome> getPivotMap() {
		return pivotMap;
	}

	public static void registerPivot(String parent, ActivityPivotHome pivot) {
		pivotMap.put(parent, pivot);
	}

	public static boolean isLogin(Context context) {
		return ActivitySubAccountLogin.isLogin();
	}

	public static void saveLoginInfo(String account, String password) {
		sEditor = sLoginPreference.edit();
		sEditor.putString("account", account);
		sEditor.putString("password", password);
		// commit writes synchronously, so both values are on disk when this method returns.
		sEditor.commit();
	}

	public static String getApplicationVersionName() {
		try {
			return Instance.getPackageManager().getPackageInfo(Instance.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 10 dip gives
		// 15.5, which casts to 15. At density 2.25, 22.5 + 0.5 casts to 23, where plain truncation
		// would give 22.
		return (int) (dip * Instance.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(int sp) {
		// Uses the same rounding as dip2px but with scaledDensity, which also follows the user's
		// font-size setting.
		return (int) (sp * Instance.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 开始一次定位, 已在定位中时不重复开始
	 */
	public static void locateGPS() {
		// Prevents overlapping cycles: while the flag is set, a second call returns at once, and
		// the running cycle's endLocate sends the only message.
		if (hasLocateListener) {
			return;
		}
		LocationManager lm = (LocationManager) Instance.getSystemService(LOCATION_SERVICE);
		String provider = null;
		// The network provider is chosen over GPS when both are enabled.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		// The flag is set before every exit below, and each exit leads to endLocate, which clears
		// it.
		hasLocateListener = true;
		if (provider == null) {
			// With no enabled provider the cycle still ends through locateEnd. It is posted rather
			// than run directly, so endLocate and afreshHandler's message come after this call
			// returns.
			locateHandler.post(locateEnd);
			return;
		}
		// A cached fix is used as the result without waiting for a new one; its age is not
		// checked.
		Location last = lm.getLastKnownLocation(provider);
		if (last != null) {
			setLocation(last);
			locateHandler.post(locateEnd);
			return;
		}
		// A minTime and minDistance of 0 ask for updates as fast as possible; only the first
		// update is used, because onLocationChanged ends the cycle.
		lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
		// If no fix arrives within LOCATE_TIMEOUT (10 s), the cycle ends and the previous
		// coordinates stay as they were.
		locateHandler.postDelayed(locateEnd, LOCATE_TIMEOUT);
	}

	/**
	 * 定位失败或还没有定位结果时需要重新定位
	 */
	public static boolean needLocateAfresh() {
		// Either coordinate still being "" counts as no result; setLocation always writes both
		// together.
		return latitudeGcj.length() == 0 || longitudeGcj.length() == 0;
	}

	/**
	 * 重新定位, 结束时向afreshHandler发送消息1
	 */
	public static void locateGPSAfresh() {
		locateGPS();
	}

	private static void setLocation(Location location) {
		// String.valueOf gives plain decimal degrees, for example 39.916527.
		latitudeGcj = String.valueOf(location.getLatitude());
		longitudeGcj = String.valueOf(location.getLongitude());
	}

	private static void endLocate() {
		// Cancels the pending timeout when a fix ends the cycle first, so a leftover timeout
		// cannot end a later cycle.
		locateHandler.removeCallbacks(locateEnd);
		((LocationManager) Instance.getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		hasLocateListener = false;
		if (afreshHandler != null) {
			// afreshHandler is cleared after sending, so a handler registered for a cycle gets one
			// message 1.
			afreshHandler.sendEmptyMessage(1);
			afreshHandler = null;
		}
	}

	/**
	 * 保存启动图片, 以便之后回收
	 */
	public static void addLargeImage(Bitmap bitmap) {
		largeImages.add(bitmap);
	}

	/**
	 * 图片在缓存目录中的文件, 文件名为图片地址的MD5
	 */
	private static File getImageFile(String url) {
		// Falls back to the internal cache when getExternalCacheDir returns null because external
		// storage is unavailable.
		File dir = Instance.getExternalCacheDir();
		if (dir == null) {
			dir = Instance.getCacheDir();
		}
		// The MD5 of the url gives a fixed 32-character name with no path characters, so each url
		// maps to one file in the directory.
		return new File(dir, Md5Sum.makeMd5(url));
	}

	/**
	 * 从缓存目录读取图片, 没有时返回null
	 */
	public static Bitmap getBitmapFromSdcard(String url) {
		File file = getImageFile(url);
		// decodeFile can still return null for a file that exists but does not decode as an image.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * 把下载的图片写入缓存目录, 返回文件路径
	 */
	public static String addNewBitmap(String url, InputStream is) throws Exception {
		File file = getImageFile(url);
		// Any existing file for the same url is overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		// The finally block closes both streams, including the caller's input stream, whether or
		// not the copy fails; any exception still propagates to the caller.
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} finally {
			fos.close();
			is.close();
		}
		return file.getAbsolutePath();
	}
}
