/*
 * Bundles the values of one bid as a Serializable bean with plain accessors and no checks: stay
 * dates, star level, room type, the user's price, location, city, guest name, mobile, room count
 * and contact id. locationId, cityId and roomCount have setters but no getters here. The int
 * fields default to 0 until set, so a caller that means no limit must set star and roomType to -1
 * itself.
 */
package com.brivezo.hotel.entity;

import java.io.Serializable;

/**
 * 出价条件
 */
public class BrivezoBidCondition implements Serializable {
	private String checkInDate;
	private String checkOutDate;
	/** 星级, -1为不限 */
	private int star;
	/** 房型, -1为不限, 1为大床, 2为双床 */
	private int roomType;
	private int userPrice;
	private String locationId;
	private String cityId;
	private String customerName;
	private String mobile;
	private int roomCount;
	/**
	 * Read back through isUseContackId; contactId is read back through getContackId.
	 */
	private boolean useContactId;
	private String contactId;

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

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public int getUserPrice() {
		return userPrice;
	}

	public void setUserPrice(int userPrice) {
		this.userPrice = userPrice;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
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

	public void setRoomCount(int roomCount) {
		this.roomCount = roomCount;
	}

	public boolean isUseContackId() {
		return useContactId;
	}

	public void setUseContactId(boolean useContactId) {
		this.useContactId = useContactId;
	}

	public String getContackId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
