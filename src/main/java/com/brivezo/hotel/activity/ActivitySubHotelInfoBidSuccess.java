/*
 * Shows one hotel's details, photos and saved state, with a call button. On every resume it reads
 * the hotel from the top Intent of ActivityMain.sStack, blanks the old content and starts async
 * service requests for the info, the images and, when logged in, the collect status. Every reply
 * comes back through AsyncUpdateUI, which picks its branch by the token constant passed to the
 * task. Images load through ImageMaster and arrive in updateImage, routed by image type. imgList,
 * urlListSmall and urlListBig are parallel lists sharing one index, and onPause releases the
 * images and closes the full-size poster overlay.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.widget.BrivezoLinearLayoutForPivot;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubHotelInfoBidSuccess extends ActivitySub implements BrivezoAsyncServiceTask.IAsyncUpdateListener, View.OnClickListener, IBrivezoOnImageUpdate {

	/**
	 * Image type keys passed to ImageMaster.loadImage and checked in updateImage, so a bitmap goes
	 * to the matching thumbnail in the strip or to the full-size poster.
	 */
	private static final String IMAGE_TYPE_SMALL = "image_type_small";
	private static final String IMAGE_TYPE_ORIGINAL = "image_type_original";

	/**
	 * Request tokens given to each BrivezoAsyncServiceTask and handed back to AsyncUpdateUI to
	 * choose the branch that handles the reply, so the five values must stay distinct.
	 */
	private static final int TOKEN_QUERY_INFO = 0;
	private static final int TOKEN_QUERY_IMAGE = 1;
	private static final int TOKEN_COLLECT_HOTEL = 2;
	private static final int TOKEN_UNCOLLECT_HOTEL = 3;
	private static final int TOKEN_QUERY_HOTEL_COLLECT = 4;
	
	/**
	 * Assigned in onCreate to the most recently created instance and not cleared in this class.
	 */
	public static ActivitySubHotelInfoBidSuccess Instance;

	private Context mContext;

	private TextView txtHotelName;
	private TextView txtHotLine;
	private TextView txtFax;
	private TextView txtCharacteristic;
	private TextView txtPay;
	private TextView txtService;
	private TextView txtDescription;
	private TextView txtStar;
	private BrivezoLinearLayoutForPivot layHome;
	private HorizontalScrollView scrollPhotos;
	private LinearLayout layInfo;
	private LinearLayout layHotLine;
	private LinearLayout layFax;
	private LinearLayout layCharacteristic;
	private LinearLayout layPay;
	private LinearLayout layService;
	private LinearLayout layStar;
	private LinearLayout layCall;
	private LinearLayout layCollect;
	private LinearLayout layUncollect;

	private LinearLayout layPhotos;
	/**
	 * Thumbnail views in strip order; view i carries tag i and shows urlListSmall.get(i), and
	 * tapping it opens urlListBig.get(i).
	 */
	private List<ImageView> imgList;
	public LinearLayout layPosterOriginal;
	private ImageView imgPosterOriginal;
	/**
	 * Big URL of the most recently tapped thumbnail; updateImage shows an original bitmap only
	 * when its URL equals this, and closelayPosterOriginal releases it from ImageMaster.
	 */
	private String lastPostOriginalUrl = "";

	private List<String> urlListSmall;
	private List<String> urlListBig;

	/**
	 * Set on every onResume before any request is built, since each request reads its hotel id.
	 */
	private BrivezoHotel mHotel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_hotel_info_bid_success);

		Instance = this;
		mContext = this;

		txtHotelName = (TextView) findViewById(R.id.txt_hotel_name);
		txtHotLine = (TextView) findViewById(R.id.txt_hot_line);
		txtFax = (TextView) findViewById(R.id.txt_fax);
		txtCharacteristic = (TextView) findViewById(R.id.txt_characteristic);
		txtPay = (TextView) findViewById(R.id.txt_pay);
		txtService = (TextView) findViewById(R.id.txt_service);
		txtDescription = (TextView) findViewById(R.id.txt_desc);
		scrollPhotos = (HorizontalScrollView) findViewById(R.id.sv_photo);

		layInfo = (LinearLayout) findViewById(R.id.lay_hotel_detail);
		layHome = (BrivezoLinearLayoutForPivot) findViewById(R.id.lay_home);
		layHotLine = (LinearLayout) findViewById(R.id.lay_hot_line);
		layFax = (LinearLayout) findViewById(R.id.lay_fax);
		layCharacteristic = (LinearLayout) findViewById(R.id.lay_characteristic);
		layPay = (LinearLayout) findViewById(R.id.lay_pay);
		layService = (LinearLayout) findViewById(R.id.lay_service);
		layStar = (LinearLayout) findViewById(R.id.lay_star);
		txtStar = (TextView) findViewById(R.id.txt_star);

		layCollect = (LinearLayout) findViewById(R.id.lay_collect_hotel);
		layCollect.setOnClickListener(this);
		layUncollect = (LinearLayout) findViewById(R.id.lay_uncollect_hotel);
		layUncollect.setOnClickListener(this);
		layCall = (LinearLayout) findViewById(R.id.lay_call_hotel);
		layCall.setOnClickListener(this);

		imgList = new ArrayList<ImageView>();
		urlListSmall = new ArrayList<String>();
		urlListBig = new ArrayList<String>();

		layPosterOriginal = (LinearLayout) findViewById(R.id.lay_poster_original);
		layPosterOriginal.setOnClickListener(this);
		imgPosterOriginal = (ImageView) findViewById(R.id.img_poster_original);
		layPosterOriginal.setOnClickListener(this);

		layPhotos = (LinearLayout) findViewById(R.id.lay_photos);

		// A touch on the details area lets layHome slide, while a touch on the photo strip stops
		// it, so a horizontal drag over the photos scrolls them instead of sliding the page; both
		// listeners return false so the view still gets the touch.
		layInfo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layHome.setSlideEnable(true);
				}
				return false;
			}
		});

		scrollPhotos.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layHome.setSlideEnable(false);
				}
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Blanks the text fields and the photo strip before the new queries start, so the previous
		// visit's text and photos never show with this one's.
		clearDate();
		removePhotos();

		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Reads the hotel from the topmost Intent on ActivityMain.sStack on every resume, so the
		// stack must be non-empty and its last Intent must carry "extra_hotel" as a BrivezoHotel.
		mHotel = (BrivezoHotel) stackIntent.get(stackIntent.size() - 1).getSerializableExtra("extra_hotel");

		// The info and image requests run side by side and may answer in either order, which is
		// harmless because their branches fill separate views.
		queryHotelInfo();
		queryHotelImage();

		// 初始化收藏按钮：
		updateLayCollectVisi(false);
		// 查询该酒店的收藏状态：
		queryHotelCollectStatus();
	}

	/**
	 * Logs an analytics event on each resume, then asks the default host for this hotel's details;
	 * the reply is handled under TOKEN_QUERY_INFO.
	 */
	private void queryHotelInfo() {
		MobclickAgent.onEvent(mContext, "view_hotel_detail", BriveZoApp.CHANNEL_NAME);

		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_query_hotel_detail_info");
		param.add("hotel_id", mHotel.getHotelId());
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);

		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_INFO, service, this);
		task.execute();
	}

	private void queryHotelImage() {
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_query_hotel_detail_image");
		param.add("hotel_id", mHotel.getHotelId());
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);

		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_IMAGE, service, this);
		task.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the thumbnail bitmaps but keeps the views and lists, which the next onResume
		// removes.
		clearPhotos();
		closelayPosterOriginal();
	}

	/**
	 * Drops each thumbnail bitmap and tells ImageMaster this listener no longer uses each small
	 * URL.
	 */
	private void clearPhotos() {
		for (ImageView view : imgList) {
			view.setImageBitmap(null);
		}
		for (String url : urlListSmall) {
			ImageMaster.clearUse(url, this);
		}
	}

	/**
	 * Empties the photo strip and its three lists, which are indexed in step and so are always
	 * cleared together.
	 */
	private void removePhotos() {
		layPhotos.removeAllViews();
		imgList.clear();
		urlListBig.clear();
		urlListSmall.clear();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, final BrivezoServiceResult result) {
		if (token == TOKEN_QUERY_INFO) {
			if (result == null || result.getStatus() == 400) {
				return;
			}

			try {
				// getString throws JSONException when a key is missing, so one missing key skips
				// all the setText and visibility steps below and leaves the fields as clearDate
				// blanked them.
				JSONObject object = result.getJsonObject().getJSONObject("hotel");
				String hotelName = object.getString("hotel_name");
				String hotLine = object.getString("phone");
				String fax = object.getString("fax");
				String chara = object.getString("feature_info");
				String pay = object.getString("avail_policy");
				String service = object.getString("general_amenities");
				String desc = object.getString("intro_editor");
				String star = object.getString("star");

				// A star of "0", "1" or "-1" gets a fixed label; any other value, say "4", shows
				// as "4" followed by a suffix.
				if ("0".equals(star) || "1".equals(star) || "-1".equals(star)) {
					txtStar.setText("快捷酒店");
				} else {
					txtStar.setText(star + "星");
				}
				txtHotelName.setText(hotelName);
				txtHotLine.setText(hotLine);
				txtFax.setText(fax);
				txtCharacteristic.setText(chara);
				txtPay.setText(pay);
				txtService.setText(service);
				txtDescription.setText(desc.trim());

				// Each row is hidden when its value is empty; the description has no such row
				// toggle.
				if (hotLine == null || hotLine.length() == 0) {
					layHotLine.setVisibility(View.GONE);
				} else {
					layHotLine.setVisibility(View.VISIBLE);
				}

				if (star == null || star.length() == 0) {
					layStar.setVisibility(View.GONE);
				} else {
					layStar.setVisibility(View.VISIBLE);
				}

				if (fax == null || fax.length() == 0) {
					layFax.setVisibility(View.GONE);
				} else {
					layFax.setVisibility(View.VISIBLE);
				}

				if (chara == null || chara.length() == 0) {
					layCharacteristic.setVisibility(View.GONE);
				} else {
					layCharacteristic.setVisibility(View.VISIBLE);
				}

				if (pay == null || pay.length() == 0) {
					layPay.setVisibility(View.GONE);
				} else {
					layPay.setVisibility(View.VISIBLE);
				}

				if (service == null || service.length() == 0) {
					layService.setVisibility(View.GONE);
				} else {
					layService.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (token == TOKEN_QUERY_IMAGE) {
			if (result == null || result.getStatus() == 400) {
				return;
			}

			try {
				JSONObject object = result.getJsonObject();
				JSONArray array = object.getJSONArray("image_info");
				// The latest query's reply comes last and replaces what an earlier one added, so the
				// strip holds one set of photos, indexed from 0 like the lists.
				clearPhotos();
				removePhotos();
				// For an array of two entries, views tagged 0 and 1 are added, both URL lists
				// reach size 2 and thumbnails load with tokens "0" and "1".
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					String urlSmall = obj.getString("images_url");
					String urlBig = obj.getString("images_big_url");
					urlListSmall.add(urlSmall);
					urlListBig.add(urlBig);

					ImageView iv = new ImageView(mContext);
					// The tag holds the strip index, so the click listener can find the matching
					// big URL.
					iv.setTag(Integer.valueOf(i));
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							MobclickAgent.onEvent(mContext, "view_gallery", BriveZoApp.CHANNEL_NAME);

							int i = (Integer) v.getTag();
							// The URL is stored before loading so updateImage accepts only this
							// tap's bitmap; the overlay opens at once with the loading icon set by
							// the last close.
							lastPostOriginalUrl = urlListBig.get(i);
							ImageMaster.loadImage(String.valueOf(i), IMAGE_TYPE_ORIGINAL, lastPostOriginalUrl, ActivitySubHotelInfoBidSuccess.this);
							layPosterOriginal.setVisibility(View.VISIBLE);
						}
					});
					iv.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								layHome.setSlideEnable(false);
							}
							return false;
						}
					});

					// Each thumbnail is a fixed 100 by 100 pixels with a 5-pixel right margin.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
					lp.setMargins(0, 0, 5, 0);
					// The loading icon stays until updateImage swaps in the downloaded bitmap.
					iv.setImageResource(R.drawable.icon_loading);
					layPhotos.addView(iv, lp);

					imgList.add(iv);

					String imgUrl = array.getString(i);
					// The token is the strip index as a string, which updateImage parses back to
					// find the view.
					ImageMaster.loadImage(String.valueOf(i), IMAGE_TYPE_SMALL, urlListSmall.get(i), ActivitySubHotelInfoBidSuccess.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Status 0 means saved and swaps the buttons to uncollect, 3 shows a toast and leaves the
		// buttons as they are, and any other status shows a failure toast.
		if (token == TOKEN_COLLECT_HOTEL) {
			if (result == null || result.getStatus() == 400) {
				return;
			}
			
			if (result.getStatus() == 0) {
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
				updateLayCollectVisi(true);
				
			} else if (result.getStatus() == 3) {
				Toast.makeText(mContext, "你已收藏了该酒店", Toast.LENGTH_SHORT).show();
				
			} else {
				Toast.makeText(mContext, "收藏酒店失败, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Same status codes as collecting, with success swapping the buttons back to collect.
		if (token == TOKEN_UNCOLLECT_HOTEL) {
			if (result == null || result.getStatus() == 400) {
				return;
			}
			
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
			if (result == null || result.getStatus() == 400) {
				return;
			}
			
			// Only status 0 with a collect_status key changes the buttons; "1" shows them as
			// collected and any other value as not collected, while a missing key keeps the
			// default onResume set.
			if (result.getStatus() == 0) {
				JSONObject object = result.getJsonObject();
			
				try {
					if (object.has("collect_status")) {
						String collectStatus = object.getString("collect_status");
						// 1:已收藏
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

	/**
	 * Blanks the text views filled from the info reply; txtStar is not reset here.
	 */
	private void clearDate() {
		txtHotelName.setText("");
		txtHotLine.setText("");
		txtFax.setText("");
		txtCharacteristic.setText("");
		txtPay.setText("");
		txtService.setText("");
		txtDescription.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_poster_original:
			closelayPosterOriginal();
			break;

		case R.id.lay_collect_hotel:
			sendCollectHotelRequest();
			break;
			
		case R.id.lay_uncollect_hotel:
			sendUncollectHotelRequest();
			break;
			
		case R.id.lay_call_hotel:
			// The dialog is built on the parent activity rather than this one.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("电话咨询");
			builder.setMessage("您确定要打电话咨询酒店信息吗？");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(mContext, "contact_gm", BriveZoApp.CHANNEL_NAME);
					// ACTION_CALL dials at once without the dialer screen and needs the CALL_PHONE
					// permission; the number is fixed and is not the hotel phone shown in
					// txtHotLine.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
					startActivity(intent);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			builder.show();
			break;
		}
	}
	
	/** 更新收藏按钮： */
	private void updateLayCollectVisi(boolean hadCollect) {
		if (hadCollect) {
			layCollect.setVisibility(View.GONE);
			layUncollect.setVisibility(View.VISIBLE);
		} else {
			layCollect.setVisibility(View.VISIBLE);
			layUncollect.setVisibility(View.GONE);
		}
	}

	/** 发送收藏酒店的请求： */
	private void sendCollectHotelRequest() {
		// When BriveZoApp reports no login, a toast is shown, ActivityPivotHomeHotel.sJump is set
		// to 1 and no request is sent.
		if (!BriveZoApp.isLogin(mContext)) { // 没登录, 去登录
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
			return;
		}
		
		MobclickAgent.onEvent(mContext, "add_fav", BriveZoApp.CHANNEL_NAME);
		
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_collect_hotel");
		params.add("hotel_id", mHotel.getHotelId());
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_COLLECT_HOTEL, service, this);
		task.execute();
	}
	
	/** 发送取消收藏酒店的请求： */
	private void sendUncollectHotelRequest() {
		if (!BriveZoApp.isLogin(mContext)) { // 没登录, 去登录
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
			return;
		}
		
		MobclickAgent.onEvent(mContext, "del_fav", BriveZoApp.CHANNEL_NAME);
		
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_uncollect_hotel");
		params.add("hotel_id", mHotel.getHotelId());
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_UNCOLLECT_HOTEL, service, this);
		task.execute();
	}
	
	/** 查询该酒店的收藏状态： */
	private void queryHotelCollectStatus() {
		// Login is checked here with ActivitySubAccountLogin.isLogin(), not BriveZoApp.isLogin;
		// without a login no request is sent and the collect button stays showing.
		if (!ActivitySubAccountLogin.isLogin()) {
			return;
		}
		
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_hotel_collect_status");
		params.add("hotel_id", mHotel.getHotelId());
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_COLLECT, service, this);
		task.execute();
	}
	
	/**
	 * Hides the overlay, resets it to the loading icon so the next open doesn't flash the previous
	 * photo, and releases the last big URL; called on pause, on a tap on the overlay and on back.
	 */
	public void closelayPosterOriginal() {
		if (layPosterOriginal == null || lastPostOriginalUrl == null) {
			return;
		}
		layPosterOriginal.setVisibility(View.GONE);
		imgPosterOriginal.setImageResource(R.drawable.icon_loading);
		ImageMaster.clearUse(lastPostOriginalUrl, this);
	}

	@Override
	public void updateImage(String token, String ImageType, String url, Bitmap data, boolean updateList) {
		if (IMAGE_TYPE_SMALL.equals(ImageType)) {
			int index = Integer.parseInt(token);
			// The bound check drops bitmaps whose index is past the current strip, such as token
			// "3" after removePhotos left two views.
			if (index < imgList.size()) {
				imgList.get(index).setImageBitmap(data);
			}
		}
		if (IMAGE_TYPE_ORIGINAL.equals(ImageType)) {
			if (url.equals(lastPostOriginalUrl)) {
				imgPosterOriginal.setImageBitmap(data);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layPosterOriginal.getVisibility() == View.VISIBLE) {
				closelayPosterOriginal();
			} else {
				ActivityMain.showActivityPre();
			}
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
}
