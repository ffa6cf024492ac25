/*
 * Models one hotel order, filled either through setters while booking or by generateFromJson from
 * an order-list entry. generateFromJson copies only the keys present in the JSON, so missing ones
 * stay null or 0. It also builds a BrivezoHotel holding the id, name and address. Date and time
 * strings become epoch milliseconds through TimeUtil.formatTime, which gives 0 for a null or
 * malformed string. generateArrayFromJson applies generateFromJson to each element and drops the
 * entries that fail.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.util.TimeUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息: 下单时在本地填写, 或从订单列表的json解析
 */
public class BrivezoOrder implements Serializable {
	/** 订单号, 取消订单时使用 */
	private String orderNo;
	/** 交易号, 显示给用户 */
	private String outTradeNo;
	/** 订单状态 "0".."7" */
	private String orderStatus;
	/**
	 * generateFromJson always sets this, with only the id, name and address filled in.
	 */
	private BrivezoHotel hotel;
	private String hotelName;
	private String address;
	/**
	 * Filled only by a caller's setRoom; generateFromJson keeps the room name in roomName instead.
	 */
	private BrivezoRoom room;
	private String roomName;
	private int roomCount;
	/** 入住和离店日期, yyyy-MM-dd */
	private String checkInDate;
	private String checkOutDate;
	/** 最早和最晚到店时间, yyyy-MM-dd HH:mm:ss */
	private String arriveTimeEarly;
	private String arriveTimeLate;
	private String arriveTimeStr;
	/**
	 * Stored as the string given; it is not computed from the room price.
	 */
	private String totalPrice;
	/** 下单时间, yyyy-MM-dd HH:mm:ss */
	private String createTime;
	/** 最晚取消时间, yyyy-MM-dd HH:mm:ss */
	private String cancelDeadLine;
	/** 入住人 */
	private String customerName;
	private String mobile;
	/** 联系人 */
	private String contactName;
	private String contactId;
	private boolean useContactId;
	/** 是否需要信用卡担保 */
	private boolean needCreditCard;
	private String vouchMessage;
	private BrivezoCreditCard creditCard;
	private String creditCardId;
	private boolean useCreditCardId;

