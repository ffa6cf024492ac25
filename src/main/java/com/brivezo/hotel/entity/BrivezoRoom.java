/*
 * Holds one room offer with its prices and the hotel it belongs to, and builds rooms from server
 * JSON. generateFromJson fills fields through the setters. Because setCurrentPrice also overwrites
 * singlePrice, the order in which keys are read decides which price singlePrice ends with.
 * generateFromJsonArray runs the single-object parse over an array.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrivezoRoom implements Serializable{
	
	//房间id
	private String roomId;
	
	private String roomName;
	
	//报价原价
	private String originPrice;
	//会员价格
	private String currentPrice;
	
	/**
	 * Written by setSinglePrice and also, as a side effect, by setCurrentPrice; whichever runs
	 * last wins.
	 */
	private String singlePrice;
	
	//房间描述状态
	private String status;
	//描述该房包含哪些服务项
	private String roomService;
	
	private String roomFloor;
	//描述该房间含有多少床
	private String roomBedType;
	private String roomArea;

	private String hotelName;
	private String hotelId;
	private String address;
	
	
	public String getHotelName() {
		return hotelName;
	}
	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}
	public String getHotelId() {
		return hotelId;
	}
	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getOriginPrice() {
		return originPrice;
	}
	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}
	public String getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
		// Keeps singlePrice in step with the member price, so a later setCurrentPrice replaces any
		// value set earlier through setSinglePrice.
		this.singlePrice = currentPrice;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomArea() {
		return roomArea;
	}
	public void setRoomArea(String roomArea) {
		this.roomArea = roomArea;
	}
	public String getRoomFloor() {
		return roomFloor;
	}
	public void setRoomFloor(String roomFloor) {
		this.roomFloor = roomFloor;
	}
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomService() {
		return roomService;
	}
	public void setRoomService(String roomService) {
		this.roomService = roomService;
	}
	public String getSinglePrice() {
		return singlePrice;
	}
	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRoomBedType() {
		return roomBedType;
	}
	public void setRoomBedType(String roomBedType) {
		this.roomBedType = roomBedType;
	}
	
	/**
	 * Each key is optional, and a missing one leaves its field null. On JSONException the stack
	 * trace is printed and the room is still returned, keeping the fields read before the failure
	 * and leaving the rest null, so the caller always gets an object back.
	 */
	public static BrivezoRoom generateFromJson(JSONObject json) {
		
			BrivezoRoom room = new BrivezoRoom();
	        try {
	        	if(json.has("room_area")){
	        		room.setRoomArea(json.getString("room_area"));
	        	}
	        	if(json.has("room_bed_type")){
	        		room.setRoomBedType(json.getString("room_bed_type"));
	        	}
	        	if(json.has("room_floor")){
	        		room.setRoomFloor(json.getString("room_floor"));
	        	}
	        	if(json.has("room_id")){
	        		room.setRoomId(json.getString("room_id"));
	        	}
	        	if(json.has("room_name")){
	        		room.setRoomName(json.getString("room_name"));
	        	}
	        	if(json.has("room_service")){
	        		room.setRoomService(json.getString("room_service"));
	        	}
	        	if(json.has("sigle_price")){
	        		// "sigle_price" is read before "current_price". With sigle_price "300" and
	        		// current_price "268", setCurrentPrice later overwrites singlePrice, which
	        		// ends as "268". The sigle_price value remains only when current_price is
	        		// absent.
	        		room.setSinglePrice(json.getString("sigle_price"));
	        	}
	        	if(json.has("status")){
	        		room.setStatus(json.getString("status"));
	        	}
	        		
	        	if(json.has("origin_price")){
	        		room.setOriginPrice(json.getString("origin_price"));
	        	}
	        	if(json.has("current_price")){
	        		room.setCurrentPrice(json.getString("current_price"));
	        	}
	        	if(json.has("hotel_name")){
	        		room.setHotelName(json.getString("hotel_name"));
	        	}
	        	if(json.has("hotel_id")){
	        		room.setHotelId(json.getString("hotel_id"));
	        	}
	        	if(json.has("address")){
	        		room.setAddress(json.getString("address"));
	        	}
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
	        return room;
		
	}
	public static List<BrivezoRoom> generateFromJsonArray(JSONArray jsonArray) {
        List<BrivezoRoom> list = null;

        // A null array gives null rather than an empty list.
        if (jsonArray == null) {
            return list;
        }

        list = new ArrayList<BrivezoRoom>();
        int length = jsonArray.length();

        try {
            for (int i = 0; i < length; i++) {
                // An element that is not a JSON object throws here, and the catch below ends the
                // loop, so the returned list holds only the rooms parsed before it.
                JSONObject json = jsonArray.getJSONObject(i);
                BrivezoRoom room = generateFromJson(json);

                if (room != null) {
                    list.add(room);
                } else {
                    Log.d("parse brivezo film error, json: " + json);
                }
            }
        } catch (JSONException e) {
            Log.w("Json parse error when pares BrivezoHotel");
        }

        return list;
    }
	
}
