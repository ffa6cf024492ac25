/*
 * Supplies app-wide settings: screen size from the display metrics, the telephony device id, a
 * fixed connection timeout, and version strings built from the installed package's versionName
 * plus the fixed buildNumber and GREECE_VERSION suffixes. checkVersionUpdate parses a remote
 * string laid out like getSoftwareVersion's output and compares it part by part with the installed
 * versionName. The two network switches open no preference keys and return constants.
 */
package com.brivezo.hotel.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class ConfigureManager
{
	
	private final String GREECE_VERSION = "alpha";
	private final String buildNumber = "20110925";
	
	/**
	 * Milliseconds, so 50000 is 50 seconds.
	 */
	public static final int defaultTimeOut = 50000;

	private Context context;
    private SharedPreferences mSharedPreferences;
    
    /**
     * Cached at construction; the getters read the display metrics again whenever the cached value
     * is 0 or less.
     */
    private int widthPixels;
    private int heightPixels;
	
	
	public ConfigureManager(Context context)
	{
		this.context = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
	}
	
	/**
	 * 是否只使用WIFI连接模式
	 * @return
	 */
	public boolean isWifiOnly()
	{
		if(mSharedPreferences == null)
		{
			return false;
		}
		return false;
	}
	
	/**
	 * 是否允许连接互联网
	 * 如果为否，将不访问互联网
	 * @return
	 */
	public boolean isNetworkOpen()
	{
		if(mSharedPreferences == null)
		{
			return true;
		}
		return true;
	}
	
	public int getWidthPixels()
	{
	    // A non-positive cached width causes both fields to be refreshed, so a later
	    // getHeightPixels call also sees current values.
	    if(widthPixels > 0)
	    {
	        return widthPixels;
	    }
	    else
	    {
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        widthPixels = dm.widthPixels;
	        heightPixels = dm.heightPixels;
	        return widthPixels;
	    }
	}
	
	public int getHeightPixels()
	{
        if(heightPixels > 0)
        {
            return heightPixels;
        }
        else
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
            return heightPixels;
        }
	}
	
	public String getDeviceId()
	{
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and can return null
		// on devices without telephony.
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String imei = tm.getDeviceId();
	    return imei;
	}
	
	/**
	 * 获得默认设置的连接超时间
	 * @return 超时间，毫秒
	 */
	public int getDefaultTimeOut()
	{
	    return defaultTimeOut;
	}
	
	/**
	 * 获得简化的软件版本号
	 * 格式: v0.0.1.20110925_alpha
	 */
	public String getSimpleSoftwareVersion()
	{
	    StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("v");
        PackageInfo pack = null;
        // A failed package lookup or an empty versionName falls back to "0.0.1"; for example,
        // versionName "1.3" gives "v1.3." followed by buildNumber, "_" and GREECE_VERSION.
        try
        {
            pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch(Exception e)
        {
            
        }
        if(pack == null || TextUtils.isEmpty(pack.versionName))
        {
            sBuilder.append("0.0.1");
        }
        else
        {
            sBuilder.append(pack.versionName);
        }
        sBuilder.append(".");
        sBuilder.append(buildNumber);
        sBuilder.append("_");
        sBuilder.append(GREECE_VERSION);
        return sBuilder.toString();
	}
	
	/**
	 * 获得软件版本号
	 * 格式：brivezo_android_480.854_v0.0.1.20110925_alpha
	 * @return
	 */
	public String getSoftwareVersion()
	{
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("brivezo");
		sBuilder.append("_android");
		// The screen segment is fixed text, not built from widthPixels or heightPixels.
		sBuilder.append("_480.854");
		sBuilder.append("_v");
        PackageInfo pack = null;
        try
        {
            pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch(Exception e)
        {
            
        }
        if(pack == null || TextUtils.isEmpty(pack.versionName))
        {
            sBuilder.append("0.0.1");
        }
        else
        {
            sBuilder.append(pack.versionName);
        }
        sBuilder.append(".");
        sBuilder.append(buildNumber);
        sBuilder.append("_");
        sBuilder.append(GREECE_VERSION);
        return sBuilder.toString();
	}
	
	/**
	 * 检查版本是否需要更新</p>
	 * 格式：versionString格式设定为"brivezo_android_480.854_v0.2.1.20110426_alpha"
	 * @param versionString
	 * @return true - 需要更新
	 */
	public boolean checkVersionUpdate(String versionString)
	{
		// For example, "brivezo_android_480.854_v0.2.1.20110426_alpha" splits into exactly 5
		// parts; any other count is treated as no update.
		String[] splits = versionString.split("_");
		if(splits == null || splits.length != 5)
		{
			return false;
		}
		//取得版本号
		String[] versions = splits[3].substring(1).split("\\.");
		if(versions == null || versions.length != 4)
		{
			return false;
		}
		PackageInfo pack = null;
        try
        {
            pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch(Exception e)
        {
            
        }
        if(pack == null || TextUtils.isEmpty(pack.versionName))
        {
        	return false;
        }
        String[] currentVersions = pack.versionName.split("\\.");
    	// Parts are compared by position and the first one that differs decides the result; if all
    	// parts are equal the method returns false. Example: remote 0.2.1.x against installed
    	// 0.1.9 is equal at index 0, then 2 > 1 at index 1 gives true. The loop runs over the
    	// installed part count, so with three installed parts the remote fourth part, the build
    	// number, is never compared.
    	for(int i = 0; i < currentVersions.length; i++)
    	{
    		if(compareString(versions[i], currentVersions[i]))
    		{
    			return true;
    		}
    		if(compareString(currentVersions[i], versions[i]))
    		{
    			return false;
    		}
    	}
		return false;
	}
	
	/**
	 * True only when first is numerically greater; Integer.valueOf throws NumberFormatException
	 * for a non-numeric part, and this method does not catch it.
	 */
	private boolean compareString(String first, String second)
	{
		Integer firstValue = Integer.valueOf(first);
		Integer secondValue = Integer.valueOf(second);
		return firstValue.intValue() > secondValue.intValue();
	}
	
}
