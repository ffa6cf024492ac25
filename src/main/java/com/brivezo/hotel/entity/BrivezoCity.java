/*
 * Holds one city's id, name, pinyin and optional point, and parses cities from server JSON.
 * generateArrayFromJson runs generateFromJson on every element, drops failures and sorts the rest
 * by pinyin. The class is Serializable and defines no equals, so two parsed copies of one city are
 * distinct objects.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市信息
 */
public class BrivezoCity implements Serializable{
	
	/** 城市ID */
	private String cityId;
	/** 城市中文名称 */
	private String cityName;
	/** 城市中文名称对应的拼音 */
	private String cityPinyin;
	/** 城市坐标 */
	private BrivezoGeoPoint cityPoint;
	
	public String getCityId() {
		return cityId;
	}
	
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public String getCityPinyin() {
		return cityPinyin;
	}

	public void setCityPinyin(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}

	public String getCityName() {
		return cityName;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	
	public BrivezoGeoPoint getCityPoint() {
		return cityPoint;
	}
	
	public void setCityPoint(BrivezoGeoPoint cityPoint) {
		this.cityPoint = cityPoint;
	}

	@Override
	public String toString() {
		return "BrivezoCity [cityId=" + cityId + ", cityPinyin=" + cityPinyin
				+ ", cityName=" + cityName + ", cityPoint=" + cityPoint + "]";
	}

	/**
	 * 把一个json转为一个KokozuCity对象
	 */
	public static BrivezoCity generateFromJson(JSONObject json) {
		BrivezoCity item = null;
		try {
			if (json != null) {
				item = new BrivezoCity();
				if (json.has("id")) {
					item.setCityId(json.getString("id"));
				}
				if (json.has("name_pinyin")) {
					item.setCityPinyin(json.getString("name_pinyin"));
				}else{
					// "#" stands in for a missing pinyin so the sort comparator never meets null
					// for parsed cities; since "#" comes before digits and letters in String
					// order, such cities sort first.
					item.setCityPinyin("#");
				}
				if (json.has("name")) {
					item.setCityName(json.getString("name"));
				}
				if (json.has("longitude") && json.has("latitude")) {
					BigDecimal bfLatitude = new BigDecimal(json.getString("latitude").trim());
					double latitude = bfLatitude.doubleValue();
					BigDecimal bfLongitude = new BigDecimal(json.getString("longitude").trim());
					double longitude = bfLongitude.doubleValue();
					// A zero latitude or longitude is taken as no position and leaves cityPoint
					// null. Otherwise the values are scaled to millionths of a degree, e.g. "39.5"
					// gives 39500000.
					if(latitude != 0 && longitude != 0){
						BrivezoGeoPoint point = new BrivezoGeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
						item.setCityPoint(point);
					}
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// a city whose coordinates are not numbers is skipped like a malformed one
			item = null;
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 把一个json数组转为一个按拼音排序的KokozuCity列表
	 */
	public static List<BrivezoCity> generateArrayFromJson(JSONArray json) {
		List<BrivezoCity> areas;
		if(json != null){
			areas = new ArrayList<BrivezoCity>();
			JSONObject jsonObject;
			BrivezoCity areaItem;
			try {
				for (int i = 0; i < json.length(); i++) {
					jsonObject = json.getJSONObject(i);
					areaItem = generateFromJson(jsonObject);
					if(areaItem != null){
						areas.add(areaItem);
					}else{
						Log.d("parse brivezo circle error, json: " + jsonObject);
					}
				}
				// The sort compares pinyin with String.compareTo, which is case-sensitive. It runs
				// inside the try, so when a non-object element ends the loop early, the partial
				// list comes back unsorted.
				Collections.sort(areas, new Comparator<BrivezoCity>() {
					@Override
					public int compare(BrivezoCity lhs,BrivezoCity rhs) {
						return lhs.getCityPinyin().compareTo(rhs.getCityPinyin());
					}
				});
			} catch (JSONException e) {
				Log.w("Json parse error when pares BrivezoCircle");
			}
		}else{
			areas = null;
		}
		
		return areas;
	}

}
