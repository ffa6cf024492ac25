/*
 * Shows the logged-in user's favourite hotels in a three-column grid. The list is fetched through
 * an async task on each resume and whenever releaseToRefresh is called, and the result comes back
 * into AsyncUpdateUI. The scroll listener and updateVisibleUseCount keep ImageMaster use counts on
 * the thumbnails of the hotels currently visible. onPause switches the adapter to recycle mode,
 * clears every use and resets the remembered range so the next scroll recounts. A tip above the
 * grid appears when the fetch fails or returns no hotels.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterGridFavHotel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.brivezo.hotel.widget.BrivezoListViewImprove;
import com.mobclick.android.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySubAccountCollectHotel extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener, IBrivezoOnImageUpdate, BrivezoListViewImprove.ImproveOnRefreshListener {
	
	/**
	 * Token for the fond-hotel request, handed to the async task.
	 */
	private static final int TOKEN_GET_FOND_HOTEL = 1;

	/**
	 * Set in onCreate and passed as the owner when updateVisibleUseCount adds and clears image
	 * uses.
	 */
	public static ActivitySubAccountCollectHotel Instance = null;
	private Context mContext = null;
	private RelativeLayout layBack = null;
	private GridView gridFav = null;
	private AdapterGridFavHotel sAdapter = null;
	
	/**
	 * Last counted visible range. -2 never matches a real position or the -1 of an empty grid, so
	 * the next comparison always reports a change.
	 */
	private int firstVisibleIndex = -2, lastVisibleIndex = -2;
	
	private Handler handler = new Handler();
	
	private List<BrivezoHotel> hotels = null;
	
	private LinearLayout headerView = null;
	private TextView txtNoHotelTip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_collect_hotel);
		Instance = this;
		mContext = this;
		
		headerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.brivezo_header_list_view_tip, null);
		txtNoHotelTip = (TextView) headerView.findViewById(R.id.txt_tip);
		
		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
		
		gridFav = (GridView) findViewById(R.id.grid_fav_hotel);
		// a GridView takes no header: the tip stands above it
		((LinearLayout) gridFav.getParent()).addView(headerView, 1);
		sAdapter = new AdapterGridFavHotel(mContext, this);
		gridFav.setNumColumns(3);
		gridFav.setAdapter(sAdapter);
		
		// The leading "~" is only a placeholder that the smile ImageSpan below covers (characters
		// 0 to 1).
		String spanStr = "~";
		spanStr += " 啊哦, 还没获取到收藏的酒店, 下拉刷新或快去收藏家酒店吧!" ;
		SpannableString spannable = new SpannableString(spanStr);
		Drawable smile = getResources().getDrawable(R.drawable.icon_smile);
		// The icon is square and 5 px larger than the text size, so it sits in line with the text.
		smile.setBounds(0, 0, (int)txtNoHotelTip.getTextSize() + 5, (int)txtNoHotelTip.getTextSize() + 5);
		ImageSpan span = new ImageSpan(smile);
		spannable.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		txtNoHotelTip.setText(spannable);
		txtNoHotelTip.setVisibility(View.GONE);
		
		gridFav.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The offset is 0, so grid positions are used directly as adapter indexes.
				int i = 0;
				// This must run before the fields are updated: it compares the new range with the
				// old one, and with the order reversed it would always return early.
				updateVisibleUseCount(firstVisibleItem - i, gridFav.getLastVisiblePosition() - i);
				firstVisibleIndex = firstVisibleItem - i;
				lastVisibleIndex = gridFav.getLastVisiblePosition() - i;
			}
		});
	}
	
	/**
	 * 更新缓存计数器
	 */
	protected void updateVisibleUseCount(int firstVisiblePosition, int lastVisiblePosition) {
		// Example: the last counted range was (0, 5) and the new one is (0, 5), so nothing changes
		// and the method returns.
		boolean needChange = !(firstVisibleIndex == firstVisiblePosition && lastVisibleIndex == lastVisiblePosition);
		if (! needChange) {
			return;
		}
		
		String indexes = "";
		
		List<BrivezoHotel> hotelList = sAdapter.getData();
		if (hotelList == null || hotelList.size() == 0) {
			return;
		}
		// Every hotel's use is cleared first, so only the range added back below stays counted.
		for (BrivezoHotel hotel : hotelList) {
			ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), Instance);
		}
		// The range is clamped to the list. With 4 hotels and a last position of 8, lIndex becomes
		// 3. A last position of -1 makes the loop skip.
		int fIndex = firstVisiblePosition;
		if (fIndex < 0) {
			fIndex = 0;
		}
		int lIndex = lastVisiblePosition;
		if (lIndex > hotelList.size() - 1) {
			lIndex = hotelList.size() - 1;
		}
		for (int i = fIndex; i <= lIndex; i ++) {
			indexes += ", " + i;
			ImageMaster.addUse(hotelList.get(i).getHotelImageThumbUrl(), Instance);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turn recycle mode off again (onPause turned it on) and redraw before fetching.
		sAdapter.setRecycleMode(false);
		sAdapter.notifyDataSetChanged();
		
		// The refresh runs on the main thread 200 ms after resume.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshHotelList();
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sAdapter.setRecycleMode(true);
		sAdapter.notifyDataSetChanged();
		// hotels stays null until the first successful fetch, and then there is nothing to clear.
		if (hotels != null) {
			for (BrivezoHotel hotel : hotels) {
				ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), this);
			}
		}
		// The uses are gone, so the next scroll callback must count the visible range again.
		firstVisibleIndex = lastVisibleIndex = -2;
	}
	
	private void refreshHotelList() {
		updateCollectHotel();
	}
	
	private void updateCollectHotel() {
		// When not logged in, no request is sent and the grid keeps its current data.
		if (! BriveZoApp.isLogin(mContext)) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		MobclickAgent.onEvent(this, "view_fav", BriveZoApp.CHANNEL_NAME);
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_get_fond_hotel");
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_GET_FOND_HOTEL, service, this);
		// The result arrives in AsyncUpdateUI.
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			ActivityMain.showActivityPre();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to ActivityMain's previous page. Returning true stops default back handling
		// from closing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// A null result or status 400 empties the grid and shows the tip.
		if (result == null || result.getStatus() == 400) {
			txtNoHotelTip.setVisibility(View.VISIBLE);
			sAdapter.setData(null);
			sAdapter.notifyDataSetChanged();
			return;
		}
		JSONObject object = result.getJsonObject();
		// Only status 0 with a "hotels" key replaces the list. Other statuses, or a missing key,
		// leave the grid as it was.
		if (result.getStatus() == 0) {
			
			try {
				if (object.has("hotels")) {
					JSONArray array = object.getJSONArray("hotels");
					hotels = BrivezoHotel.generateArrayFromJson(array);
					if (hotels != null && hotels.size() > 0) {
						txtNoHotelTip.setVisibility(View.GONE);
					} else {
						txtNoHotelTip.setVisibility(View.VISIBLE);
					}
					// new hotels in the same range still need their uses counted
					firstVisibleIndex = lastVisibleIndex = -2;
					sAdapter.setData(hotels);
					sAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void updateImage(String token, String ImageType, String url, Bitmap data, boolean updateList) {
		// Passes the loaded bitmap and its token to the adapter, then redraws the grid.
		sAdapter.updateHotelImage(token, data);
		sAdapter.notifyDataSetChanged();
	}

	@Override
	public void releaseToRefresh() {
		updateCollectHotel();
	}

	@Override
	public void notifyClickStateDirty() {
		
	}

	@Override
	public void loadMore() {
		
	}
}
