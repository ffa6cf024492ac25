/*
 * Shows one hotel's details, photos and saved state. On each resume it reads the hotel from the
 * top intent of ActivityMain.sStack and starts up to three asynchronous service requests: info,
 * images, and saved state when logged in. Those replies, and the ones from the collect and
 * uncollect buttons, all come back through AsyncUpdateUI and are told apart by integer tokens.
 * Image bitmaps return separately through updateImage, routed by a type string and a token that
 * carries the photo index. The back key closes an open full-size poster before it leaves the
 * screen.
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

/**
 * The activity is its own service-reply listener, its own click handler and its own image-load
 * callback, so every asynchronous path ends in a method of this class.
 */
public class ActivitySubHotelInfo extends ActivitySub implements
		BrivezoAsyncServiceTask.IAsyncUpdateListener, View.OnClickListener,
		IBrivezoOnImageUpdate {

	private TextView txtHotelName, txtHotLine, txtFax, txtCharacteristic,
			txtPay, txtService, txtDescription, txtStar;
	private LinearLayout layHotLine, layFax, layCharacteristic, layPay,
			layService, layStar;

	/**
	 * Full-screen overlay for one large photo; whether it is visible decides what the back key
	 * does.
	 */
	public LinearLayout layPosterOriginal;
	private ImageView imgPosterOriginal;
	private HorizontalScrollView scrollPhotos;

	private BrivezoHotel mHotel;

	/**
	 * These strings are passed to ImageMaster.loadImage and come back in updateImage, where they
	 * send the bitmap to a thumbnail or to the poster.
	 */
	private static final String IMAGE_TYPE_SMALL = "image_type_small";
	private static final String IMAGE_TYPE_ORIGINAL = "image_type_original";

	/**
	 * Position i in urlListSmall, urlListBig and imgList all refer to element i of the reply's
	 * image_info array, so the three lists must grow and shrink together.
	 */
	private List<String> urlListSmall, urlListBig;
	private List<ImageView> imgList;
	private LinearLayout layPhotos;

	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static ActivitySubHotelInfo Instance;

	private LinearLayout layCollect, layUncollect, layCall;

	/**
	 * Touches that start on the detail layout turn sliding on. Touches that start on the photo
	 * strip or on a thumbnail turn it off.
	 */
	private BrivezoLinearLayoutForPivot layHome;
	private LinearLayout layInfo;

	/**
	 * Each request hands its token to BrivezoAsyncServiceTask, and AsyncUpdateUI branches on the
	 * value it gets back, so the five values must stay distinct.
	 */
	private static final int TOKEN_QUERY_INFO = 0;
	private static final int TOKEN_QUERY_IMAGE = 1;
	private static final int TOKEN_COLLECT_HOTEL = 2;
	private static final int TOKEN_UNCOLLECT_HOTEL = 3;
	private static final int TOKEN_QUERY_HOTEL_COLLECT = 4;

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_hotel_info);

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
		// 主滚动条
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

		// Acts only on ACTION_DOWN and returns false, so the touch is not consumed and still
		// reaches the child views.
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

		// Every resume starts from blank text and empty photo lists.
		clearDate();
		
		removePhotos();

		// 加载酒店信息
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Needs at least one intent on the stack; with an empty stack the index is -1 and get
		// throws.
		mHotel = (BrivezoHotel) stackIntent.get(stackIntent.size() - 1)
				.getSerializableExtra("extra_hotel");
		queryHotelInfo();

		queryHotelImage();

		// Shows the collect button until the status reply says otherwise. When the user is not
		// logged in, no status query is sent and it stays that way.
		updateLayCollectVisi(false);
		queryHotelCollectStatus();
	}

	/**
	 * 加载酒店信息
	 */
	private void queryHotelInfo() {
		// Records an analytics event tagged with the app channel before the request goes out.
		MobclickAgent.onEvent(mContext,
				"view_hotel_detail",
				BriveZoApp.CHANNEL_NAME);
		ServiceParameters param = new ServiceParameters();
		param.add("action",
				"app_query_hotel_detail_info");
		param.add("hotel_id", mHotel.getHotelId());

		BrivezoService brivezoService = new BrivezoService(mContext,
				HttpUtil.DEFAULT_HOST, param);

		BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(
				TOKEN_QUERY_INFO, brivezoService, this);
		asyncTask.execute();
	}

	/**
	 * 加载酒店图片
	 */
	private void queryHotelImage() {
		ServiceParameters param = new ServiceParameters();
		param.add("action",
				"app_query_hotel_detail_image");
		param.add("hotel_id", mHotel.getHotelId());

		BrivezoService brivezoService = new BrivezoService(mContext,
				HttpUtil.DEFAULT_HOST, param);

		BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(
				TOKEN_QUERY_IMAGE, brivezoService, this);
		asyncTask.execute();
	}

	/**
	 * Drops the bitmaps and closes the poster but keeps the views; onResume rebuilds the strip
	 * from empty.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		clearPhotos();

		closelayPosterOriginal();
	}

	/**
	 * 清空图片资源
	 */
	private void clearPhotos() {
		// Only drops the bitmaps and releases the thumbnail URLs. The views and lists stay until
		// removePhotos clears them.
		for (ImageView i : imgList) {
			i.setImageBitmap(null);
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

	/**
	 * Each branch returns early on a null result or status 400. Because the tokens are distinct,
	 * only one branch acts on any reply.
	 */
	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {

		JSONObject jsonHotelInfo = null;

		if (token == TOKEN_QUERY_INFO) {
			if (result == null || result.getStatus() == 400) {
				return;
			}
			try {
				// All fields are read before any text is set. If one key is missing, for example
				// "star", getString throws, and every text view keeps the blank that clearDate
				// gave it.
				jsonHotelInfo = result.getJsonObject().getJSONObject("hotel");
				String name = jsonHotelInfo
						.getString("hotel_name");
				String hotLine = jsonHotelInfo
						.getString("phone");

				String fax = jsonHotelInfo.getString("fax");
				String chara = jsonHotelInfo
						.getString("feature_info");
				String pay = jsonHotelInfo.getString("avail_policy");
				String service = jsonHotelInfo
						.getString("general_amenities");
				String desc = jsonHotelInfo.getString("intro_editor");

				String star = jsonHotelInfo.getString("star");
				// A star value of "0", "1" or "-1" shows a fixed label; any other value, for
				// example "4", shows as "4星".
				if ("0".equals(star) || "1".equals(star) || "-1".equals(star)) {
					txtStar.setText("快捷酒店");
				} else {
					txtStar.setText(star + "星");
				}

				txtHotelName.setText(name);
				txtHotLine.setText(hotLine);
				txtFax.setText(fax);
				txtCharacteristic.setText(chara);
				txtPay.setText(pay);
				txtService.setText(service);
				txtDescription.setText(desc.trim());

				// Each optional row is shown only when its value is non-empty, so an empty string
				// hides the row. The name and description rows have no such check.
				if (hotLine != null && hotLine.length() != 0) {
					layHotLine.setVisibility(View.VISIBLE);
				} else {
					layHotLine.setVisibility(View.GONE);
				}

				if (star != null && star.length() != 0) {
					layStar.setVisibility(View.VISIBLE);
				} else {
					layStar.setVisibility(View.GONE);
				}

				if (fax != null && fax.length() != 0) {
					layFax.setVisibility(View.VISIBLE);
				} else {
					layFax.setVisibility(View.GONE);
				}

				if (chara != null && chara.length() != 0) {
					layCharacteristic.setVisibility(View.VISIBLE);
				} else {
					layCharacteristic.setVisibility(View.GONE);
				}

				if (pay != null && pay.length() != 0) {
					layPay.setVisibility(View.VISIBLE);
				} else {
					layPay.setVisibility(View.GONE);
				}

				if (service != null && service.length() != 0) {
					layService.setVisibility(View.VISIBLE);
				} else {
					layService.setVisibility(View.GONE);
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
				final JSONObject jsonResult = result.getJsonObject();
				// getJSONArray throws if image_info is absent; the catch below then leaves the
				// strip already emptied.
				JSONArray imgArry = jsonResult.getJSONArray("image_info");
				// The latest query's reply comes last and replaces what an earlier one added, so the
				// strip holds one set of photos, indexed from 0 like the lists.
				clearPhotos();
				removePhotos();
				for (int i = 0; i < imgArry.length(); i++) {
					JSONObject jsonImage = (JSONObject) imgArry.get(i);
					String urlSmall = jsonImage
							.getString("images_url");
					String urlBig = jsonImage
							.getString("images_big_url");

					urlListSmall.add(urlSmall);
					urlListBig.add(urlBig);

					ImageView iv = new ImageView(mContext);
					// The tag stores the loop index so that the click handler can look up the
					// matching big URL.
					iv.setTag(i);
					iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(mContext,
									"view_gallery",
									BriveZoApp.CHANNEL_NAME);
							// lastPostOriginalUrl is set before the load starts, so updateImage
							// accepts the reply for this photo and drops any reply for one opened
							// earlier.
							int tag = (Integer) (v.getTag());
							lastPostOriginalUrl = urlListBig.get(tag);
							ImageMaster.loadImage(
									String.valueOf(tag),
									IMAGE_TYPE_ORIGINAL,
									lastPostOriginalUrl,
									ActivitySubHotelInfo.this);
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
					// The size and margin are raw pixels: a 100x100 thumbnail with 5 pixels of
					// space on its right.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
					lp.setMargins(0, 0, 5, 0);
					// Shows the loading placeholder until updateImage delivers the thumbnail for
					// this index.
					iv.setImageResource(R.drawable.icon_loading);
					layPhotos.addView(iv, lp);
					imgList.add(iv);
					imgArry.getString(i);
					// The token is the index as a string; updateImage parses it back to find the
					// ImageView.
					ImageMaster.loadImage(String.valueOf(i), IMAGE_TYPE_SMALL,
							urlListSmall.get(i), this);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (token == TOKEN_COLLECT_HOTEL) {
			if (result == null || result.getStatus() == 400) {
				return;
			}

			// Status 0 means saved, and the buttons flip to uncollect. Status 3 only shows a toast
			// and leaves the buttons as they are. Any other status reports failure.
			if (result.getStatus() == 0) {
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
				updateLayCollectVisi(true);
			} else if (result.getStatus() == 3) {
				Toast.makeText(mContext, "你已收藏了该酒店", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "收藏酒店失败, 请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		}

		if (token == TOKEN_UNCOLLECT_HOTEL) {
			if (result == null || result.getStatus() == 400) {
				return;
			}

			// Mirrors the collect branch: status 0 flips the buttons back to collect, status 3
			// only shows a toast.
			if (result.getStatus() == 0) {
				Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
				updateLayCollectVisi(false);
			} else if (result.getStatus() == 3) {
				Toast.makeText(mContext, "你已取消收藏了该酒店", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "取消收藏酒店失败, 请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (token == TOKEN_QUERY_HOTEL_COLLECT) {
			if (result == null || result.getStatus() == 400) {
				return;
			}

			// The buttons change only when the status is 0 and collect_status is present. "1"
			// shows uncollect; any other value shows collect.
			if (result.getStatus() == 0) {
				JSONObject jsonResult = result.getJsonObject();
				if (jsonResult.has("collect_status")) {
					try {
						String hadCollect = jsonResult.getString("collect_status");

						if ("1".equals(hadCollect)) {
							updateLayCollectVisi(true);
						} else {
							updateLayCollectVisi(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Blanks all eight text views; row visibility keeps whatever the previous reply set.
	 */
	private void clearDate() {
		txtHotelName.setText("");
		txtHotLine.setText("");
		txtFax.setText("");
		txtCharacteristic.setText("");
		txtPay.setText("");
		txtService.setText("");
		txtDescription.setText("");
		txtStar.setText("");

	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. A tap anywhere on the poster overlay closes it.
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
			// The dialog is built on the parent activity, so this screen has to be shown inside a
			// parent activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setTitle("电话咨询");
			builder.setMessage("您确定要打电话咨询酒店信息吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MobclickAgent.onEvent(mContext,
									"contact_gm",
									BriveZoApp.CHANNEL_NAME);
							// ACTION_CALL dials straight away without the dialer confirming, which
							// needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + "4000000000"));
							startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();

			break;
		}
	}

	/**
	 * Exactly one of the two buttons is visible after each call.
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

	/**
	 * 收藏酒店的网络请求
	 */
	private void sendCollectHotelRequest() {
		// When the user is not logged in, no request is sent; the method shows a toast and sets
		// ActivityPivotHomeHotel.sJump to 1.
		if (!BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
		} else {
			MobclickAgent.onEvent(mContext, "add_fav",
					BriveZoApp.CHANNEL_NAME);
			ServiceParameters params = new ServiceParameters();
			params.add("action",
					"user_collect_hotel");
			params.add("hotel_id", mHotel.getHotelId());

			params.add("session_id",
					ActivitySubAccountLogin.getSessionId());
			BrivezoService service = new BrivezoService(mContext,
					HttpUtil.DEFAULT_HOST, params);

			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(
					TOKEN_COLLECT_HOTEL, service, this);
			asyncTask.execute();
		}
	}

	/**
	 * 取消收藏的网络请求
	 */
	private void sendUncollectHotelRequest() {
		if (!BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			ActivityPivotHomeHotel.sJump = 1;
		} else {
			MobclickAgent.onEvent(mContext, "del_fav",
					BriveZoApp.CHANNEL_NAME);
			ServiceParameters params = new ServiceParameters();
			params.add("action",
					"user_uncollect_hotel");
			// The hotel id comes from mHotel, which onResume set, so this is only valid after a
			// resume.
			params.add("hotel_id", mHotel.getHotelId());

			params.add("session_id",
					ActivitySubAccountLogin.getSessionId());
			BrivezoService service = new BrivezoService(mContext,
					HttpUtil.DEFAULT_HOST, params);

			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(
					TOKEN_UNCOLLECT_HOTEL, service, this);
			asyncTask.execute();
		}
	}

	private void queryHotelCollectStatus() {
		// Unlike the collect and uncollect requests, this one checks login through
		// ActivitySubAccountLogin.isLogin().
		if (ActivitySubAccountLogin.isLogin()) {
			ServiceParameters params = new ServiceParameters();
			params.add("action",
					"user_hotel_collect_status");
			params.add("hotel_id", mHotel.getHotelId());

			params.add("session_id",
					ActivitySubAccountLogin.getSessionId());
			BrivezoService service = new BrivezoService(mContext,
					HttpUtil.DEFAULT_HOST, params);

			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(
					TOKEN_QUERY_HOTEL_COLLECT, service, this);
			asyncTask.execute();
		}
	}

	/**
	 * Holds the big URL last requested for the poster. It starts as an empty string, so the null
	 * check in closelayPosterOriginal passes even before any photo is opened.
	 */
	private String lastPostOriginalUrl = "";

	/**
	 * Resetting the placeholder means the next open does not show the previous photo while the new
	 * one loads. It is called on overlay tap, on back and on pause.
	 */
	public void closelayPosterOriginal() {
		if (null != layPosterOriginal && null != lastPostOriginalUrl) {
			layPosterOriginal.setVisibility(View.GONE);
			imgPosterOriginal.setImageResource(R.drawable.icon_loading);
			ImageMaster.clearUse(lastPostOriginalUrl, this);
		}
	}

	@Override
	public void updateImage(String token, String ImageType, String url,
			Bitmap data, boolean updateList) {

		// Replies for thumbnails that are gone are dropped. After removePhotos the list size is 0,
		// so a late token "3" fails the bounds check. The contains test matches the URL anywhere
		// in the list, not at that index.
		if (IMAGE_TYPE_SMALL.equals(ImageType)) {
			int index = Integer.parseInt(token);
			if (index < imgList.size() && urlListSmall.contains(url))
				imgList.get(index).setImageBitmap(data);
		}

		if (IMAGE_TYPE_ORIGINAL.equals(ImageType)) {
			// Only a reply for the URL last opened fills the poster; an earlier, slower load is
			// ignored.
			if (url.equals(lastPostOriginalUrl))
				imgPosterOriginal.setImageBitmap(data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: it closes a visible poster, otherwise it calls
		// ActivityMain.showActivityPre, and in neither case does super see the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layPosterOriginal.getVisibility() == View.VISIBLE)
				closelayPosterOriginal();
			else
				ActivityMain.showActivityPre();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
