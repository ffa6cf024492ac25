/*
 * Theme-hotel list screen that requests theme type 3. Paging, response handling and the list
 * itself come from the parent, so this class only builds the request and handles Back.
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

public class ActivitySubThemeHotelLuxury extends ActivitySubThemeHotelParent {
	
	/**
	 * 根据条件，更新或请求网络数据。
	 * @param needRelocate 是否需要在定位失败的时候重定位刷新。
	 */
	@Override
	protected void updateThemeHotelData(boolean needRelocate) {
		sendQueryThemeHotelRequest(needRelocate);
	}
	
	private void sendQueryThemeHotelRequest(boolean needRelocate) {
		
    	// When relocation is allowed and a fresh fix is needed, nothing is sent yet. The parent's
    	// handler is registered instead; on message 1 it restarts at page one and calls back with
    	// false, so this branch is skipped that time.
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
		// Coordinates are sent only when both strings are non-empty; otherwise the query carries
		// city_id alone.
		if (BriveZoApp.latitudeGcj != null && BriveZoApp.latitudeGcj.length() > 0
				&& BriveZoApp.longitudeGcj != null && BriveZoApp.longitudeGcj.length() > 0) {
			serviceParams.add("latitude", BriveZoApp.latitudeGcj);
			serviceParams.add("longitude", BriveZoApp.longitudeGcj);
		}
		
		// pageIndex comes from the parent. page_count 20 must match the 20 per page the parent
		// uses to decide whether to offer load-more.
		serviceParams.add("page_index", pageIndex);
		serviceParams.add("page_count", 20);
		serviceParams.add("theme_type", 3);
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, serviceParams);
		BrivezoAsyncServiceTask getHotels = new BrivezoAsyncServiceTask(TOKEN_QUERY_THEME_HOTEL, service, this);
		getHotels.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and navigation goes to ActivityMain, so the default Back handling is
		// not reached.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
