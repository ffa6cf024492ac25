/*
 * Shows a list of hotels near one chosen point: the city center, the device's GCJ location or the
 * last point queried. The user can reload the list or open a bid screen for it. onResume picks a
 * point to query when no cached list exists, and sendQueryHotelPointRadiusRequest starts an async
 * call whose result lands in AsyncUpdateUI, which fills both the adapter and the static cache. The
 * static longPressPt and currentShowHotels outlive the activity instance and are set to null only
 * by resetMapOverlayPopupWindows, so a later onResume reuses them instead of querying again.
 * Thumbnail use is tracked per visible row in ImageMaster: scrolling re-marks the visible rows,
 * while onPause and each new query clear the marks.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterHotelList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoGeoPoint;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.BMapUtil;
import com.brivezo.hotel.widget.BrivezoListViewImprove;
import com.mobclick.android.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubExplore extends ActivitySub implements BrivezoAsyncServiceTask.IAsyncUpdateListener,
		View.OnClickListener,BrivezoListViewImprove.ImproveOnRefreshListener ,IBrivezoOnImageUpdate ,AdapterHotelList.OnClickListItemListener{
	private Context mContext;
	private static final int TOKEN_QUERY_HOTEL_POINT = 1;
	private BrivezoAsyncServiceTask task;
	private boolean finishedQuery;
	
	private List<BrivezoHotel> hotels;
	/**
	 * Latest instance, set in onCreate; updateVisibleUseCount passes it to ImageMaster as the
	 * owner of the image use.
	 */
	public static ActivitySubExplore Instance;
	
	/**
	 * Shared cache of the last successful result; while non-null, onResume shows it and sends no
	 * new request.
	 */
	private static List<BrivezoHotel> currentShowHotels;
	/**
	 * Point of the last query; pull-to-refresh re-sends it and the bid screen receives its E6
	 * coordinates.
	 */
	private static BrivezoGeoPoint longPressPt;
	/**
	 * True only between onResume and onPause; AsyncUpdateUI drops results that arrive outside that
	 * window.
	 */
	private static boolean isShowingActivity = false;
	
	private ListView listHotel;
	private AdapterHotelList mAdapter;
	private BrivezoListViewImprove layList;
	private LinearLayout headerView;
	private TextView txtNoHotelTip;
	private FrameLayout layRoot;
	
	 /**
	  * Both indices start at -2 so the first scroll report is compared against a value outside the
	  * usual row range and counts as a change.
	  */
	 private int firstVisibleIndex = -2;
	 private int lastVisibleIndex = -2;
	
	private LinearLayout layCityCenter,layListBid,layMyLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_explore);
		
		Instance = this;
		mContext = this;
		
		layRoot = (FrameLayout)findViewById(R.id.lay_list_root);
		layList = new BrivezoListViewImprove(mContext);
		layList.initWidget(layRoot);
		layList.setListener(this);
		listHotel = layList.getListView();
		
		layCityCenter = (LinearLayout)findViewById(R.id.lay_city_center);
		layCityCenter.setOnClickListener(this);
		
		layListBid = (LinearLayout)findViewById(R.id.lay_list_bid);
		layListBid.setOnClickListener(this);
		
		layMyLocation = (LinearLayout)findViewById(R.id.lay_my_location);
		layMyLocation.setOnClickListener(this);
		
		headerView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.brivezo_header_list_view_tip, null);
		txtNoHotelTip = (TextView)headerView.findViewById(R.id.txt_tip);
		// The leading "~" is only a placeholder character; the ImageSpan over [0,1) draws the
		// smile icon in its place.
		String spanStr = "~";
		spanStr += " 啊哦, 该位置附近没有合适的酒店!";
		SpannableString spannable = new SpannableString(spanStr);
		//加载图片
		Drawable drawable = getResources().getDrawable(R.drawable.icon_smile);
		// The icon is sized to the text size plus 5 px so it sits on the same line height as the
		// tip text.
		drawable.setBounds(0, 0, (int)txtNoHotelTip.getTextSize() + 5, (int)txtNoHotelTip.getTextSize() + 5);
		ImageSpan span = new ImageSpan(drawable);
		spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtNoHotelTip.setText(spannable);
		
		mAdapter = new AdapterHotelList(mContext,this);
		mAdapter.setOnClickListItemListener(this);
		
		// The header is added before setAdapter, which older Android versions require.
		listHotel.addHeaderView(headerView);
		listHotel.setAdapter(mAdapter);
		
		listHotel.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView view,int scrollState) {
				
			}

			public void onScroll(AbsListView view,int firstVisibleItem,int visibleCount,int totalItemCount) {
				// Scroll positions count header rows, so subtracting headerCount gives adapter
				// indices; with one header, firstVisibleItem 0 becomes -1, which
				// updateVisibleUseCount clamps to 0.
				int headerCount =listHotel.getHeaderViewsCount();
				// The update runs before the stored indices are overwritten because it compares
				// the new range against the previous one.
				updateVisibleUseCount(firstVisibleItem - headerCount, listHotel.getLastVisiblePosition() - headerCount);
				firstVisibleIndex = firstVisibleItem - headerCount;
				lastVisibleIndex = listHotel.getLastVisiblePosition() - headerCount;
			}
		});
	}
	
	/**
	 * Only on a changed range, drops image use for every hotel, then re-adds it for the clamped
	 * visible range; with 5 hotels and a reported range of -1..7, rows 0..4 are marked.
	 */
	protected void updateVisibleUseCount(int firstVisiblePosition,int lastVisiblePosition) {
		boolean needChange = firstVisibleIndex != firstVisiblePosition || lastVisibleIndex != lastVisiblePosition;
		if(needChange){
			String logStr = "";
			/**1.clear visible use */
			List<BrivezoHotel> hotels = mAdapter.getData();
			// With no data there is nothing to clear or mark, and the clamp below would give an
			// empty range.
			if(hotels == null || hotels.size() == 0){
				return;
			}
			for (BrivezoHotel hotel : hotels) {
				ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), Instance);
			}	
			
			/** 2.add the current visible use */
			int first = firstVisiblePosition;
			int last =lastVisiblePosition;
			if(first < 0){
				first = 0;
			}
			if(last > hotels.size()-1){
				last = hotels.size()-1;
			}
			for(int index=first;index<=last;index++){
				logStr += ", " + index;
				ImageMaster.addUse(hotels.get(index).getHotelImageThumbUrl(),Instance);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowingActivity = true;
		
		if(BriveZoApp.getCityPoint() == null){
			layCityCenter.setVisibility(View.GONE);
		}else{
			layCityCenter.setVisibility(View.VISIBLE);
		}
		
		txtNoHotelTip.setVisibility(View.GONE);
		// Without a cache, a stored point is re-queried; otherwise the distance decides: 600
		// (location unknown) or any value over 60 km goes to the city center, and 0 (no city
		// point) goes to the device location.
		if(currentShowHotels==null){
			if(longPressPt!=null){
				layList.showLoadingProgress();
				sendQueryHotelPointRadiusRequest(longPressPt);
			}else{
				double distance=getLocationDistanceCityCenter(null);
				if(distance>60){
					queryCityCenterHotels();
				}else{
					queryMyLocationHotel(); 
				}
			}
		}
		// The queries above only start async work, so this block shows data in the same resume
		// only when the cache already existed.
		if(currentShowHotels!=null){
			hotels=currentShowHotels;
			mAdapter.setData(hotels);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	private void queryCityCenterHotels() {
		// Does nothing without a city point; longPressPt is set first so refresh and the bid
		// screen use the same point.
		if (BriveZoApp.getCityPoint() != null) {
			final BrivezoGeoPoint pt = BriveZoApp.getCityPoint();
			longPressPt = pt;
			layList.showLoadingProgress();
			sendQueryHotelPointRadiusRequest(pt);
		}
	}
	
	/**
	 * 获得某个GeoPoint与城市坐标间的直线距离
	 */
	private double getLocationDistanceCityCenter(BrivezoGeoPoint pt) {
		// With a null pt the device's GCJ strings are parsed and scaled to E6 integers; for
		// example "30.5" becomes 30500000. Both strings must parse as numbers.
		double result = 0;
		if (BriveZoApp.getCityPoint() == null) {
			return result;
		}
		
		if (BriveZoApp.latitudeGcj == null || BriveZoApp.longitudeGcj == null || BriveZoApp.latitudeGcj.length() == 0 || BriveZoApp.longitudeGcj.length() == 0) {
			// An unknown location returns 600, which is above the 60 km threshold in onResume, so
			// the city center is chosen.
			result = 600;
			return result;
		}
		
		if(pt == null){
			final double lati = Double.parseDouble(BriveZoApp.latitudeGcj);
			final double longi = Double.parseDouble(BriveZoApp.longitudeGcj);
			
			BrivezoGeoPoint ptGcj = new BrivezoGeoPoint((int) (lati * 1000000), (int) (longi * 1000000));
			result = BMapUtil.getDistanceKilometre(ptGcj, BriveZoApp.getCityPoint());
		}else{
			result = BMapUtil.getDistanceKilometre(pt, BriveZoApp.getCityPoint());
		}
		return result;
	}
	
	/**
	 * 查询我的位置
	 */
	private void queryMyLocationHotel(){
		// Returns silently while the location is unknown, so confirming the my-location dialog
		// before a fix arrives sends nothing.
		if (BriveZoApp.latitudeGcj == null || BriveZoApp.longitudeGcj == null || BriveZoApp.latitudeGcj.length() == 0 || BriveZoApp.longitudeGcj.length() == 0) {
			return;
		}
		
		final double lati = Double.parseDouble(BriveZoApp.latitudeGcj);
		final double longi = Double.parseDouble(BriveZoApp.longitudeGcj);
		final BrivezoGeoPoint ptGcj = new BrivezoGeoPoint((int) (lati * 1000000), (int) (longi * 1000000));
		
		layList.showLoadingProgress();
		sendQueryHotelPointRadiusRequest(ptGcj);
		longPressPt = ptGcj;
	}

	@Override
	protected void onPause() {
		Log.e(" -----> onPause begin.");
		super.onPause();
		// Releases this page's thumbnail use, cancels the pending query and clears
		// isShowingActivity so a late result is ignored.
		if(hotels != null){
			for (BrivezoHotel hotel : hotels) {
				ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), this);
			}
		}
		hideSoftInputWindow();
		ActivityMain.dismissProgressDialog();
		if (task != null) {
			task.cancel(true);
		}
		isShowingActivity = false;
		Log.e(" -----> onPause end.");
	}
	
	/** 地图消息popup窗口清除 */
	public static void resetMapOverlayPopupWindows(){
		// Nulling both makes the next onResume choose a point and query again.
		currentShowHotels=null;
		longPressPt=null;
	}

	private void sendQueryHotelPointRadiusRequest(final BrivezoGeoPoint pt) {
		// A null point is ignored; E6 integers are divided by 1e6 back to degrees for the request.
		if (pt != null) {
			layList.showLoadingProgress();
			ActivityMain.checkCityIdAvaliable();
			
			final double latitude = pt.getLatitudeE6() / 1e6;
			final double longitude = pt.getLongitudeE6() / 1e6;
			ServiceParameters param = new ServiceParameters();
			param.add("action", "app_query_point_radius");
			param.add("city_id", BriveZoApp.getCityId());
			param.add("latitude", latitude);
			param.add("longitude", longitude);
			BrivezoService service = new BrivezoService(mContext,HttpUtil.DEFAULT_HOST, param);
			// The task is kept in a field so onPause can cancel it; each call replaces it, so only
			// the latest request can be cancelled.
			task = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_POINT, service,this);
			task.execute();
			
			// Old rows are emptied right away so the list does not show stale hotels while the new
			// query loads.
			if (mAdapter != null && mAdapter.getData() != null) {
				mAdapter.getData().clear();
				mAdapter.notifyDataSetChanged();
				if(hotels != null){
					for (BrivezoHotel hotel : hotels) {
						ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), this);
					}
				}
			}
		}
	}

	private void hideSoftInputWindow() {
		// Any exception from the input method service is only printed.
		try {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive() && this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_city_center:
			hideSoftInputWindow();
			final BrivezoGeoPoint pt = BriveZoApp.getCityPoint();
			if (pt != null) {
				// The dialog is built on getParent(), the embedding activity, rather than on this
				// one.
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setTitle("提示");
				builder.setMessage("获取城市中心附近的酒店吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(ActivitySubExplore.this, "goto_cityCenter",BriveZoApp.CHANNEL_NAME);
						longPressPt = pt;
						sendQueryHotelPointRadiusRequest(pt);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create();
				builder.show();
			}
			break;
		case R.id.lay_my_location:
			hideSoftInputWindow();
			// Without a location it warns and starts locating if no listener is registered, but
			// still opens the dialog below.
			if (BriveZoApp.latitudeGcj == null || BriveZoApp.longitudeGcj == null || BriveZoApp.latitudeGcj.length() == 0 || BriveZoApp.longitudeGcj.length() == 0) {
				Toast.makeText(mContext, "正在定位, 请稍后重试", Toast.LENGTH_SHORT).show();
				if (!BriveZoApp.hasLocateListener) {
					BriveZoApp.locateGPS();
				}
			}
			AlertDialog.Builder locationBuilder =new AlertDialog.Builder(getParent());
			locationBuilder.setTitle("提示");
			locationBuilder.setMessage("显示当前位置周边的酒店吗？");
			locationBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(ActivitySubExplore.this, "goto_userlocation",BriveZoApp.CHANNEL_NAME);
					queryMyLocationHotel();
				}
			});
			locationBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			locationBuilder.create();
			locationBuilder.show();
			break;	
		case R.id.lay_list_bid:
			// The bid screen needs both a point and a non-empty cache; the cache is always the
			// ArrayList created in AsyncUpdateUI, so the Serializable cast holds.
			if (longPressPt != null && currentShowHotels != null && currentShowHotels.size() != 0) {
				ActivityMain.showProgressDialog();
				Intent intent = new Intent(this, ActivitySubDialogBid.class);
				intent.putExtra("extra_latitude", longPressPt.getLatitudeE6());
				intent.putExtra("extra_longitude", longPressPt.getLongitudeE6());
				intent.putExtra("hotel_list", (Serializable) currentShowHotels);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "没有获取到选定地点附近的酒店信息, 请稍候或换个地点试试", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private boolean searchArroundMyLocation = false;
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// Results that arrive while the page is not shown are dropped without dismissing the
		// dialog.
		if (!isShowingActivity) {
			return;
		}
		switch (token) {
		case TOKEN_QUERY_HOTEL_POINT:
			ActivityMain.dismissProgressDialog();
			layList.onRefreshComplete();
			
			if(searchArroundMyLocation){
				searchArroundMyLocation = false;
			}
			
			// After the first successful parse, every later callback empties the cache first, so a
			// failed later query leaves it empty but non-null.
			if(finishedQuery && currentShowHotels != null){
				currentShowHotels.clear();
			}
			if (result !=null && result.getStatus() == 0) {
				try {
					JSONObject object = result.getJsonObject();
					// Expects {"hotels": {"hotel_list": [...]}}; if either key is missing, the
					// adapter keeps its current data.
					if (object.has("hotels")) {
						object = object.getJSONObject("hotels");
						if (object.has("hotel_list")) {
							JSONArray array = object.getJSONArray("hotel_list");
							hotels = BrivezoHotel.generateArrayFromJson(array);
							if(hotels == null || hotels.size() == 0){
								txtNoHotelTip.setVisibility(View.VISIBLE);
								Toast.makeText(mContext, "周围找不到合适的酒店", Toast.LENGTH_SHORT).show();
							}else{
								txtNoHotelTip.setVisibility(View.GONE);
							}
							if(currentShowHotels == null){
								currentShowHotels = new ArrayList<BrivezoHotel>();
							}
							currentShowHotels.clear();
							currentShowHotels.addAll(hotels);
							
							mAdapter.setData(hotels);
							mAdapter.notifyDataSetChanged();
							finishedQuery = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is routed to the previous page inside ActivityMain and consumed instead of
		// finishing this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}	
	
	public void loadMore() {
		
	}
	
	public void notifyClickStateDirty() {
		
	}
	
	public void releaseToRefresh() {
		// Pull-to-refresh reloads the last point; with no point yet, no request is sent.
		if(longPressPt!=null){
			sendQueryHotelPointRadiusRequest(longPressPt);
		}
	}
	
	//区域酒店图片更新
	public void updateImage(String token, String ImageType,String url, Bitmap data, boolean updateList) {
		// Hands the bitmap to the adapter under its token, then redraws so the row shows it.
		mAdapter.updateHotelImage(token, data);
		mAdapter.notifyDataSetChanged();
	}	

	public void onClickListItem() {
		ActivityPivotHomeMain.sJump = 2;
	}

}