	/**
	 * Returns 0 when createTime is null or not in yyyy-MM-dd HH:mm:ss form, because formatTime
	 * swallows the parse error.
	 */
	public long getCreateTimeLong() {
		return TimeUtil.formatTime(createTime, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Parsed in the device's default time zone, so the result is local midnight of the check-in
	 * day.
	 */
	public long getCheckinDateLong() {
		return TimeUtil.formatTime(checkInDate, "yyyy-MM-dd");
	}

	public long getCheckoutDateLong() {
		return TimeUtil.formatTime(checkOutDate, "yyyy-MM-dd");
	}

	/**
	 * Also 0 when the JSON had no cancel_deadline, so 0 cannot be told apart from a malformed
	 * value.
	 */
	public long getCancelDeadLineLong() {
		return TimeUtil.formatTime(cancelDeadLine, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * The room's single price times the room count, its fraction kept: a price of "299.5" with 2
	 * rooms gives "599".
	 */
	public String getRoomsPrice() {
		// Needs room to be set and its single price to be decimal text; trim removes spaces the
		// BigDecimal constructor would reject, and a null room or non-numeric price throws.
		// BigDecimal avoids binary rounding: 0.1 with 3 rooms gives "0.3", where double math gives
		// 0.30000000000000004. stripTrailingZeros with toPlainString turns 300 times 2 into "600"
		// rather than "6E+2".
		return new BigDecimal(room.getSinglePrice().trim()).multiply(BigDecimal.valueOf(roomCount))
				.stripTrailingZeros().toPlainString();
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public BrivezoHotel getHotel() {
		return hotel;
	}

	public void setHotel(BrivezoHotel hotel) {
		this.hotel = hotel;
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

	public BrivezoRoom getRoom() {
		return room;
	}

	public void setRoom(BrivezoRoom room) {
		this.room = room;
	}

	/**
	 * 房型名称, 没有单独设置时取房间的名称
	 */
	public String getRoomName() {
		// An explicit roomName, such as one parsed from room_name, takes precedence over the
		// room's own name; null comes back only when neither is set.
		if (roomName == null && room != null) {
			return room.getRoomName();
		}
		return roomName;
	}

	public int getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(int roomCount) {
		this.roomCount = roomCount;
	}

	public String getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(String checkInDate) {
		this.checkInDate = checkInDate;
	}

	public String getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(String checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

	public String getArriveTimeEarly() {
		return arriveTimeEarly;
	}

	public void setArriveTimeEarly(String arriveTimeEarly) {
		this.arriveTimeEarly = arriveTimeEarly;
	}

	public String getArriveTimeLate() {
		return arriveTimeLate;
	}

	public void setArriveTimeLate(String arriveTimeLate) {
		this.arriveTimeLate = arriveTimeLate;
	}

	public String getArriveTimeStr() {
		return arriveTimeStr;
	}

	public void setArriveTimeStr(String arriveTimeStr) {
		this.arriveTimeStr = arriveTimeStr;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public boolean isUseContactId() {
		return useContactId;
	}

	public void setUseContactId(boolean useContactId) {
		this.useContactId = useContactId;
	}

	public boolean isNeedCreditCard() {
		return needCreditCard;
	}

	public void setNeedCreditCard(boolean needCreditCard) {
		this.needCreditCard = needCreditCard;
	}

	public String getVouchMessage() {
		return vouchMessage;
	}

	public void setVouchMessage(String vouchMessage) {
		this.vouchMessage = vouchMessage;
	}

	public BrivezoCreditCard getCreditCard() {
		return creditCard;
	}

	public void setCreditCard(BrivezoCreditCard creditCard) {
		this.creditCard = creditCard;
	}

	public String getCreditCardId() {
		return creditCardId;
	}

	public void setCreditCardId(String creditCardId) {
		this.creditCardId = creditCardId;
	}

	public boolean isUseCreditCardId() {
		return useCreditCardId;
	}

	public void setUseCreditCardId(boolean useCreditCardId) {
		this.useCreditCardId = useCreditCardId;
	}

	/**
	 * 把一个json转为一个BrivezoOrder对象
	 */
	public static BrivezoOrder generateFromJson(JSONObject json) {
		// The hotel is attached before parsing, so even an empty JSON object yields an order with
		// a non-null hotel.
		BrivezoOrder order = new BrivezoOrder();
		BrivezoHotel hotel = new BrivezoHotel();
		order.setHotel(hotel);
		try {
			if (json.has("order_no")) {
				order.setOrderNo(json.getString("order_no"));
			}
			if (json.has("out_trade_no")) {
				order.setOutTradeNo(json.getString("out_trade_no"));
			}
			if (json.has("order_status")) {
				order.setOrderStatus(json.getString("order_status"));
			}
			if (json.has("hotel_id")) {
				hotel.setHotelId(json.getString("hotel_id"));
			}
			if (json.has("hotel_name")) {
				order.setHotelName(json.getString("hotel_name"));
				// Copied into the hotel as well, so the name can be read from both the order and
				// the hotel.
				hotel.setHotelName(order.getHotelName());
			}
			if (json.has("address")) {
				order.setAddress(json.getString("address"));
				hotel.setAddress(order.getAddress());
			}
			if (json.has("room_name")) {
				// Written to the field directly since there is no setRoomName; storing it here
				// makes getRoomName prefer it over the room's name.
				order.roomName = json.getString("room_name");
			}
			// A room_count that is not a number makes getInt throw, and the whole order is
			// discarded rather than kept partly filled.
			if (json.has("room_count")) {
				order.setRoomCount(json.getInt("room_count"));
			}
			if (json.has("check_in_date")) {
				order.setCheckInDate(json.getString("check_in_date"));
			}
			if (json.has("check_out_date")) {
				order.setCheckOutDate(json.getString("check_out_date"));
			}
			if (json.has("total_price")) {
				order.setTotalPrice(json.getString("total_price"));
			}
			if (json.has("create_time")) {
				order.setCreateTime(json.getString("create_time"));
			}
			if (json.has("cancel_deadline")) {
				// Written to the field directly because the class has no setter for
				// cancelDeadLine.
				order.cancelDeadLine = json.getString("cancel_deadline");
			}
			// The JSON key name holds the guest, which is stored as customerName.
			if (json.has("name")) {
				order.setCustomerName(json.getString("name"));
			}
			if (json.has("mobile")) {
				order.setMobile(json.getString("mobile"));
			}
			if (json.has("contact_name")) {
				order.setContactName(json.getString("contact_name"));
			}
		} catch (JSONException e) {
			Log.d("parse brivezo Order error, json: " + json);
			// Null signals a parse failure; generateArrayFromJson relies on it to skip the entry.
			order = null;
		}
		return order;
	}

	/**
	 * 把一个json数组转为一个可修改的BrivezoOrder列表, 解析出错的订单被跳过
	 */
	public static List<BrivezoOrder> generateArrayFromJson(JSONArray jsonArray) {
		// Stays null for a null array, so callers can tell no input (null) apart from no orders
		// (an empty list).
		List<BrivezoOrder> list = null;
		if (jsonArray != null) {
			list = new ArrayList<BrivezoOrder>();
			try {
				// generateFromJson already absorbs per-order failures. This catch only covers an
				// element that is not an object, which stops the loop and returns the orders
				// parsed before it.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					BrivezoOrder order = generateFromJson(json);
					if (order != null) {
						list.add(order);
					}
				}
			} catch (JSONException e) {
				Log.w("Json parse error when pares BrivezoOrder.");
			}
		}
		return list;
	}
}
