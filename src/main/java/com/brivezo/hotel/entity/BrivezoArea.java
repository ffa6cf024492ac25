/*
 * Holds one area (id, name, center point, boundary points, and the city and district it belongs
 * to) and turns server JSON into such objects. generateFromJson builds one area from a location
 * object. generateArrayFromJson applies it to each element of a flat array. generateFromJsonArray
 * walks an array of districts, parses each district's locations with the same method and copies
 * the district id and name onto every area. hashCode and equals rest on areaId alone.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.util.BMapUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域信息
 */
public class BrivezoArea {
	/** 区域所属的城市ID */
	private String cityId;
	/** 区域所属的城市 */
	private String cityName;
	/** 区域所属的城市坐标 */
	private BrivezoGeoPoint cityPoint;
	
	/** 区域所属商圈ID */
	private String districtId;
	/** 区域所属商圈名称 */
	private String districtName;
	/** 区域ID */
	private String areaId;
	/** 区域名称 */
	private String areaName;
	/** 区域中心点坐标 */
	private BrivezoGeoPoint centerPt;
	/** 边界点坐标数组 */
	private BrivezoGeoPoint[] boundary;

	/**
	 * 区域所属城市坐标纬度，无坐标时为0
	 */
	public int getCityLatitudeE6(){
		// Falls back to 0 instead of throwing when no city point was set, so callers cannot tell a
		// missing point from a zero latitude.
		return cityPoint == null ? 0 : cityPoint.getLatitudeE6();
	}

	/**
	 * 区域所属城市坐标经度，无坐标时为0
	 */
	public int getCityLongitudeE6(){
		return cityPoint == null ? 0 : cityPoint.getLongitudeE6();
	}
	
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
	
	public BrivezoGeoPoint getCityPoint() {
		return cityPoint;
	}

	public void setCityPoint(BrivezoGeoPoint cityPoint) {
		this.cityPoint = cityPoint;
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
	
	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}
	
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	
	public BrivezoGeoPoint getCenterPt() {
		return centerPt;
	}
	
	public void setCenterPt(BrivezoGeoPoint centerPt) {
		this.centerPt = centerPt;
	}
	
	public BrivezoGeoPoint[] getBoundary() {
		return boundary;
	}
	
	public void setBoundary(BrivezoGeoPoint[] boundary) {
		this.boundary = boundary;
	}

