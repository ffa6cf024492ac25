/*
 * Holds one hotel's listing data, mostly as strings, and builds it from the JSON objects a server
 * sends. generateFromJson copies known keys into fields through the setters and returns null when
 * a value cannot be read; generateArrayFromJson runs it over an array and keeps the hotels that
 * parse. Identity rests on hotelId alone, so equals and hashCode treat two records with the same
 * id as one hotel. The coordinate and lowest-price strings become numbers only on demand, through
 * getHotelGeoPoint and getLowestPriceInt.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrivezoHotel implements Serializable{
	
	
	/**
	 * 获取酒店的经纬度信息，以此来构造地理坐标
	 */
	public BrivezoGeoPoint getHotelGeoPoint(){
		// 酒店纬度或经度为空，无法找到地理位置
		if ((this.latitude == null || this.latitude.trim().length() == 0) 
				|| (this.longitude == null || this.longitude.trim().length() == 0)) {
			return null;
		}
		
		// Each string is parsed through BigDecimal, multiplied by one million, and cast to int,
		// which drops any fraction: "31.2304167" becomes 31230416 and "-122.4194155" becomes
		// -122419415. BigDecimal does not trim, so surrounding spaces or non-numeric text throw
		// NumberFormatException here. Values loaded by generateFromJson are already trimmed.
		double latitudeValue = new BigDecimal(latitude).doubleValue();
		double longitudeValue = new BigDecimal(longitude).doubleValue();

		return new BrivezoGeoPoint((int) (latitudeValue * 1000000),
				(int) (longitudeValue * 1000000));
	}
	
	/**
	 * The only field that equals and hashCode look at; filled from the "hotel_id" key.
	 */
	private String hotelId;
	private String hotelName;
	private String address;
	//缩放图片
	private String hotelImageThumbUrl;
	//常规图
	private String hotelImageNormal;
	//大图
	private String hotelImageBig;
	private String zip;
	//星级
	private String typology;
	private String province;
	//代表商圈
	private String businessZone;
	
	private String districtName;
	private String districtId;
	private String areaId;
	
	//住宿点价格最小值，带小数点
	private String lowestPrice;
	/**
	 * Unlike lowestPrice, no JSON key is read into this field, so it stays null unless
	 * setHighestPrice is called.
	 */
	private String highestPrice;
	
	private String availPolicy;
	//纬度
	private String latitude;
	/**
	 * Kept as text like latitude; generateFromJson stores it trimmed and getHotelGeoPoint parses
	 * it.
	 */
	private String longitude;
	//城市id
	private String city;
	
	//酒店介绍
	private String intro_editor;
	private String phone;
	//附近地标
	private String landmarks;
	private String fax;
	
	//酒店星级描述
	private String star;
	//总的设施
	private String generalAmenity;
	//交通
	private String traffic;
	//酒店重要特色
	private String feature_info;
	//娱乐
	private String recreation;
	
	//装修时间
	private String renovateDate;
	
	//酒店英文名
	private String hotelNameEn;

	/**
	 * Read from the "is_available" key as an int; stays 0 when the key is absent.
	 */
	private int isAvailable;
	
	//距离
	private double distance;
	
	//最低价
	public int getLowestPriceInt(){
		// Null or empty gives 0. Otherwise the trimmed text is parsed as a double and truncated,
		// so "368.50" gives 368 and "99.99" gives 99. A string of only spaces passes the empty
		// check, reaches parseDouble as "", and throws NumberFormatException, as any non-numeric
		// text does.
		return (getLowestPrice() == null || "".equals(getLowestPrice()))?0:(int)Double.parseDouble(getLowestPrice().trim());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only hotelId to match equals, so hotels with the same id land in the same bucket;
		// a null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((hotelId == null) ? 0 : hotelId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires exactly the same class, so an instance of a subclass never equals a
		// BrivezoHotel.
		if (getClass() != obj.getClass())
			return false;
		BrivezoHotel other = (BrivezoHotel) obj;
		// Two null ids count as equal, and every field other than hotelId is ignored.
		if (hotelId == null) {
			if (other.hotelId != null)
				return false;
		} else if (!hotelId.equals(other.hotelId))
			return false;
		return true;
	}

	public String getHotelId() {
		return hotelId;
	}

	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHotelImageThumbUrl() {
		return hotelImageThumbUrl;
	}

	public void setHotelImageThumbUrl(String hotelImageThumbUrl) {
		this.hotelImageThumbUrl = hotelImageThumbUrl;
	}

	public String getHotelImageNormal() {
		return hotelImageNormal;
	}

	public void setHotelImageNormal(String hotelImageNormal) {
		this.hotelImageNormal = hotelImageNormal;
	}

	public String getHotelImageBig() {
		return hotelImageBig;
	}

	public void setHotelImageBig(String hotelImageBig) {
		this.hotelImageBig = hotelImageBig;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getTypology() {
		return typology;
	}

	public void setTypology(String typology) {
		this.typology = typology;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getBusinessZone() {
		return businessZone;
	}

	public void setBusinessZone(String businessZone) {
		this.businessZone = businessZone;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(String lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public String getHighestPrice() {
		return highestPrice;
	}

	public void setHighestPrice(String highestPrice) {
		this.highestPrice = highestPrice;
	}

	public String getAvailPolicy() {
		return availPolicy;
	}

	public void setAvailPolicy(String availPolicy) {
		this.availPolicy = availPolicy;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIntro_editor() {
		return intro_editor;
	}

	public void setIntro_editor(String intro_editor) {
		this.intro_editor = intro_editor;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLandmarks() {
		return landmarks;
	}

	public void setLandmarks(String landmarks) {
		this.landmarks = landmarks;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getGeneralAmenity() {
		return generalAmenity;
	}

	public void setGeneralAmenity(String generalAmenity) {
		this.generalAmenity = generalAmenity;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getFeature_info() {
		return feature_info;
	}

	public void setFeature_info(String feature_info) {
		this.feature_info = feature_info;
	}

	public String getRecreation() {
		return recreation;
	}

	public void setRecreation(String recreation) {
		this.recreation = recreation;
	}

	public void setRenovateDate(String renovateDate) {
		this.renovateDate = renovateDate;
	}

	public String getHotelNameEn() {
		return hotelNameEn;
	}

	public void setHotelNameEn(String hotelNameEn) {
		this.hotelNameEn = hotelNameEn;
	}

	public int getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(int isAvailable) {
		this.isAvailable = isAvailable;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		return "BrivezoHotel [hotelId=" + hotelId + ", hotelName=" + hotelName
				+ ", address=" + address + ", hotelImageThumbUrl="
				+ hotelImageThumbUrl + ", hotelImageNormal=" + hotelImageNormal
				+ ", hotelImageBig=" + hotelImageBig + ", zip=" + zip
				+ ", typology=" + typology + ", province=" + province
				+ ", businessZone=" + businessZone + ", districtName="
				+ districtName + ", districtId=" + districtId + ", areaId="
				+ areaId + ", lowestPrice=" + lowestPrice + ", highestPrice="
				+ highestPrice + ", availPolicy=" + availPolicy + ", latitude="
				+ latitude + ", longitude=" + longitude + ", city=" + city
				+ ", intro_editor=" + intro_editor + ", phone=" + phone
				+ ", landmarks=" + landmarks + ", fax=" + fax + ", star=" + star
				+ ", generalAmenity=" + generalAmenity + ", traffic=" + traffic
				+ ", feature_info=" + feature_info + ", recreation="
				+ recreation + ", renovateDate=" + renovateDate + ", hotelNameEn=" + hotelNameEn + ", isAvailable="
				+ isAvailable + ", distance=" + distance + "]";
	}

	/**
	 * Every key is optional, and a missing key leaves its field at the default (null, 0 or 0.0).
	 * Fields with no key here stay null: hotelImageNormal, hotelImageBig, typology, province,
	 * businessZone, districtId, areaId, highestPrice, city, landmarks and hotelNameEn. If any read
	 * throws JSONException, such as a value that cannot be read as the requested number, the
	 * partly filled hotel is dropped and null is returned after a debug log.
	 */
	public static BrivezoHotel generateFromJson(JSONObject json) {
		BrivezoHotel hotel = new BrivezoHotel();
	        try {
	        	if(json.has("zip")){
	        		hotel.setZip(json.getString("zip"));
	        	}
	        	if(json.has("phone")){
	        		hotel.setPhone(json.getString("phone"));
	        	}
	        	if(json.has("fax")){
	        		hotel.setFax(json.getString("fax"));
	        	}
	        	if(json.has("hotel_id")){
	        		hotel.setHotelId(json.getString("hotel_id"));
	        	}
	        	if(json.has("feature_info")){
	        		hotel.setFeature_info(json.getString("feature_info"));
	        	}
	        	if(json.has("address")){
	        		hotel.setAddress(json.getString("address"));
	        	}
	        	if(json.has("star")){
	        		hotel.setStar(json.getString("star"));
	        	}
	        	if(json.has("avail_policy")){
	        		hotel.setAvailPolicy(json.getString("avail_policy"));
	        	}
	        	
	        	if(json.has("general_amenities")){
	        		hotel.setGeneralAmenity(json.getString("general_amenities"));
	        	}
	        	if(json.has("recreation")){
	        		hotel.setRecreation(json.getString("recreation"));
	        	}
	        	if(json.has("hotel_name")){
	        		hotel.setHotelName(json.getString("hotel_name"));
	        	}
	        	if(json.has("renovate_date")){
	        		hotel.setRenovateDate(json.getString("renovate_date"));
	        	}
	        	if(json.has("traffic")){
	        		hotel.setTraffic(json.getString("traffic"));
	        	}
	        	
	        	if(json.has("address")){
	        		hotel.setAddress(json.getString("address"));
	        	}
	        	if(json.has("intro_editor")){
	        		hotel.setIntro_editor(json.getString("intro_editor"));
	        	}
	        	if(json.has("is_available")){
	        		// Read with getInt rather than getString, so a value that cannot be converted
	        		// to an int throws and nulls the whole hotel.
	        		hotel.setIsAvailable(json.getInt("is_available"));
	        	}
	        	if(json.has("lowest_price")){
	        		hotel.setLowestPrice(json.getString("lowest_price"));
	        	}
	        	if(json.has("thumbnail")){
	        		hotel.setHotelImageThumbUrl(json.getString("thumbnail"));
	        	}
	        	if(json.has("latitude")){
	        		// Trimmed here because getHotelGeoPoint passes the string straight to
	        		// BigDecimal, which rejects surrounding whitespace.
	        		hotel.setLatitude(json.getString("latitude").trim());
	        	}
	        	if(json.has("longitude")){
	        		hotel.setLongitude(json.getString("longitude").trim());
	        	}
	        	if(json.has("distance")){
	        		// Read as a double; a value that cannot be read as a number makes the whole
	        		// parse fail.
	        		hotel.setDistance(json.getDouble("distance"));
	        	}
	        	
	        	if(json.has("district_name")){
	        		hotel.setDistrictName(json.getString("district_name"));
	        	}
	        } catch (JSONException e) {
	        	Log.d("parse brivezo Hotel error, json: " + json);
	            // generateArrayFromJson treats this null as a failed entry and skips it.
	            hotel = null;
	        }
	        return hotel;
	}

	
	/**
	 * Returns null for a null array and otherwise a list, which may be empty. Entries for which
	 * generateFromJson returns null are logged and skipped, and the loop goes on.
	 */
	public static List<BrivezoHotel> generateArrayFromJson(JSONArray jsonArray) {
        List<BrivezoHotel> list = null;

        if (jsonArray != null) {
            list = new ArrayList<BrivezoHotel>();
            int length = jsonArray.length();

            try {
                for (int i = 0; i < length; i++) {
                    // getJSONObject throws when the element is not an object, and the catch below
                    // ends the whole loop. The returned list then holds only the hotels parsed
                    // before that element.
                    JSONObject json = jsonArray.getJSONObject(i);
                    BrivezoHotel hotel = generateFromJson(json);

                    if (hotel != null) {
                        list.add(hotel);
                    } else {
                        Log.d("parse brivezo Hotel error, json: " + json);
                    }
                }
            } catch (JSONException e) {
                Log.w("Json parse error when pares BrivezoHotel");
            }
        }

        return list;
    }

}
