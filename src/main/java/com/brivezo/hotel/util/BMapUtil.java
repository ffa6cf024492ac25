/*
 * Converts map coordinates between server strings, integer millionths of a degree and distances,
 * and keeps the user's last chosen city, district and business area in BriveZoApp's shared
 * preferences. The save and load methods use the same keys, and load falls back to fixed Beijing
 * defaults for any key never written. The bracket and brace parsers strip their delimiters and
 * hand each "longitude,latitude" pair to getBMapPointFromPointString. The distance methods turn
 * the stored E6 integers back into degrees and call Location.distanceBetween.
 */
package com.brivezo.hotel.util;

import android.location.Location;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoArea;
import com.brivezo.hotel.entity.BrivezoGeoPoint;

import java.math.BigDecimal;

public class BMapUtil {
	/** 默认城市：北京 (坐标以百万分之一度计) */
	private static final int CITY_LATITUDE_DEFAULT_BEIJING = 39904200;
	private static final int CITY_LONGITUDE_DEFAULT_BEIJING = 116407400;
	
	/** 我的城市ID */
	public static final String MY_LATEST_SELECTED_CITY_ID = "my_latest_selected_city_id";
	/** 我的城市名称 */
	public static final String MY_LATEST_SELECTED_CITY_NAME = "my_latest_selected_city_name";
	/** 我的城市所在纬度 */
	public static final String MY_LATEST_SELECTED_CITY_LATITUDE = "my_latest_selected_city_latitude";
	/** 我的城市所在经度 */
	public static final String MY_LATEST_SELECTED_CITY_LONGITUDE = "my_latest_selected_city_longitude";
	/** 我的选的区ID */
	public static final String MY_LATEST_SELECTED_DISTRICT_ID = "my_latest_selected_district_id";
	/** 我的选的区名称 */
	public static final String MY_LATEST_SELECTED_DISTRICT_NAME = "my_latest_selected_district_name";
	/** 我的选的商圈ID */
	public static final String MY_LATEST_SELECTED_AREA_ID = "my_latest_selected_area_id";
	/** 我的选的商圈名称 */
	public static final String MY_LATEST_SELECTED_AREA_NAME = "my_latest_selected_area_name";
	
	/**
	 * Each "},{" between brace-enclosed points is turned into this separator before the string is
	 * split.
	 */
	private static final String SEPARATOR = ";";
	
	/**
	 * 保存选区信息
	 * @param brivezoArea 选区的信息
	 */
	public static void saveMySelectedArea(BrivezoArea brivezoArea) {
		// The editor is kept in the shared static BriveZoApp.sEditor and is replaced on every
		// save; commit writes all eight values in one synchronous step.
		BriveZoApp.sEditor = BriveZoApp.sMySelectedAreaPreferences.edit();
		BriveZoApp.sEditor.putString(MY_LATEST_SELECTED_CITY_ID, brivezoArea.getCityId());
		BriveZoApp.sEditor.putString(MY_LATEST_SELECTED_CITY_NAME, brivezoArea.getCityName());
		BriveZoApp.sEditor.putInt(MY_LATEST_SELECTED_CITY_LATITUDE, brivezoArea.getCityLatitudeE6());
		BriveZoApp.sEditor.putInt(MY_LATEST_SELECTED_CITY_LONGITUDE, brivezoArea.getCityLongitudeE6());
		BriveZoApp.sEditor.putString(MY_LATEST_SELECTED_DISTRICT_ID, brivezoArea.getDistrictId());
		BriveZoApp.sEditor.putString(MY_LATEST_SELECTED_DISTRICT_NAME, brivezoArea.getDistrictName());
		BriveZoApp.sEditor.putString(MY_LATEST_SELECTED_AREA_ID, brivezoArea.getAreaId());
		BriveZoApp.sEditor.putString(MY_LATEST_SELECTED_AREA_NAME, brivezoArea.getAreaName());
		BriveZoApp.sEditor.commit();
	}
	
	/**
	 * 获取最新选择的区信息
	 * @return brivezoArea 最新选择的区的信息
	 */
	public static BrivezoArea getMyLatestSelectedArea() {
		// Each read falls back to its default when that key was never saved, so an unsaved value
		// yields the default instead of null.
		String cityId = BriveZoApp.sMySelectedAreaPreferences.getString(MY_LATEST_SELECTED_CITY_ID, "3");
		String cityName = BriveZoApp.sMySelectedAreaPreferences.getString(MY_LATEST_SELECTED_CITY_NAME, "北京");
		int cityLatitude = BriveZoApp.sMySelectedAreaPreferences.getInt(MY_LATEST_SELECTED_CITY_LATITUDE, CITY_LATITUDE_DEFAULT_BEIJING);
		int cityLongitude = BriveZoApp.sMySelectedAreaPreferences.getInt(MY_LATEST_SELECTED_CITY_LONGITUDE, CITY_LONGITUDE_DEFAULT_BEIJING);
		// The point is rebuilt from the stored E6 integers, latitude first and then longitude.
		BrivezoGeoPoint pt = new BrivezoGeoPoint(cityLatitude, cityLongitude);
		
		String districtId = BriveZoApp.sMySelectedAreaPreferences.getString(MY_LATEST_SELECTED_DISTRICT_ID, "6");
		String districtName = BriveZoApp.sMySelectedAreaPreferences.getString(MY_LATEST_SELECTED_DISTRICT_NAME, "朝阳区");
		
		String areaId = BriveZoApp.sMySelectedAreaPreferences.getString(MY_LATEST_SELECTED_AREA_ID, "3");
		String areaName = BriveZoApp.sMySelectedAreaPreferences.getString(MY_LATEST_SELECTED_AREA_NAME, "北土城商圈");
		
		BrivezoArea area = new BrivezoArea();
		
		area.setCityId(cityId);
		area.setCityName(cityName);
		area.setCityPoint(pt);
		area.setDistrictId(districtId);
		area.setDistrictName(districtName);
		area.setAreaId(areaId);
		area.setAreaName(areaName);
		
		return area;
	}
	