	@Override
	public int hashCode() {
		// The hash uses only areaId so it stays consistent with equals; two areas with the same id
		// hash alike whatever their names or points.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((areaId == null) ? 0 : areaId.hashCode());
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
		BrivezoArea other = (BrivezoArea) obj;
		// Two areas with null ids count as equal; otherwise ids are compared with String.equals,
		// and no other field takes part.
		if (areaId == null) {
			if (other.areaId != null)
				return false;
		} else if (!areaId.equals(other.areaId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// cityPoint is left out of this text.
		return "BrivezoArea [cityId=" + cityId + ", cityName=" + cityName
				+ ", districtId=" + districtId + ", districtName="
				+ districtName + ", areaId=" + areaId + ", areaName="
				+ areaName + ", centerPt=" + centerPt + ", boundary="
				+ Arrays.toString(boundary) + "]";
	}

	/**
	 * 把一个json转为一个KokozuArea对象
	 */
	public static BrivezoArea generateFromJson(JSONObject json) {
		BrivezoArea area;
		if (json != null) {
			try {
				area = new BrivezoArea();
				// Each key is optional; a missing one leaves that field null rather than failing
				// the parse.
				if(json.has("location_id")){
					area.setAreaId(json.getString("location_id"));
				}
				if(json.has("location_name")){
					area.setAreaName(json.getString("location_name"));
				}
				// The center is set only when both coordinates are present. The text goes through
				// BigDecimal and is scaled to millionths of a degree, e.g. "31.5" becomes
				// 31500000, and the int cast truncates toward zero.
				if(json.has("longitude") && json.has("latitude")){
					BigDecimal bf1 = new BigDecimal(json.getString("longitude").trim());
					double longitude = bf1.doubleValue();
					BigDecimal bf2 = new BigDecimal(json.getString("latitude").trim());
					double latitude = bf2.doubleValue();
					BrivezoGeoPoint centerPoint = new BrivezoGeoPoint(
							(int)(latitude * 1E6), (int)(longitude * 1E6));
					area.setCenterPt(centerPoint);
				}
				
				// The trimmed string under the key "boundries" is handed to
				// BMapUtil.getBMapPointFromBraceString, and the array it returns is stored as the
				// boundary.
				if(json.has("boundries")){
					String boundries = json.getString("boundries").trim();
					BrivezoGeoPoint[] bPoints =BMapUtil.getBMapPointFromBraceString(boundries);
					area.setBoundary(bPoints);
				}
			} catch (JSONException | NumberFormatException e) {
				// a location whose coordinates are not numbers is skipped like a malformed one
				area = null;
				// Any JSON or number failure throws away the partly filled object, so the caller
				// gets null, never a half-built area.
				e.printStackTrace();
			}
		}else{
			area = null;
		}
		
		return area;
	}

	/**
	 * 把一个json数组转为一个KokozuArea列表，解析出错时返回已解析的部分
	 */
	public static List<BrivezoArea> generateArrayFromJson(JSONArray json) {
		List<BrivezoArea> areas;
		if(json != null){
			areas = new ArrayList<BrivezoArea>();
			JSONObject jsonObject;
			BrivezoArea areaItem;
			try {
				// Items that come back null are logged and left out, so the list may be shorter
				// than the array. An element that is not a JSON object throws out of the loop, and
				// the areas gathered so far are returned.
				for (int i = 0; i < json.length(); i++) {
					jsonObject = json.getJSONObject(i);
					areaItem = generateFromJson(jsonObject);
					if(areaItem != null){
						areas.add(areaItem);
					}else{
						Log.d("parse brivezo area error, json: " + jsonObject);
					}
				}
			} catch (JSONException e) {
				Log.w("Json parse error when pares BrivezoArea");
			}
		}else{
			areas = null;
		}
		
		return areas;
	}

	public static Map<BrivezoDistrict, List<BrivezoArea>> generateFromJsonArray(JSONArray json) {
		Map<BrivezoDistrict, List<BrivezoArea>> result;
		if(json != null){
			// Keys are BrivezoDistrict objects compared by districtId only, so two entries with
			// the same id share one key and the later list replaces the earlier one.
			result = new HashMap<BrivezoDistrict, List<BrivezoArea>>();
			
			JSONObject jsonObject;
			try {
				for (int i = 0, j = json.length(); i < j; i++) {
					jsonObject = json.getJSONObject(i);
					BrivezoDistrict district = new BrivezoDistrict();
					// A missing id or name becomes the empty string rather than null, so every
					// district without an id collapses onto one map key.
					String districtId = "";
					if (jsonObject.has("district_id")) {
						districtId = jsonObject.getString("district_id");
					}
					String districtName = "";
					if (jsonObject.has("district_name")) {
						districtName = jsonObject.getString("district_name");
					}
					district.setDistrictId(districtId);
					district.setDistrictName(districtName);
					
						List<BrivezoArea> areas = new ArrayList<BrivezoArea>();
						// Without a "locations" key the district still gets an entry, mapped to an
						// empty list.
						if (jsonObject.has("locations")) {
							JSONArray areasJson = jsonObject.getJSONArray("locations");
							for (int x = 0; x < areasJson.length(); x++) {
								JSONObject obj = areasJson.getJSONObject(x);
								BrivezoArea area = BrivezoArea.generateFromJson(obj);
								if(area != null){
									// Copies the parent district onto the area, since
									// generateFromJson reads no district fields.
									area.setDistrictId(districtId);
									area.setDistrictName(districtName);
									areas.add(area);
								}
							}
						}
						
						result.put(district, areas);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w("parse map<BrivezoDistrict, List<BrivezoArea>> error.");
				// Unlike the list parsers, any JSON error here, such as "locations" not being an
				// array, drops everything built so far and returns null.
				return null;
			}
		}else{
			result = null;
		}
		
		return result;
	}
}
