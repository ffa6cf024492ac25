/*
 * Base screen for region lists: it builds a pull-to-refresh list backed by a region adapter, and
 * each subclass supplies updateRegion to start an async query. The reply comes back to
 * AsyncUpdateUI under TOKEN_QUERY_REGION. That callback ends the refresh animation, reads the
 * "locations" JSON array and replaces the adapter data only when at least one region was parsed.
 * Pulling to refresh calls updateRegion again, while load-more is hidden and its callback does
 * nothing.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterRegion;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoRegion;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.widget.BrivezoListViewImprove;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivitySubRegionParent extends ActivitySub implements BrivezoListViewImprove.ImproveOnRefreshListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {

	protected static final int TOKEN_QUERY_REGION = 0;
	
	protected Context mContext;
	
	private ListView listRegion;
	
	protected BrivezoListViewImprove layList;
	
	private List<BrivezoRegion> regions;
	
	protected AdapterRegion mAdapter;
	
	protected BriveZoApp.RegionType regionType;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_region_parent);
        
        // The activity serves as its own Context, and subclasses pass mContext when they build the
        // service request.
        mContext = this;
        
        layList = new BrivezoListViewImprove(mContext);
        FrameLayout layBrivezoList = (FrameLayout) findViewById(R.id.lay_list_root);
        layList.initWidget(layBrivezoList);
		listRegion = layList.getListView();
		layList.setListener(this);
        
		mAdapter = new AdapterRegion(mContext);
		listRegion.setAdapter(mAdapter);
		// Regions are fetched only as a full list, so the load-more footer is hidden and loadMore
		// is left empty.
		layList.hideLoadMore();
    }
    
    protected abstract void updateRegion();
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Stops any refresh animation that may still be running while the screen is not shown.
    	layList.onRefreshComplete();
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

	@Override
	public void loadMore() {
		
	}

	@Override
	public void releaseToRefresh() {
		updateRegion();
	}

	@Override
	public void notifyClickStateDirty() {
		
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {
		switch (token) {
		case TOKEN_QUERY_REGION:
			// Refresh ends on every reply for this token, even a null or failed one, so the
			// spinner does not stay on.
			layList.onRefreshComplete();
			if(result != null){
				int code = result.getStatus();
				if(code != 400){
					// Only status 0 is parsed. Any other status, a missing "locations" array (the
					// JSONException is printed) or an empty list leaves the current rows
					// unchanged.
					if(code == 0){
						try {
							JSONObject json = result.getJsonObject();
							JSONArray array = json.getJSONArray("locations");
							this.regions = BrivezoRegion.generateArrayFromJson(array);
							
							if(this.regions != null && this.regions.size() > 0 ){
								mAdapter.setData(regions);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
	}
	
}