	/**
	 * 获取初始化选择的区信息
	 * @return brivezoArea 初始化选择的区的信息(id为"-1"，name为"")
	 */
	public static BrivezoArea getInitAppSelectedArea() {
		BrivezoArea area = new BrivezoArea();
		// Unlike getMyLatestSelectedArea, this result has no city point set.
		area.setCityId("-1");
		area.setCityName("");
		area.setDistrictId("-1");
		area.setDistrictName("");
		area.setAreaId("-1");
		area.setAreaName("");
		
		return area;
	}
	
	/**
	 * 将字符串类型的点转为百度地图坐标点，字符串内容的格式：<br/>
	 * 经度,纬度(英文单词)
	 * @param pointString
	 * @return
	 */
	public static BrivezoGeoPoint getBMapPointFromPointString(String pointString) {
		BrivezoGeoPoint point;
		// The input order is longitude first, then latitude. split drops trailing empty parts, so
		// "116.5," yields one part and falls into the (0, 0) case.
		String[] pointCoordinate = pointString.split(",");
		if (pointCoordinate.length == 2) {
			String longitudeStr = pointCoordinate[0].trim();
			String latitudeStr = pointCoordinate[1].trim();
			// An empty part, such as the first one in " ,39.75", is read as 0 instead of letting
			// BigDecimal throw.
			if (longitudeStr.length() == 0) {
				longitudeStr = "0";
			}
			double longitude = new BigDecimal(longitudeStr).doubleValue();
			if (latitudeStr.length() == 0) {
				latitudeStr = "0";
			}
			double latitude = new BigDecimal(latitudeStr).doubleValue();
			// Degrees are scaled to millionths and truncated toward zero: "116.5,39.75" gives
			// longitudeE6 116500000 and latitudeE6 39750000.
			int latitudeE6 = (int)(latitude * 1E6);
			int longitudeE6 = (int)(longitude * 1E6);
			point = new BrivezoGeoPoint(latitudeE6, longitudeE6);
		} else {
			// Any input that does not split into exactly two parts gives the point (0, 0).
			point = new BrivezoGeoPoint(0, 0);
		}
		
		return point;
	}
	
	/**
	 * 从服务器返回的报文中取得放在中括号内的BaiduMapPoint点的信息，用“经度,纬度(英文单词)”<br/>
	 * 的形式表示的字符串.格式为pointBracketsType 为 [经度,纬度(英文单词)]
	 * @param pointBracketsType
	 * @return
	 */
	public static BrivezoGeoPoint getBMapPointFromBracketsString(String pointBracketsType) {
		// Drops the first and last characters without checking them, so "[116.5,39.75]" becomes
		// "116.5,39.75".
		String pointStr = pointBracketsType.substring(1, pointBracketsType.length() - 1);
		return getBMapPointFromPointString(pointStr);
	}

	/**
	 * 从服务器返回的报文中取得放在大括号内的BaiduMapPoint点的信息，用“经度,纬度(英文单词)”<br/>
	 * 的形式表示的字符串的数据.<br/>
	 * 格式为pointBraceType 为 [{经度,纬度(英文单词)},{经度,纬度(英文单词)},...,{经度,纬度(英文单词)}]
	 * @param pointBraceType
	 * @return 取到的多个点
	 */
	public static BrivezoGeoPoint[] getBMapPointFromBraceString(String pointBraceType) {
		BrivezoGeoPoint[] mapPoints;
		// Null or empty input gives an empty array rather than an exception.
		if (pointBraceType == null || pointBraceType.length() == 0) {
			mapPoints = new BrivezoGeoPoint[0];
		} else {
			// Example: "[{1,2},{3,4}]" becomes "[{1,2;3,4}]". The substring removes two characters
			// from each end to give "1,2;3,4", and the split yields "1,2" and "3,4".
			String pointStr = pointBraceType.replace("},{", SEPARATOR);
			// "[{" and "}]" enclose the points
			String[] points = pointStr.substring(2, pointStr.length() - 2).split(SEPARATOR);
			mapPoints = new BrivezoGeoPoint[points.length];
			for (int i = 0; i < points.length; i++) {
				mapPoints[i] = getBMapPointFromPointString(points[i]);
			}
		}
		
		return mapPoints;
	}
	
	/**
	 * 得到点1到点2的距离，单位:千米
	 * @param point1 点1
	 * @param point2 点2
	 * @return 距离
	 */
	public static float getDistanceKilometre(BrivezoGeoPoint point1, BrivezoGeoPoint point2) {
		// Float division of the metre distance, so 1500 metres gives 1.5.
		return getDistanceMeter(point1, point2) / 1000;
	}
	
	/**
	 * 得到点1到点2的距离，单位:米
	 * @param point1 点1
	 * @param point2 点2
	 * @return 距离
	 */
	public static float getDistanceMeter(BrivezoGeoPoint point1, BrivezoGeoPoint point2) {
		float[] results = new float[1];	
		// The E6 integers are divided back into degrees because distanceBetween takes degrees; the
		// first element of results receives the distance in metres.
		double startLatitude = point1.getLatitudeE6() / 1e6;
		double startLongitude = point1.getLongitudeE6() / 1e6;
		double endLatitude = point2.getLatitudeE6() / 1e6;
		double endLongitude = point2.getLongitudeE6() / 1e6;
		
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
		return results[0];
	}
}
