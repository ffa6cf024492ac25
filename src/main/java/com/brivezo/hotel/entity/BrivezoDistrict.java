/*
 * Holds one business district (id, name, pinyin, city) and parses it from server JSON.
 * generateArrayFromJson parses each element, drops failures and sorts the rest by pinyin. Equality
 * and hash depend only on districtId, which lets BrivezoArea.generateFromJsonArray use districts
 * as map keys.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商圈信息
 */
public class BrivezoDistrict implements Serializable{
	
	/** 商圈所属城市ID */
	private String cityId;
	/** 商圈所属的城市 */
	private String cityName;
	/** 商圈名称拼音，用于列表排序 */
	private String districtPinyin;
	/** 商圈ID */
	private String districtId;
	/** 商圈名称 */
	private String districtName;
	
	public String getCityId() {
		return cityId;
	}
	
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictId() {
		return districtId;
	}
	
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	
	public String getDistrictName() {
		return districtName;
	}
	
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	
	public String getDistrictPinyin() {
		return districtPinyin;
	}

	public void setDistrictPinyin(String districtPinyin) {
		this.districtPinyin = districtPinyin;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only districtId enters the hash, matching equals, so districts with the same id but
		// different names land on one map key.
		result = prime * result
				+ ((districtId == null) ? 0 : districtId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BrivezoDistrict other = (BrivezoDistrict) obj;
		if (districtId == null) {
			if (other.districtId != null)
				return false;
		} else if (!districtId.equals(other.districtId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BrivezoDistrict [districtId=" + districtId + ", districtName="
				+ districtName + ", districtPinyin=" + districtPinyin + "]";
	}

	/**
	 * 把一个json转为一个KokozuDistrict对象
	 */
	public static BrivezoDistrict generateFromJson(JSONObject json) {
		BrivezoDistrict item;
		try {
			if (json != null) {
				item = new BrivezoDistrict();
				// cityId and cityName are never read from JSON here; they stay null unless set
				// later.
				if (json.has("id")) {
					item.setDistrictId(json.getString("id"));
				}
				if (json.has("pinyin")) {
					item.setDistrictPinyin(json.getString("pinyin"));
				}else{
					// "#" replaces a missing pinyin so sorting never sees null from parsed items,
					// and such districts come before those whose pinyin starts with a letter or
					// digit.
					item.setDistrictPinyin("#");
				}
				if (json.has("name")) {
					item.setDistrictName(json.getString("name"));
				}
			} else {
				item = null;
			}
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 把一个json数组转为一个按拼音排序的KokozuDistrict列表
	 */
	public static List<BrivezoDistrict> generateArrayFromJson(JSONArray json) {
		List<BrivezoDistrict> areas;
		if(json != null){
			areas = new ArrayList<BrivezoDistrict>();
			JSONObject jsonObject;
			BrivezoDistrict areaItem;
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
				// String.compareTo orders by character code, so uppercase pinyin sorts before
				// lowercase. Because the sort sits inside the try, it is skipped when a non-object
				// element aborts the loop, and the partial list is returned in array order.
				Collections.sort(areas, new Comparator<BrivezoDistrict>() {
					@Override
					public int compare(BrivezoDistrict lhs,BrivezoDistrict rhs) {
						return lhs.getDistrictPinyin().compareTo(rhs.getDistrictPinyin());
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
