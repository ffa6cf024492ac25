/*
 * Immutable pair of integer coordinates in millionths of a degree, so 39.916527 degrees is stored
 * as 39916527.
 */
package com.brivezo.hotel.entity;

import java.io.Serializable;

/**
 * 地理坐标点, 经纬度以百万分之一度为单位
 */
public class BrivezoGeoPoint implements Serializable {
	private int latitudeE6;
	private int longitudeE6;

	public BrivezoGeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
