/*
 * Shows a hotel's address, traffic notes and a static map image, and lets a logged-in user add the
 * hotel to or remove it from favourites. On resume it reads the hotel from the newest Intent on
 * ActivityMain's stack, requests the hotel's detail info and queries whether it is collected.
 * Every network reply returns through AsyncUpdateUI, which branches on the request token. The
 * detail reply fills the text views and, if it carries latitude and longitude, sends them to the
 * map host's convert service. A converted point then drives a map centred on coordinates, while a
 * token-1 reply without a usable point requests a map centred on the hotel name, and the bitmap
 * arrives later through updateImage.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivezo.hotel.util.Base64;
import com.mobclick.android.MobclickAgent;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both favourite buttons, as the listener for every async request
 * it starts, and as the image listener for the map.
 */
public class ActivitySubHotelLocation extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener, IBrivezoOnImageUpdate {
	private Context mContext;
	/**
	 * Set only in onResume from the "extra_hotel" extra; the request methods dereference it, so
	 * they rely on that extra having been present.
	 */
	private BrivezoHotel mHotel;
	private TextView txtHotelAddress, txtHotelTraffic;
	/**
	 * Only one of the two is visible at a time, and updateLayCollectVisi switches between them.
	 */
	private LinearLayout layCollect, layUncollect;
	private ImageView imgHotelMap;
	private static final String URL_BMAP_CONVERT = HttpUtil.MAP_HOST + "/ag/coord/convert";		// 百度地图转换位置信息的URL
	/**
	 * Base query for a 480x300 static map at zoom 15; queryHotelMapImage appends the center and
	 * markers parameters.
	 */
	private static final String URL_HOTEL_MAP = HttpUtil.MAP_HOST + "/staticimage?width=480&height=300&zoom=15";
	private static final String TYPE_HOTEL_MAP = "type_hotel_map";
	/**
	 * First holds the coordinates from the detail reply in millionths of a degree, then is
	 * replaced by the converted point that queryHotelMapImage(true) reads.
	 */
	private BrivezoGeoPoint hotelPoint;
	private static final int TOKEN_QUERY_HOTEL_DETAIL_INFO = 1;
	/**
	 * Has the same value 1 as TOKEN_QUERY_HOTEL_DETAIL_INFO, so replies to both requests go
	 * through the same branches of AsyncUpdateUI.
	 */
	private static final int TOKEN_CONVERT_COORD = 1;
	private static final int TOKEN_COLLECT_HOTEL = 2;
	private static final int TOKEN_UNCOLLECT_HOTEL = 3;
	private static final int TOKEN_QUERY_HOTEL_COLLECT = 4;

