/*
 * Collects request parameters in three groups of parallel lists: ordinary pairs, pairs sent
 * without URL encoding, and file uploads. Each group is read back by index together with its own
 * size method. Within a group, the key and value lists share indexes.
 */
package com.brivezo.hotel.protocol;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: 按加入顺序保存的键值对, 允许重复的键和null值
 */
public class ServiceParameters {

	/**
	 * 上传的文件
	 */
	public static class BrivezoFile {
		public File file;
		public String mineType;
	}

	/**
	 * keys and values grow together in add, so index i in one always matches index i in the other.
	 */
	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	/** 不做URL编码的参数 */
	private List<String> notEncoderKeys = new ArrayList<String>();
	private List<String> notEncoderValues = new ArrayList<String>();
	private List<String> fileKeys = new ArrayList<String>();
	private List<BrivezoFile> fileValues = new ArrayList<BrivezoFile>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public void add(String key, int value) {
		// Stored as decimal text, so -1 gives "-1".
		add(key, String.valueOf(value));
	}

	/**
	 * Written without an exponent: 39916527.0 gives "39916527" and 39.916527 gives "39.916527".
	 */
	public void add(String key, double value) {
		// BigDecimal.valueOf goes through Double.toString, and toPlainString then drops the
		// exponent that String.valueOf would give, such as "3.9916527E7".
		add(key, BigDecimal.valueOf(value).toPlainString());
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		// location must be below size(), or the list throws IndexOutOfBoundsException.
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}

	public int notEncoderSize() {
		return notEncoderKeys.size();
	}

	public String getNotEncoderKey(int location) {
		return notEncoderKeys.get(location);
	}

	public String getNotEncoderValue(int location) {
		return notEncoderValues.get(location);
	}

	public int fileSize() {
		return fileKeys.size();
	}

	public String getFileKey(int location) {
		return fileKeys.get(location);
	}

	public BrivezoFile getFileValue(int location) {
		return fileValues.get(location);
	}
}
