/*
 * Shows where a booked hotel is and lets the user collect it. onResume takes the hotel from the
 * newest intent on ActivityMain.sStack, asks the server for its detail, and asks whether the
 * logged-in user has collected it. AsyncUpdateUI routes every reply by token. A detail reply fills
 * the address and traffic text, loads a map by hotel name and, when the hotel has coordinates,
 * sends them to the conversion service. That service's reply also arrives as token 1 and reloads
 * the map centred on the decoded point. Collect replies swap which layout is shown, and
 * ImageMaster hands the map bitmap back through updateImage.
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
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubHotelLocationBidSuccess extends ActivitySub implements
		View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener, IBrivezoOnImageUpdate {
	
	/**
	 * queryHotelMapImage appends center and markers to this fixed 480x300, zoom 15 base.
	 */
	private final static String URL_HOTEL_MAP = HttpUtil.MAP_HOST + "/staticimage?width=480&height=300&zoom=15";
	private final static String URL_BMAP_CONVERT = HttpUtil.MAP_HOST + "/ag/coord/convert";
	
	/**
	 * Passed with the hotel id to ImageMaster.loadImage; updateImage ignores the type and shows
	 * any non-null bitmap.
	 */
	private final static String TYPE_HOTEL_MAP = "type_hotel_map";
	
	private LinearLayout layCollect;
	private LinearLayout layUncollect;
	private LinearLayout layRoute;
	private TextView txtHotelAddress;
	private TextView txtHotelTraffic;
	private ImageView imgHotelMap;
	
	private BrivezoHotel mHotel;
	/**
	 * Tokens tell AsyncUpdateUI which request a reply belongs to.
	 */
	private final static int TOKEN_QUERY_HOTEL_DETAIL_INFO = 1;
	private final static int TOKEN_COLLECT_HOTEL = 2;
	private final static int TOKEN_UNCOLLECT_HOTEL = 3;
	private final static int TOKEN_QUERY_HOTEL_COLLECT = 4;
	
	/**
	 * Shares the value 1 with TOKEN_QUERY_HOTEL_DETAIL_INFO, so conversion replies are handled in
	 * the detail branch of AsyncUpdateUI, which looks there for Base64 x and y fields.
	 */
	private final static int TOKEN_CONVERT_COORD = 1;
	
	/**
	 * Held in millionths of a degree. It is first set from the hotel detail, then replaced by the
	 * converted point before the map is loaded by coordinates.
	 */
	private BrivezoGeoPoint hotelPoint;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_hotel_location_bid_success);
        mContext = this;
        txtHotelAddress = (TextView)findViewById(R.id.txt_hotel_address);
        layCollect = (LinearLayout)findViewById(R.id.lay_collect);
        layCollect.setOnClickListener(this);
        layUncollect = (LinearLayout)findViewById(R.id.lay_uncollect);
        layUncollect.setOnClickListener(this);
        layRoute = (LinearLayout)findViewById(R.id.lay_route);
        layRoute.setOnClickListener(this);
        txtHotelTraffic = (TextView)findViewById(R.id.txt_hotel_traffic);
        imgHotelMap = (ImageView)findViewById(R.id.img_hotel_map);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Input comes from the top of the shared intent stack rather than getIntent(); when that
		// intent has no extra_hotel, mHotel keeps whatever it held before and no detail request is
		// sent.
		Stack<Intent> stackIntent = ActivityMain.sStack;
		Intent intent = stackIntent.get(stackIntent.size() - 1);
		if (intent.hasExtra("extra_hotel")) {
			mHotel = (BrivezoHotel)intent.getSerializableExtra("extra_hotel");
			sendQueryHotelDetailInfoRequest();
		}
		
		// The status request is only sent asynchronously, so the collect button is shown at once
		// and switches to uncollect later, only if the reply's collect_status is "1".
		queryHotelCollectStatus();
		updateLayCollectVisi(false);
	}
	
	// 酒店详情请求
	private void sendQueryHotelDetailInfoRequest() {
		MobclickAgent.onEvent(mContext, "view_location", BriveZoApp.CHANNEL_NAME);	// 友盟统计
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_query_hotel_detail_info");
		params.add("hotel_id", mHotel.getHotelId());
		
		BrivezoService service = new BrivezoService(this, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_DETAIL_INFO, service, this);
		asyncTask.execute();
	}
	
	private void sendConvertGcjToBMapRequest(BrivezoGeoPoint pt) {
		if (pt != null) {
			// E6 integers are scaled back to degrees, e.g. 39500000 gives 39.5; longitude goes in
			// x and latitude in y.
			double latitude = pt.getLatitudeE6() / 1e6;
			double longitude = pt.getLongitudeE6() / 1e6;
			ServiceParameters params = new ServiceParameters();
			// from and to are sent as fixed values; the reply comes back under token 1, and
			// AsyncUpdateUI Base64-decodes its x and y.
			params.add("from", 2);
			params.add("to", 4);
			params.add("x", longitude);
			params.add("y", latitude);
			params.add("key", "YOUR_BAIDU_MAP_KEY");
			BrivezoService service = new BrivezoService(BriveZoApp.Instance, URL_BMAP_CONVERT, params);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_CONVERT_COORD, service, this);
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// lay_route also has this listener but falls to default, so tapping it does nothing here.
		switch (v.getId()) {
			case R.id.lay_collect:
				sendCollectHotelRequest();
				break;
				
			case R.id.lay_uncollect:
				sendUncollectHotelRequest();
				break;
				
			default :
				break;
		}
	}

	/* 收藏酒店请求 */
	private void sendCollectHotelRequest() {
		// Without a login only a "please log in first" toast appears and
		// ActivityPivotHomeHotel.sJump is set to 1; no request is sent.
		if (!BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
		} else {
			MobclickAgent.onEvent(mContext, "add_fav", BriveZoApp.CHANNEL_NAME);	// 添加收藏
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_collect_hotel");
			params.add("hotel_id", mHotel.getHotelId());
			// The collect, uncollect and status requests each send the login session id together
			// with the hotel id.
			params.add("session_id", ActivitySubAccountLogin.getSessionId());
			
			BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(TOKEN_COLLECT_HOTEL, service, this);
			asyncTask.execute();
		}
	}
	
	/* 取消收藏酒店请求 */
	private void sendUncollectHotelRequest() {
		// Same login check and outcome as sendCollectHotelRequest.
		if (!BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
		} else {
			MobclickAgent.onEvent(mContext, "del_fav", BriveZoApp.CHANNEL_NAME);	// 删除收藏
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_uncollect_hotel");
			params.add("hotel_id", mHotel.getHotelId());
			params.add("session_id", ActivitySubAccountLogin.getSessionId());

			BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(TOKEN_UNCOLLECT_HOTEL, service, this);
			asyncTask.execute();
		}
	}

	/* 查询酒店收藏状态 */
	private void queryHotelCollectStatus() {
		// no hotel yet when the newest intent named none: nothing to ask about
		if (ActivitySubAccountLogin.isLogin() && mHotel != null) {
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_hotel_collect_status");
			params.add("hotel_id", mHotel.getHotelId());
			params.add("session_id", ActivitySubAccountLogin.getSessionId());
			
			BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_COLLECT, service, this);
			asyncTask.execute();
		}
	}

	/**
	 * Builds the static map URL. With coordinates, longitude comes first: 116.404 and 39.915 give
	 * "&center=116.404,39.915&markers=116.404,39.915". Otherwise the encoded hotel name is used
	 * for both center and marker.
	 */
	private void queryHotelMapImage(boolean useCoord) {
		String url = URL_HOTEL_MAP;
		if (useCoord) {
			double longi = hotelPoint.getLongitudeE6() / 1e6;
			double lati = hotelPoint.getLatitudeE6() / 1e6;
			url += "&center=" + longi + "," + lati + "&markers=" + longi + "," + lati;
		} else {
			url += "&center=" + URLEncoder.encode(mHotel.getHotelName()) + "&markers="
					+ URLEncoder.encode(mHotel.getHotelName());
		}
		
		// The bitmap arrives later through updateImage; when several loads run for one hotel, the
		// last non-null bitmap delivered is the one left on screen.
		ImageMaster.loadImage(mHotel.getHotelId(), TYPE_HOTEL_MAP, url, this);
	}
	
	/**
	 * true shows uncollect and hides collect, false does the reverse, so exactly one of the two is
	 * visible.
	 */
	private void updateLayCollectVisi(boolean hadCollect) {
		if (hadCollect) {
			layCollect.setVisibility(View.GONE);
			layUncollect.setVisibility(View.VISIBLE);
		} else {
			layCollect.setVisibility(View.VISIBLE);
			layUncollect.setVisibility(View.GONE);
		}
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {
		// A null result is dropped here for every token, before any branch runs.
		if (result == null) {
			return;
		}
		
		// Token 1 covers both the detail reply and the conversion reply. A reply with error 0 and
		// non-blank decoded x and y sets hotelPoint (y is latitude, x is longitude), loads the
		// coordinate map and returns, so nothing below runs. Any other token-1 reply, the detail
		// reply included, loads the map by hotel name and falls through.
		if (token == TOKEN_QUERY_HOTEL_DETAIL_INFO) {
			if (result != null && result.getStatus() != 400) {
				try {
					JSONObject object = result.getJsonObject();
					if (object.has("error") && object.getInt("error") == 0
							&& object.has("x") && object.has("y")) {
						String resX = object.getString("x");
						String resY = object.getString("y");
						String x = new String(Base64.decode(resX));
						String y = new String(Base64.decode(resY));
						if (x != null && y != null && x.trim().length() > 0 && y.trim().length() > 0) {
							// Degrees become E6 integers by truncation toward zero: 39.5 gives
							// 39500000.
							double lati = new BigDecimal(y.trim()).doubleValue();
							double longi = new BigDecimal(x.trim()).doubleValue();
							hotelPoint = new BrivezoGeoPoint((int) (lati * 1e6), (int) (longi * 1e6));
							queryHotelMapImage(true);
							Log.w("convert coord end --> latitude: " + lati + ", longitude: " + longi);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				queryHotelMapImage(false);
			} else {
				queryHotelMapImage(false);
			}
		}
		
		try {
			// For a detail reply with status 0, the hotel object fills address and traffic. When
			// both latitude and longitude are non-blank, they become hotelPoint and go to the
			// conversion service, whose reply returns through the branch above.
			if (token == TOKEN_QUERY_HOTEL_DETAIL_INFO && result.getStatus() == 0) {
				JSONObject object = result.getJsonObject();
				if (object.has("hotel")) {
					BrivezoHotel hotel = BrivezoHotel.generateFromJson(object.getJSONObject("hotel"));
					txtHotelAddress.setText(hotel.getAddress());
					txtHotelTraffic.setText(hotel.getTraffic());
					
					String latitude = hotel.getLatitude();
					String longitude = hotel.getLongitude();
					if (latitude != null && latitude.trim().length() > 0 
							&& longitude != null && longitude.trim().length() > 0) {
						double hotelLatitude = new BigDecimal(latitude.trim()).doubleValue();
						double hotelLongitude = new BigDecimal(longitude.trim()).doubleValue();
						hotelPoint = new BrivezoGeoPoint((int)(hotelLatitude * 1e6), (int)(hotelLongitude * 1e6));
						sendConvertGcjToBMapRequest(hotelPoint);
					} 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Status 400 is ignored silently. Status 0 means collected and swaps to the uncollect
		// layout. Status 3 shows an already-collected toast without changing the layout. Anything
		// else shows a retry toast.
		if (token == TOKEN_COLLECT_HOTEL) {
			if (result == null || result.getStatus() == 400) return;
			
			if (result.getStatus() == 0) {
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
				updateLayCollectVisi(true);
			} else if (result.getStatus() == 3) {
				Toast.makeText(mContext, "你已收藏了该酒店", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "收藏酒店失败, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Mirrors the collect branch, except that status 0 swaps back to the collect layout.
		if (token == TOKEN_UNCOLLECT_HOTEL) {
			if (result == null || result.getStatus() == 400) return;
			
			if (result.getStatus() == 0) {
				Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
				updateLayCollectVisi(false);
			} else if (result.getStatus() == 3) {
				Toast.makeText(mContext, "你已取消收藏了该酒店", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "取消收藏酒店失败, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (token == TOKEN_QUERY_HOTEL_COLLECT) {
			if (result == null || result.getStatus() == 400) return;
			
			// Only status 0 with a collect_status field changes the layout; any value other than
			// "1" shows the collect button.
			if (result.getStatus() == 0) {
				JSONObject object = result.getJsonObject();
				try {
					if (object.has("collect_status")) {
						String collectStatus = object.getString("collect_status");
						if ("1".equals(collectStatus)) {
							updateLayCollectVisi(true);
						} else {
							updateLayCollectVisi(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void updateImage(String token, String ImageType, String url,
			Bitmap data, boolean updateList) {
		// A null bitmap leaves the current map image in place.
		if (data != null) {
			imgHotelMap.setImageBitmap(data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is handed to ActivityMain.showActivityPre and reported as handled, so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
