/*
 * Shows a hotel's reviews in a pull-to-refresh list that pages 20 at a time. onResume takes the
 * hotel from the last intent on ActivityMain.sStack and loads page 1 only when its id differs from
 * the hotel loaded last, which is recorded in a static field that onCreate clears. Pull-to-refresh
 * restarts at page 1, load-more asks for the current pageIndex, and AsyncUpdateUI replaces or
 * appends the adapter's data, toggles the empty tip and the load-more row, and advances pageIndex
 * after each parsed reply.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterComment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoComment;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.widget.BrivezoListViewImprove;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubHotelComment extends ActivitySub implements BrivezoListViewImprove.ImproveOnRefreshListener,
		BrivezoAsyncServiceTask.IAsyncUpdateListener {
	
	private final static int TOKEN_QUERY_HOTEL_COMMENT = 1;
	private FrameLayout layRoot;
	private BrivezoListViewImprove layList;
	private LinearLayout headerView;
	private ListView listComment;
	private TextView txtNoCommentTip;
	private Context mContext;
	private List<BrivezoComment> comments;
	private AdapterComment sAdapter;
	private int pageIndex;
	private BrivezoHotel mHotel;
	/**
	 * Static, so it outlives the activity; it is compared by hotel id to skip reloading the same
	 * hotel on resume.
	 */
	private static BrivezoHotel lastRefreshHotel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_hotel_comment);
		mContext = this;
		// a new instance has loaded nothing yet, whichever hotel an earlier one loaded
		lastRefreshHotel = null;
		layRoot = (FrameLayout) findViewById(R.id.lay_list_root);
		layList = new BrivezoListViewImprove(mContext);
		layList.initWidget(layRoot);
		layList.setListener(this);
		listComment = layList.getListView();
		headerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.brivezo_header_list_view_tip, null);
		txtNoCommentTip = (TextView) headerView.findViewById(R.id.txt_tip);
		listComment.addHeaderView(headerView);
		sAdapter = new AdapterComment(mContext);
		listComment.setAdapter(sAdapter);
		String spanStr = "~ 啊哦, 该酒店还没有评价, 下拉刷新或换个酒店试试吧!";
		SpannableString spannable = new SpannableString(spanStr);
		Drawable d = getResources().getDrawable(R.drawable.icon_smile);
		// The icon is a square of the tip's text size plus 5 px and replaces the leading ~
		// character.
		d.setBounds(0, 0, (int) txtNoCommentTip.getTextSize()+5, (int) txtNoCommentTip.getTextSize()+5);
		ImageSpan span = new ImageSpan(d);
		spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtNoCommentTip.setText(spannable);
		// Hidden until a first page comes back empty or fails.
		txtNoCommentTip.setVisibility(View.GONE);
	}
	
	private void refreshHotelComment() {
		if (lastRefreshHotel == null || !lastRefreshHotel.getHotelId().equals(mHotel.getHotelId())) {
			pageIndex = 1;
			layList.showLoadingProgress();
			sendQueryHotelCommentRequest();
			// Recorded when the request is sent, not when it succeeds, so a failed first load is
			// not retried on resume; only pull-to-refresh loads it again.
			lastRefreshHotel = mHotel;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "view_comment", BriveZoApp.CHANNEL_NAME);
		Stack<Intent> stackIntent = ActivityMain.sStack;
		Intent i = stackIntent.get(stackIntent.size() - 1);
		// Same key string as ActivitySubFillOrderForBid.EXTRA_HOTEL.
		mHotel = (BrivezoHotel) i.getSerializableExtra("extra_hotel");
		refreshHotelComment();
	}
	
	private void sendQueryHotelCommentRequest() {
		//send request to server
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_get_hotel_comment");
		params.add("hotel_id", mHotel.getHotelId());
		params.add("page_index", pageIndex);
		// This 20 must match the 20 that AsyncUpdateUI uses to decide whether another page may
		// follow.
		params.add("page_count", 20);
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_HOTEL_COMMENT, service, this);
		task.execute();
	}
	
	@Override
	public void releaseToRefresh() {
		// Restarting at page 1 makes the reply replace the adapter data instead of appending to
		// it.
		pageIndex = 1;
		sendQueryHotelCommentRequest();
	}

	@Override
	public void notifyClickStateDirty() {
		
	}

	@Override
	public void loadMore() {
		// Sends the current pageIndex, which was already advanced past the last page received.
		sendQueryHotelCommentRequest();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		if (token == TOKEN_QUERY_HOTEL_COMMENT) {
			// The refresh indicator is reset for every reply, whether it failed or not.
			layList.onRefreshComplete();
			if (result != null && result.getStatus() != 400) {
				if (result.getStatus() == 0) {
					JSONObject object = result.getJsonObject();
					JSONArray array;
					try {
						array = object.getJSONArray("comments");
						comments = BrivezoComment.generateArrayFromJson(array);
						// Example: a first reply of 20 comments shows the load-more row and moves
						// pageIndex to 2; a load-more reply of 7 is appended, giving 27, hides the
						// row and moves pageIndex to 3.
						if (pageIndex == 1) {
							if (comments == null || comments.size() == 0) {
								txtNoCommentTip.setVisibility(View.VISIBLE);
								layList.hideLoadMore();
							} else {
								txtNoCommentTip.setVisibility(View.GONE);
								if (comments.size() < 20) {
									layList.hideLoadMore();
								} else {
									layList.showLayLoadMore();
								}
							}
							sAdapter.setData(comments);
							sAdapter.notifyDataSetChanged();
						} else { //pageIndex > 1
							txtNoCommentTip.setVisibility(View.GONE);
							if (comments != null && comments.size() > 0) {
								if (comments.size() < 20) {
									layList.hideLoadMore();
								} else {
									layList.showLayLoadMore();
								}
								// Appends to the adapter's own list and points comments at it, so
								// both fields refer to the full list.
								sAdapter.getData().addAll(comments);
								comments = sAdapter.getData();
								sAdapter.notifyDataSetChanged();
							} else {
								layList.hideLoadMore();
							}
						}
						// Advanced even when the page was empty; a failed or unparsable reply
						// leaves it unchanged, so load-more retries the same page.
						pageIndex++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure the tip shows only for a first page; later pages keep the rows
					// already shown.
					if (pageIndex == 1) {
						txtNoCommentTip.setVisibility(View.VISIBLE);
					} else {
						txtNoCommentTip.setVisibility(View.GONE);
					}
				}
			} else {
				if (pageIndex == 1) {
					txtNoCommentTip.setVisibility(View.VISIBLE);
				} else {
					txtNoCommentTip.setVisibility(View.GONE);
				}
			}
		}
	}

}