	/**
	 * Only binds views and click listeners; data loading is left to onResume so it runs again each
	 * time the activity is resumed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_hotel_location);
		mContext = this;
		txtHotelAddress = (TextView)findViewById(R.id.txt_hotel_address);
		// collect
		layCollect = (LinearLayout)findViewById(R.id.lay_collect);
		layCollect.setOnClickListener(this);
		layUncollect = (LinearLayout)findViewById(R.id.lay_uncollect);
		layUncollect.setOnClickListener(this);

		txtHotelTraffic = (TextView)findViewById(R.id.txt_hotel_traffic);
		imgHotelMap = (ImageView)findViewById(R.id.img_hotel_map);
	}

	/**
	 * Each resume reloads details and collect status; the buttons are reset to the uncollected
	 * state right after the status query is sent, and the query's reply may then switch them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the newest Intent on ActivityMain's shared stack rather than getIntent(); the
		// stack must hold at least one entry here.
		Intent intent = ActivityMain.sStack.get(ActivityMain.sStack.size() - 1);
		// Without the extra, mHotel keeps its earlier value (null on first start) and no detail
		// request is sent.
		if (intent.hasExtra("extra_hotel")) {
			mHotel = (BrivezoHotel)intent.getSerializableExtra("extra_hotel");
			// 获取酒店详细信息
			sendQueryHotelDetailInfoRequest();
		}

		// query is collect
		queryHotelCollectStatus();
		// update collect lay visibility
		updateLayCollectVisi(false);
	}

	/**
	 * 获取酒店详细信息
	 */
	private void sendQueryHotelDetailInfoRequest() {
		MobclickAgent.onEvent(mContext, "view_location", BriveZoApp.CHANNEL_NAME);
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_query_hotel_detail_info");					// 接口名称
		params.add("hotel_id", mHotel.getHotelId());							// 酒店ID
		
		BrivezoService service  = new BrivezoService(this, HttpUtil.DEFAULT_HOST, params);
		// The reply comes back to AsyncUpdateUI under token 1, the same value the convert request
		// uses.
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_DETAIL_INFO, service, this);
		task.execute();
	}
	
	/**
	 * 发送转换坐标请求(高德地图 -> 百度地图)
	 * @param pt	- 网络端返回的 坐标点
	 */
	private void sendConvertGcjToBMapRequest(BrivezoGeoPoint pt) {
		if (pt != null) {
			// Coordinates are stored as integer millionths of a degree; for example 39915000
			// becomes 39.915.
			double latitude = pt.getLatitudeE6() / (1E6);
			double longitude = pt.getLongitudeE6() / (1E6);
			
			ServiceParameters params = new ServiceParameters();
			params.add("from", 2);   	// 待转换的经纬度类型: 高德地图坐标
			params.add("to", 4);   		// 转换后返回的经纬度类型: 百度地图坐标
			// The convert service takes longitude as x and latitude as y, and AsyncUpdateUI reads
			// the reply's x and y the same way.
			params.add("x", longitude);
			params.add("y", latitude);
			params.add("key", "YOUR_BAIDU_MAP_KEY");	// 百度地图申请的key
			
			// Passes the application instance as context, while the other requests pass this
			// activity.
			BrivezoService service  = new BrivezoService(BriveZoApp.Instance, URL_BMAP_CONVERT, params);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_CONVERT_COORD, service, this);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_collect:
			// 收藏
			sendCollectHotelRequest();
			break;
		case R.id.lay_uncollect:
			// 取消收藏
			sendUncollectHotelRequest();
			break;
		}
	}

	/**
	 * 收藏酒店
	 */
	private void sendCollectHotelRequest() {
		// When not logged in, only a toast is shown and ActivityPivotHomeHotel.sJump is set to 1;
		// no request is sent.
		if (!BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
		}
		else {
			MobclickAgent.onEvent(mContext, "add_fav", BriveZoApp.CHANNEL_NAME);
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_collect_hotel");				// 接口名称
			params.add("hotel_id", mHotel.getHotelId());			// 要收藏的酒店ID
			params.add("session_id", ActivitySubAccountLogin.getSessionId());

			BrivezoService service  = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			// The reply is handled under TOKEN_COLLECT_HOTEL: status 0 switches to the uncollect
			// button, status 3 means already collected, and other statuses show a failure toast.
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_COLLECT_HOTEL, service, this);
			task.execute();
		}
	}

	/**
	 * 取消收藏酒店
	 */
	private void sendUncollectHotelRequest() {
		// Mirrors sendCollectHotelRequest with the uncollect action; login is checked with
		// BriveZoApp.isLogin here, while queryHotelCollectStatus uses
		// ActivitySubAccountLogin.isLogin.
		if (!BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
		}
		else {
			MobclickAgent.onEvent(mContext, "del_fav", BriveZoApp.CHANNEL_NAME);
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_uncollect_hotel");			// 接口名称
			params.add("hotel_id", mHotel.getHotelId());			// 要取消收藏的酒店ID
			params.add("session_id", ActivitySubAccountLogin.getSessionId());

			BrivezoService service  = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_UNCOLLECT_HOTEL, service, this);
			task.execute();
		}
	}

	/**
	 * 查询是否收藏该酒店
	 */
	private void queryHotelCollectStatus() {
		// When not logged in, or before any intent named a hotel, no status is queried, so the
		// default collect button from onResume stays.
		if (ActivitySubAccountLogin.isLogin() && mHotel != null) {
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_hotel_collect_status");				// 接口名称
			params.add("hotel_id", mHotel.getHotelId());					// 要查询的酒店ID
			params.add("session_id", ActivitySubAccountLogin.getSessionId());

			BrivezoService service  = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_COLLECT, service, this);
			task.execute();
		}
	}

	/**
	 * 查询酒店地图图片
	 * @param useCoord 	- 是否使用坐标定位
	 */
	private void queryHotelMapImage(boolean useCoord) {
		// For example, with useCoord true and a point of 39915000/116404000, the URL gains
		// &center=116.404,39.915&markers=116.404,39.915, with longitude first.
		String imgUrl = URL_HOTEL_MAP;
		if (useCoord) {
			// Requires hotelPoint to be set; AsyncUpdateUI assigns it right before calling with
			// true.
			double longitude = this.hotelPoint.getLongitudeE6() / (1E6);
			double latitude = this.hotelPoint.getLatitudeE6() / (1E6);
			// 定位到AA点，同时在AA点插上一个标注
			imgUrl += "&center="
					+ longitude + ","
					+ latitude
					+ "&markers=" + longitude + "," + latitude;
		}
		else {
			// The fallback centres and marks the map on the URL-encoded hotel name instead of
			// coordinates.
			imgUrl += "&center=" + URLEncoder.encode(mHotel.getHotelName())
					+ "&markers=" + URLEncoder.encode(mHotel.getHotelName());
		}
		
		// The image is keyed by hotel id and TYPE_HOTEL_MAP, and this activity is passed as the
		// IBrivezoOnImageUpdate listener.
		ImageMaster.loadImage(mHotel.getHotelId(), TYPE_HOTEL_MAP, imgUrl, this);
	}

	/**
	 * 更新收藏Lay显示
	 * @param isCollected - 是否收藏
	 */
	private void updateLayCollectVisi(boolean isCollected) {
		// True shows the uncollect button and false shows the collect button.
		if (isCollected) {
			layCollect.setVisibility(View.GONE);
			layUncollect.setVisibility(View.VISIBLE);
		}
		else {
			layCollect.setVisibility(View.VISIBLE);
			layUncollect.setVisibility(View.GONE);
		}
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// A null result is ignored for every token.
		if (result != null) {
			// Token 1 stands for both the detail and convert requests, so every token-1 reply
			// passes through this conversion branch and then the detail branch below.
			if (token == TOKEN_QUERY_HOTEL_DETAIL_INFO) {
				// 转换坐标点
				if (result != null && result.getStatus() != 400) {
					try {
						JSONObject jsonObject = result.getJsonObject();

				    	    // Only a reply with error equal to 0 and both x and y is taken as a
				    	    // converted point; a reply lacking these fields falls through to the
				    	    // name-based map below.
				    	    if (jsonObject.has("error") && jsonObject.getInt("error") == 0) {
				    	    	if (jsonObject.has("x") && jsonObject.has("y")) {
				    	    		// 转换坐标点
				    	    		String resX = jsonObject.getString("x");
				    	    		String resY = jsonObject.getString("y");
				    	    		
				    	    		// x and y arrive Base64-encoded, and the decoded text is
				    	    		// parsed as decimal degrees, with x as longitude and y as
				    	    		// latitude.
				    	    		String x = new String(Base64.decode(resX));
				    	    		String y = new String(Base64.decode(resY));
				    	    		
				    	    		if (x != null && y != null 
				    	    				&& x.trim().length() > 0 
				    	    				&& y.trim().length() > 0) {
				    	    			double rLatitude = new BigDecimal(y.trim()).doubleValue();
				    	    			double rLongitude = new BigDecimal(x.trim()).doubleValue();
				    	    			// Scaling by 1E6 and casting truncates toward zero; for
				    	    			// example 39.9151234 becomes 39915123.
				    	    			this.hotelPoint = new BrivezoGeoPoint((int)(rLatitude * 1E6), (int)(rLongitude * 1E6));
				    	    			queryHotelMapImage(true);
				    	    			Log.w("convert coord end --> latitude: " + rLatitude + ", longitude: " + rLongitude);
				    	    			// Returning here skips the remaining token checks, so the
				    	    			// convert reply is not also parsed as hotel details.
				    	    			return;
				    	    		}
				    	    	}
				    	    }

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 酒店名称定位
					queryHotelMapImage(false);
				}
				else {
					// 酒店名称定位
					queryHotelMapImage(false);
				}
			}

			// Reached by token-1 replies that did not return above, including the detail reply, so
			// the name-based map has already been requested by this point.
			if (token == TOKEN_QUERY_HOTEL_DETAIL_INFO) {
				try {
					// 酒店详细信息
					if (token == TOKEN_QUERY_HOTEL_DETAIL_INFO && result.getStatus() == 0) {		// 成功获取酒店详细信息
						JSONObject jsonObject = result.getJsonObject();
						if (jsonObject.has("hotel")) {
							BrivezoHotel hotel = BrivezoHotel.generateFromJson(jsonObject.getJSONObject("hotel"));
							txtHotelAddress.setText(hotel.getAddress());
							txtHotelTraffic.setText(hotel.getTraffic());
							String hLatitude = hotel.getLatitude();
							String hLongitude = hotel.getLongitude();
							
							// Only a non-blank latitude and longitude lead to a convert request;
							// otherwise the name-based map requested above stays in use.
							if (hLatitude != null && hLatitude.trim().length() > 0
									&& hLongitude != null && hLongitude.trim().length() > 0) {
								double rLatitude = new BigDecimal(hLatitude.trim()).doubleValue();
		    	    			double rLongitude = new BigDecimal(hLongitude.trim()).doubleValue();
								// 转换坐标
								this.hotelPoint = new BrivezoGeoPoint((int)(rLatitude * 1E6), (int)(rLongitude * 1E6));
								// The reply re-enters AsyncUpdateUI under token 1 and is handled
								// by the conversion branch above.
								sendConvertGcjToBMapRequest(this.hotelPoint);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (token == TOKEN_COLLECT_HOTEL) {
				// A status of 400 shows nothing and leaves the buttons unchanged.
				if (result == null || result.getStatus() == 400) {
				}
				else {
					// 成功
					if (result.getStatus() == 0) {
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
						updateLayCollectVisi(true);
					}
					// 已经收藏过
					else if (result.getStatus() == 3){
						Toast.makeText(mContext, "你已收藏了该酒店", Toast.LENGTH_SHORT).show();
					}
					// 失败
					else {
						Toast.makeText(mContext, "收藏酒店失败, 请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}

			if (token == TOKEN_UNCOLLECT_HOTEL) {
				// As with collecting, a status of 400 leaves the buttons unchanged with no toast.
				if (result == null || result.getStatus() == 400) {

				}
				else {
					// 成功
					if (result.getStatus() == 0) {
						Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
						updateLayCollectVisi(false);
					}
					// 已经取消收藏过
					else if (result.getStatus() == 3){
						Toast.makeText(mContext, "你已取消收藏了该酒店", Toast.LENGTH_SHORT).show();
					}
					// 失败
					else {
						Toast.makeText(mContext, "取消收藏酒店失败, 请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}

			// Only a status-0 reply is applied; a collect_status of "1" shows the uncollect
			// button, and any other value shows the collect button.
			if (token == TOKEN_QUERY_HOTEL_COLLECT && result != null && result.getStatus() != 400 && result.getStatus() == 0) {
				JSONObject jsonObject = result.getJsonObject();

				if (result != null && result.getStatus() != 400) {
					try {
						// 判断酒店是否被收藏
						if (jsonObject.has("collect_status")) {
							String collectStatus = jsonObject.getString("collect_status");
							if ("1".equals(collectStatus)) {
								updateLayCollectVisi(true);
							}
							else {
								updateLayCollectVisi(false);
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			// Returning true consumes the back key so the default back handling does not run.
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void updateImage(String token, String ImageType, String imgUrl, Bitmap bitmap, boolean fromNet) {
		// A null bitmap leaves the current image in place.
		if (bitmap != null) {
			imgHotelMap.setImageBitmap(bitmap);
		}
	}
}
