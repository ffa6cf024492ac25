/*
 * Loads the location list for the current city by sending the location query with type 4, and
 * leaves the list, adapter and reply parsing to the parent activity. In onResume the fetch runs
 * only while the public static needInit is true, and then the flag is set to false. The loaded
 * rows therefore stay when the screen comes back, until some code sets the flag true again.
 */
package com.brivezo.hotel.activity;

import android.view.KeyEvent;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;

public class ActivitySubRegionArea extends ActivitySubRegionParent {
	
	public static boolean needInit = true;

	@Override
	protected void updateRegion() {
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_query_location");
		param.add("value", BriveZoApp.getCityId());
		param.add("type", 4);
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_REGION, service, this);
		task.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needInit == true){
			// Old rows are cleared first so they do not show under the loading progress while the
			// new reply is awaited.
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
			layList.showLoadingProgress();
			updateRegion();
			needInit = false;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		
	    boolean isHandled = true;
	    switch (keyCode)
	    {
	        case KeyEvent.KEYCODE_BACK:
	        	Log.w("onKeyDown Back." );
	        	ActivityPivotHomeMain.sJump = 1;
	        	ActivityMain.showActivityPre();
	            break;
	        default:
	            isHandled = super.onKeyDown(keyCode, event);
	            break;
	    }
	    return isHandled;
	}
	
	

}
