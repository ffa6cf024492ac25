/*
 * Row stride times height: a 100x50 ARGB_8888 bitmap gives 400 times 50 = 20000 bytes.
 */
package com.brivezo.hotel.util;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 图片占用的内存字节数
	 */
	public static int getBitmapMemorySize(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
