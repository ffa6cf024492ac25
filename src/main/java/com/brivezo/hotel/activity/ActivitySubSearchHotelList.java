/*
 * Shows paged hotel search results in a pull-to-refresh list and keeps ImageMaster use counts in
 * step with the rows on screen. When the static needInit flag is set, onResume reads the search
 * terms from the intent on top of ActivityMain's stack, clears the old results and asks for page
 * one. Pull-to-refresh restarts from page one with the same terms, and load-more asks for the next
 * page. AsyncUpdateUI parses each reply, sorts that page by lowest price, replaces or extends the
 * adapter data, and shows or hides the none-found header and the load-more row. The scroll
 * listener and onPause add and clear the use counts of hotel thumbnails.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterHotelList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubSearchHotelList extends ActivitySub implements 
		IBrivezoOnImageUpdate, BrivezoAsyncServiceTask.IAsyncUpdateListener,
		BrivezoListViewImprove.ImproveOnRefreshListener {

	/**
	 * Set to the newest instance in onCreate, and used as the context for inflating the header and
	 * for ImageMaster use counts.
	 */
	public static ActivitySubSearchHotelList Instance;
	public static final String EXTRA_HOTELS = "extra_hotels";
	public static final String EXTRA_HOTEL_NAME = "extra_hotel_name";
	public static final String EXTRA_START_TIME = "extra_start_time";
	public static final String EXTRA_END_TIME = "extra_end_time";
	public static final String EXTRA_LOW_PRICE = "extra_low_price";
	public static final String EXTRA_HIGH_PRICE = "extra_high_price";
	
	/**
	 * Passed to the async task and checked in AsyncUpdateUI, so only replies to search requests
	 * are handled.
	 */
	private static final int TOKEN_SEARCH_HOTEL = 0;
	
	private Context mContext;
	
	/**
	 * The search terms are filled in onResume from the intent, and loadMore and releaseToRefresh
	 * reuse them unchanged.
	 */
	private String hotelName;
	private String startTime;
	private String endTime;
	private int lowPrice;
	private int highPrice;
	private	boolean hasHotelName;
	
	private BrivezoListViewImprove layList;
	/**
	 * 酒店列表
	 */
	private ListView listHotel;
	private FrameLayout layListRoot;
	
	private List<BrivezoHotel> hotels;
	private LinearLayout tipHeaderView;
	/** 列表头的文字 **/
	private TextView txtNoHotelTip;
	/**
	 * The 1-based page sent as page_index. It is reset to 1 for a fresh or refreshed search and
	 * incremented after each reply that parses, so it names the next page to request.
	 */
	private int pageIndex;
	
	/** 记录处理流畅的数值 **/
	private int firstVisibleIndex=-2;
	private int lastVisibleIndex=-2;
	
	private static AdapterHotelList sAdapter;
	
	/**
	 * Set from outside through setNeedInit. onResume runs one new query and resets it to false.
	 */
	private static boolean needInit = false;
	
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_search_hotel_list);
		Instance = this;
		mContext = this;
		
		// 初始化列表部件
		layList = new BrivezoListViewImprove(mContext);
		layListRoot = (FrameLayout)findViewById(R.id.lay_list_root);
		layList.initWidget(layListRoot);
		listHotel = layList.getListView();
		layList.setListener(this);
		tipHeaderView = (LinearLayout) LayoutInflater.from(Instance).
				inflate(R.layout.brivezo_header_list_view_tip,null);
		listHotel.addHeaderView(tipHeaderView);
		sAdapter = new AdapterHotelList(mContext,this);
		listHotel.setAdapter(sAdapter);
		
		pageIndex = 1;
		
		listHotel.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 由于设置了headview 和 footview 最两头的一个位置会被extra占用  因此在计算的时候应该把这两个改为extra
				
				int hCount = listHotel.getHeaderViewsCount();
				
				// Runs before the fields below are updated, because updateVisibleUseCount compares
				// the new range with the one stored by the previous scroll.
				updateVisibleUseCount(firstVisibleItem-hCount, listHotel.getLastVisiblePosition()-hCount);
				
				firstVisibleIndex = firstVisibleItem-hCount;
				lastVisibleIndex = listHotel.getLastVisiblePosition()-hCount;
			}
			
		});
		
		// 初始化Header文字部分
		txtNoHotelTip = (TextView) tipHeaderView
				.findViewById(R.id.txt_tip);
		// The leading "~" is only a placeholder character, which the ImageSpan below draws over as
		// the icon (span 0 to 1).
		SpannableString spannableTip = new SpannableString("~" + " 啊哦, 没有查询到符合条件的酒店, 下拉刷新或更改搜索条件试试吧");
		Drawable dTip = getResources().getDrawable(R.drawable.icon_smile);
		// Sizes the icon as a square 5 pixels larger than the text size, so it lines up with the
		// tip text.
		dTip.setBounds(0, 0, (int)txtNoHotelTip.getTextSize()+5, (int)txtNoHotelTip.getTextSize()+5);
		ImageSpan spanTip = new ImageSpan(dTip);
		spannableTip.setSpan(spanTip, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		txtNoHotelTip.setText(spannableTip);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 设置标题
		ActivityMain.setHeadTitle("搜索结果");
		
		ActivityMain.setLayBackVisible(true);
		ActivityMain.setLayHeadTitleVisible(true);
		
		// 设置adapter为非回收模式
		sAdapter.setRecycleMode(false);
		
		// Keeps the none-found tip showing when returning to an empty result list.
		if (sAdapter.getCount() == 0) {
			txtNoHotelTip.setVisibility(View.VISIBLE);
		}
				
		if (needInit) {
		
			// 1.清除原来的list
			if (hotels != null) {
				hotels.clear();
			}
			// 2.清除可能出现的加载更多
			if (sAdapter != null && sAdapter.getData()!=null) {
				sAdapter.getData().clear();
				sAdapter.notifyDataSetChanged();
			}
			layList.hideLoadMore();
			
			// 3.清除文字提示
			txtNoHotelTip.setVisibility(View.GONE);
		
		    // 4.重新查询
		    pageIndex = 1;
			// The last intent on ActivityMain's stack is the one that opened this screen with the
			// new search terms.
			Intent intent = ActivityMain.sStack.get(ActivityMain.sStack.size()-1);
			
			startTime = intent.getStringExtra(EXTRA_START_TIME);
			endTime = intent.getStringExtra(EXTRA_END_TIME);
			lowPrice = intent.getIntExtra(EXTRA_LOW_PRICE, 0);
			// Without price extras, the range defaults to 0 through 999999.
			highPrice = intent.getIntExtra(EXTRA_HIGH_PRICE, 999999);
			layList.showLoadingProgress();
			// The name is sent only when the extra exists. Otherwise hasHotelName turns off the
			// name filter, even though an older hotelName stays stored.
			if (intent.hasExtra(EXTRA_HOTEL_NAME)) {
				hotelName = intent.getStringExtra(EXTRA_HOTEL_NAME);
				hasHotelName = true;
			} else {
				hasHotelName = false;
			}
			sendSearchHotelRequest(startTime,endTime,highPrice,lowPrice);
			
			needInit = false;
			
			// 延迟将列表滚回顶部
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					listHotel.setSelectionAfterHeaderView();
				}
			}, 100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After load more, hotels refers to the adapter's whole list, so every loaded thumbnail
		// has its use cleared here.
		sAdapter.setRecycleMode(true);
		if (hotels != null) {
			for (BrivezoHotel hotel : hotels) {
				ImageMaster.clearUse(hotel.getHotelImageThumbUrl(), this);
			}
		}
	}

	/**
	 * Requests 20 hotels per page. It adds a district or commercial-area id according to
	 * sRegionType, and coordinates only when both are non-empty. The reply comes back through
	 * AsyncUpdateUI with TOKEN_SEARCH_HOTEL.
	 */
	private void sendSearchHotelRequest(String startTime, String endTime, int higtPrice, int lowPrice) {
		MobclickAgent.onEvent(mContext, "search_hotel", BriveZoApp.CHANNEL_NAME);
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_query_all_hotel");
		param.add("check_in_date", startTime);
		param.add("check_out_date", endTime);
		param.add("city_id", BriveZoApp.getCityId());
		param.add("lowest_price", lowPrice);
		param.add("page_index", pageIndex);
		param.add("page_count", 20);
		param.add("highest_price", higtPrice);
		if (hasHotelName) {
			param.add("hotel_name", hotelName);
		}
		if (BriveZoApp.sRegionType == BriveZoApp.RegionType.District) {
			param.add("district_id", BriveZoApp.sRegionId);
		}
		if (BriveZoApp.sRegionType == BriveZoApp.RegionType.Area) {
			param.add("commercial_location_id", BriveZoApp.sRegionId);
		}
		if (!"".equals(BriveZoApp.longitudeGcj) && !"".equals(BriveZoApp.latitudeGcj)){
			param.add("latitude", BriveZoApp.latitudeGcj);
			param.add("longitude", BriveZoApp.longitudeGcj);
		}
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_SEARCH_HOTEL, service, this);
		task.execute();
	}
	
	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {
		if (token == TOKEN_SEARCH_HOTEL) {
			// Ends the refresh and load-more spinners for every search reply, failed ones
			// included.
			layList.onRefreshComplete();
			layList.hideLoadMorePregress();
			
			// A null result or status 400 counts as a failure and is handled in the else branch.
			if (result!=null && result.getStatus()!=400) {
				
				try {
					JSONObject object = result.getJsonObject().getJSONObject("hotels");
					
					JSONArray array = object.getJSONArray("hotel_list");
					hotels = BrivezoHotel.generateArrayFromJson(array);
					
					// This page-size check is overridden further down by the check against
					// total_count.
					if (hotels.size() == 20) {
						layList.showLayLoadMore();
					} else {
						layList.hideLoadMore();
					}
					
					if(hotels != null){
						// Sorts ascending by lowest price compared as BigDecimal. Only this page
						// is sorted; after appending, the combined list is not sorted again.
						Collections.sort(hotels, new Comparator<BrivezoHotel>() {
						    @Override
						    public int compare(BrivezoHotel o1, BrivezoHotel o2) {
						    	BigDecimal b1 = new BigDecimal(o1.getLowestPrice());
								BigDecimal b2 = new BigDecimal(o2.getLowestPrice());
						        return b1.compareTo(b2);
						    }
						});
					}

					// Page one replaces the adapter data. Later pages are appended, and hotels
					// then points at the adapter's full list.
					if (pageIndex == 1) {
						if (hotels==null || hotels.size()==0) {
							txtNoHotelTip.setVisibility(View.VISIBLE);
						} else {
							txtNoHotelTip.setVisibility(View.GONE);
						}
						sAdapter.setData(hotels);
						sAdapter.notifyDataSetChanged();
					} else {
						txtNoHotelTip.setVisibility(View.GONE);
						sAdapter.getData().addAll(hotels);
						hotels = sAdapter.getData();
						sAdapter.notifyDataSetChanged();
					}
					
					// 检查是否需要加载更多
					int count = object.getInt("total_count");
					// 只有当公共剩余的项目数大于0时，才显示加载更多
					if (count-pageIndex*20 > 0) {
						layList.showLayLoadMore();
					} else {
						layList.hideLoadMore();
					}
					
					// Advances only on success. A failed reply leaves pageIndex unchanged, so the
					// next load more asks for the same page again.
					pageIndex++;
					
				} catch (JSONException e) {
					e.printStackTrace();
					// a first page without its hotels is shown as none found, not as a blank list
					if (pageIndex == 1) {
						txtNoHotelTip.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A failure on page one empties the list. A failure on a later page keeps the data
				// already loaded.
				if (pageIndex == 1) {
					txtNoHotelTip.setVisibility(View.VISIBLE);
					sAdapter.setData(null);
					sAdapter.notifyDataSetChanged();
				} else {
					txtNoHotelTip.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void loadMore() {
		// pageIndex was already advanced by the last successful reply, so this fetches the
		// following page.
		sendSearchHotelRequest(startTime,endTime,highPrice,lowPrice);
	}

	@Override
	public void releaseToRefresh() {
		// Resets to page one so the reply replaces the list instead of being appended.
		pageIndex = 1;
		layList.hideLoadMore();
		sendSearchHotelRequest(startTime,endTime,highPrice,lowPrice);
	}

	@Override
	public void updateImage(String token, String ImageType, String url,
			Bitmap data, boolean updateList) {
		// 直接更新
		sAdapter.updateHotelImage(token, data);
		// The adapter updates the hotel image by token, then the list is redrawn.
		sAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 提供给外部获取是否需要重新查询
	 */
	public static boolean isNeedInit() {
		return needInit;
	}
	
	/**
	 * 设置是否需要再次更新酒店列表 
	 */
	public static void setNeedInit(boolean need) {
		needInit = need;
	}
	
	/**
	 * When the visible range changed, clears the use of every hotel thumbnail and then adds use
	 * only for the clamped visible range. For example, with 5 hotels a range of -1 to 6 (header
	 * and footer in view) becomes 0 to 4.
	 */
	protected void updateVisibleUseCount(int firstVisiblePosition,
			int lastVisiblePosition) {
		
		boolean needChange = true;
		if (firstVisibleIndex==firstVisiblePosition && lastVisibleIndex == lastVisiblePosition) {
			needChange = false;
		}
		
		if (needChange) {
			String s = "";
			List<BrivezoHotel> hotelList = sAdapter.getData();
			
			// 如果改变过，则计数器依据内容的情况初始化
			if (hotelList!=null && hotelList.size()!=0) {
				
				for (BrivezoHotel hotel : hotelList) {
					ImageMaster.clearUse(hotel.getHotelImageThumbUrl(),Instance);
				}
			
				if (firstVisiblePosition < 0)
					firstVisiblePosition = 0;
				
				if (lastVisiblePosition > hotelList.size()-1) {
					lastVisiblePosition = hotelList.size()-1;
				}
				
				for (int i=firstVisiblePosition; i<=lastVisiblePosition; i++) {
					s += ", "+i;
					ImageMaster.addUse(hotelList.get(i).getHotelImageThumbUrl(),Instance);
				}
			}
		}
	}
	
	@Override
	public void notifyClickStateDirty() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the previous screen through ActivityMain and is consumed here.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			ActivityMain.showActivityPre();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
