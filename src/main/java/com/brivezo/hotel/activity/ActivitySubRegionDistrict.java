/*
 * Works like the area screen but sends the location query with type 3, and the parent activity
 * shows the reply in its list. needInit gates the fetch in onResume so that it runs once until the
 * flag is set true again. Pull-to-refresh reaches updateRegion through the parent.
 */
package com.brivezo.hotel.activity;

import android.view.KeyEvent;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;

public class ActivitySubRegionDistrict extends ActivitySubRegionParent {
	
	public static boolean needInit = true;

	@Override
	protected void updateRegion() {
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_query_location");
		param.add("value", BriveZoApp.getCityId());
		param.add("type", 3);
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_REGION, service, this);
		task.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needInit == true){
			mAdapter.getData().clear();
			mAdapter.notifyDataSetChanged();
			layList.showLoadingProgress();
			updateRegion();
			needInit = false;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		
	    // Back is handled as in the parent, without the log line: sJump is set to 1, the previous
	    // activity is shown and true is returned. Other keys go to the parent's handler.
	    boolean isHandled = true;
	    switch (keyCode)
	    {
	        case KeyEvent.KEYCODE_BACK:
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
