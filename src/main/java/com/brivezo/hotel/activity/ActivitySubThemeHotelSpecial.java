/*
 * Theme-hotel list screen for theme type 2, differing from the type-3 screen only in that value.
 * The parent supplies the list, paging and response merging; this class builds the query and
 * handles Back.
 */
package com.brivezo.hotel.activity;

import android.view.KeyEvent;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.mobclick.android.MobclickAgent;

public class ActivitySubThemeHotelSpecial extends ActivitySubThemeHotelParent {
	
	/**
	 * 根据条件，更新或请求网络数据。
	 * @param needRelocate 是否需要在定位失败的时候重定位刷新。
	 */
	@Override
	protected void updateThemeHotelData(boolean needRelocate) {
		sendQueryThemeHotelRequest(needRelocate);
	}
	
	private void sendQueryThemeHotelRequest(boolean needRelocate) {
		
    	// When relocation is allowed and needed, the request is deferred. The parent's handler, on
    	// message 1, resets to page one and calls back with false, so the location check is not
    	// repeated.
    	if (needRelocate && BriveZoApp.needLocateAfresh()) {
    		 // 需要重定位刷新
    		BriveZoApp.afreshHandler = handler;
    		BriveZoApp.locateGPSAfresh();
    		return;
    	}
    	
    	MobclickAgent.onEvent(mContext, "view_theme_hotel", BriveZoApp.CHANNEL_NAME);
    	
    	ServiceParameters serviceParams = new ServiceParameters();
		serviceParams.add("action", "app_query_theme_hotel");
		serviceParams.add("city_id", BriveZoApp.getCityId());
		// Latitude and longitude are added only as a pair and only when both are non-empty.
		if (BriveZoApp.latitudeGcj != null && BriveZoApp.latitudeGcj.length() > 0
				&& BriveZoApp.longitudeGcj != null && BriveZoApp.longitudeGcj.length() > 0) {
			serviceParams.add("latitude", BriveZoApp.latitudeGcj);
			serviceParams.add("longitude", BriveZoApp.longitudeGcj);
		}
		
		// pageIndex comes from the parent. The 20 here must agree with the parent's arithmetic for
		// showing load-more.
		serviceParams.add("page_index", pageIndex);
		serviceParams.add("page_count", 20);
		serviceParams.add("theme_type", 2);
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, serviceParams);
		BrivezoAsyncServiceTask getHotels = new BrivezoAsyncServiceTask(TOKEN_QUERY_THEME_HOTEL, service, this);
		getHotels.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back here hands navigation to ActivityMain instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
