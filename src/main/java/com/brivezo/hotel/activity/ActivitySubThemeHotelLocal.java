/*
 * Lists hotels of theme_type 4, the theme number that the count reply in ActivitySubThemeHotel
 * maps to its fourth tile. ActivitySubThemeHotelParent supplies pageIndex, the location handler
 * and the reply handling, since this is passed as the listener.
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

public class ActivitySubThemeHotelLocal extends ActivitySubThemeHotelParent {

	@Override
	protected void updateThemeHotelData(boolean checkLocation) {
		sendQueryThemeHotelRequest(checkLocation);
	}

	private void sendQueryThemeHotelRequest(boolean checkLocation) {
		// When a check is requested and a fresh fix is needed, only the location lookup starts,
		// with the parent's handler registered on BriveZoApp; no query is sent in this call.
		if(checkLocation && BriveZoApp.needLocateAfresh()){
			BriveZoApp.afreshHandler = handler;
			BriveZoApp.locateGPSAfresh();
		}else{
			MobclickAgent.onEvent(mContext, "view_theme_hotel", BriveZoApp.CHANNEL_NAME);
			ServiceParameters param = new ServiceParameters();
			param.add("action", "app_query_theme_hotel");
			param.add("city_id", BriveZoApp.getCityId());
			
			// Coordinates are sent only when both are non-empty, so a half-known position sends
			// neither.
			if(BriveZoApp.latitudeGcj != null && BriveZoApp.latitudeGcj.length() > 0
					&& BriveZoApp.longitudeGcj != null && BriveZoApp.longitudeGcj.length() > 0){
				param.add("latitude", BriveZoApp.latitudeGcj);
				param.add("longitude", BriveZoApp.longitudeGcj);
			}
			// Pages of 20 hotels each, starting from the parent's pageIndex.
			param.add("page_index", pageIndex);
			param.add("page_count", 20);
			param.add("theme_type", 4);
			
			BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_THEME_HOTEL, service, this);
			task.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bDown = false;
		// Back is consumed and routed to ActivityMain.showActivityPre.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			bDown = true;
		} else {
			bDown = super.onKeyDown(keyCode, event);
		}
		return bDown;
	}

}
