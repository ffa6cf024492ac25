package com.brivezo.hotel.protocol.asynctask;

import android.graphics.Bitmap;

/**
 * 异步获取图片回调接口
 */
public interface IBrivezoOnImageUpdate {
	public static final String POSTER_TYPE_FEATURE = "type_feature";
	public static final String POSTER_TYPE_FEATURE_BIG = "type_feature_big";
	public static final String POSTER_TYPE_NORMAL = "type_normal";
	public static final String POSTER_TYPE_ACTIVITY = "type_activity";
	public static final String POSTER_TYPE_CHIP = "type_chip";
	
	/**
	 * 重新设置图片的回调接口
	 * @param filmId 电影Id
	 * @param posterType	海报类型
	 * @param imgUrl		图片地址
	 * @param img			图片
	 * @param cache			是否缓存
	 */
	public void updateImage(String filmId, String posterType, String imgUrl, Bitmap img, boolean cache);
}
