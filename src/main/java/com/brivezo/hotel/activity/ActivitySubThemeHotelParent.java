/*
 * Shared base for theme-hotel list screens: it builds a pull-to-refresh list with a tip header and
 * pages through hotels 20 at a time. Subclasses implement updateThemeHotelData to send a request
 * tagged TOKEN_QUERY_THEME_HOTEL. The reply reaches AsyncUpdateUI, which replaces the list on page
 * one, appends later pages and advances pageIndex. Pull-to-refresh and the relocation handler
 * restart from page one, while load-more reuses the advanced index. Thumbnails are released on
 * pause, and the adapter's recycle mode is switched between pause and resume.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterHotelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.core.ImageMaster;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.asynctask.IBrivezoOnImageUpdate;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.widget.BrivezoListViewImprove;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivitySubThemeHotelParent extends ActivitySub implements BrivezoListViewImprove.ImproveOnRefreshListener, BrivezoAsyncServiceTask.IAsyncUpdateListener,IBrivezoOnImageUpdate {

	/**
	 * Subclasses pass this tag to the async task so AsyncUpdateUI can recognise the reply.
	 */
	public final static int TOKEN_QUERY_THEME_HOTEL = 0;

	protected AdapterHotelList mAdapter ;
	protected BrivezoListViewImprove layList;
	private ListView listHotel;

	/**
	 * Next page to request, starting at 1. It advances only after a parsed reply and is reset to 1
	 * by refresh and relocation.
	 */
	protected int pageIndex;
	private LinearLayout tipHeaderView;
	private TextView txtNoHotelTip;
	public static ActivitySubThemeHotelParent Instance;
	protected Context mContext;

	/**
	 * Holds the last parsed page, or the adapter's whole list after an append; onPause walks it to
	 * release thumbnails.
	 */
	private List<BrivezoHotel> hotels;
	
	/**
	 * 根据条件，更新或请求网络数据。
	 * @param needRelocate 是否需要在定位失败的时候重定位刷新。
	 */
	protected abstract void updateThemeHotelData(boolean needRelocate);
	
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Relocation callback: false keeps the subclass from asking for another fix.
			case 1:
				// 收到重定位的回调后，从第一页重新请求
				pageIndex = 1;
				
				updateThemeHotelData(false);

				break;
			}

		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sub_theme_hotel_list);

		Instance = this;
		mContext = this;

		layList = new BrivezoListViewImprove(Instance);
		FrameLayout layBrivezoList = (FrameLayout) findViewById(R.id.lay_list_root);
		layList.initWidget(layBrivezoList);
		
		listHotel = layList.getListView();
		
		layList.setListener(this);
		
		tipHeaderView = (LinearLayout) LayoutInflater.from(Instance).inflate(R.layout.brivezo_header_list_view_tip, null);
		txtNoHotelTip = (TextView) tipHeaderView.findViewById(R.id.txt_tip);

		// The single '~' character is covered by the span below, so the smile icon shows in its
		// place, sized to the text height plus 5 pixels.
		String tipStr = "~";
		SpannableString spannableTip = new SpannableString(tipStr + " 啊哦, 还没拿到主题酒店列表, 下拉刷新试试或者换个主题酒店吧");
		Drawable dTip = getResources().getDrawable(R.drawable.icon_smile);
		dTip.setBounds(0, 0, (int) txtNoHotelTip.getTextSize() + 5, (int) txtNoHotelTip.getTextSize() + 5);
		ImageSpan spanTip = new ImageSpan(dTip);
		spannableTip.setSpan(spanTip, 0, tipStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		txtNoHotelTip.setText(spannableTip);
		// The header is added before setAdapter, which older ListView versions require.
		listHotel.addHeaderView(tipHeaderView);
		
		mAdapter = new AdapterHotelList(Instance,this);
		listHotel.setAdapter(mAdapter);

		pageIndex = 1;
		
		layList.showLoadingProgress();
		// The first load may trigger relocation.
		updateThemeHotelData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mAdapter.setRecycleMode(false);

		if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
			txtNoHotelTip.setVisibility(View.VISIBLE);
			// With nothing listed, the next response replaces the list rather than appending to
			// it; pages already loaded are kept, and load-more goes on after them.
			pageIndex = 1;
		} else {
			txtNoHotelTip.setVisibility(View.GONE);
		}

		Log.w(" pageIndex: " + pageIndex);

		
	}

	@Override
	protected void onPause() {
		super.onPause();

		layList.onRefreshComplete();
		mAdapter.setRecycleMode(true);
		
		if (hotels != null) {
			for (BrivezoHotel hotel : hotels) {
				// Each thumbnail URL in hotels is released so ImageMaster no longer counts this
				// screen as using it.
				ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), this);
			}
		}
	}
	@Override
	public void releaseToRefresh() {
		// Pull-to-refresh starts again from page one and may relocate.
		pageIndex = 1;
		updateThemeHotelData(true);
	}

	@Override
	public void notifyClickStateDirty() {
	}

	@Override
	public void loadMore() {
		// Uses the pageIndex already advanced by the last reply, with no relocation.
		updateThemeHotelData(false);
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		switch (token) {
		case TOKEN_QUERY_THEME_HOTEL:
			
			// Indicators stop whatever the result. A null result or status 400 leaves the list,
			// tip and pageIndex unchanged.
			layList.onRefreshComplete();
			layList.hideLoadMorePregress();
			
			if (result != null && result.getStatus() != 400) {
				try {
					JSONObject jsonObj = result.getJsonObject();

					int totalCount = jsonObj.getInt("total_count");

					JSONArray jsonArray = jsonObj.getJSONArray("hotels");
					hotels = BrivezoHotel.generateArrayFromJson(jsonArray);

					// On page one the reply replaces the list, even when it is empty.
					if (pageIndex == 1) {

						mAdapter.setData(hotels);
						mAdapter.notifyDataSetChanged();

					} else if (hotels != null && hotels.size() > 0) {

						// Only the first hotel's id is checked. If it is already listed the page
						// is dropped, but pageIndex still advances below.
						if (!checkHotelIsExist(hotels.get(0), mAdapter.getData())) {
							mAdapter.getData().addAll(hotels);
							hotels = mAdapter.getData();
							mAdapter.notifyDataSetChanged();
						}
					}

					// With 20 per page, total_count 45 gives 45-20=5 on page 1 and 45-40=5 on page
					// 2, so load-more shows; on page 3, 45-60 is negative, so it hides.
					if ((totalCount - pageIndex * 20) > 0) {
						layList.showLayLoadMore();
					} else {
						layList.hideLoadMore();
					}

					pageIndex++;
					if (totalCount == 0) {
						txtNoHotelTip.setVisibility(View.VISIBLE);
					} else {
						txtNoHotelTip.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					// A missing key throws before pageIndex++, so load-more asks for the same page
					// again.
					e.printStackTrace();
				}

			}
			
			break;
		}
	}
	
	/**
	 * Linear scan comparing hotel ids with equals; a null list returns false.
	 */
	private boolean checkHotelIsExist(BrivezoHotel nextHotel, List<BrivezoHotel> list) {

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (nextHotel.getHotelId().equals(list.get(i).getHotelId())) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	@Override
	public void updateImage(String token, String ImageType,
			String imageFileName, Bitmap bitmap, boolean updateList) {
		// The token tells the adapter which hotel's image arrived; the list is redrawn to show it.
		mAdapter.updateHotelImage(token, bitmap);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to ActivityMain.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
