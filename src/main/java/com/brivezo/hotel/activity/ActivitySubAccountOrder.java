/*
 * Lists the user's orders and lets an order be cancelled or opened. Each resume checks the login
 * state. Logged-out users are sent to the login screen; otherwise a user_query_order request goes
 * out with the session id. Each query also starts a 30-second watchdog thread, which shares the
 * static refreshTimeStame and updateComplete fields with the reply handler. The reply sorts the
 * orders oldest first and fills the static adapter, and status -99 sends the user back to log in.
 * A cancel sends app_cancel_order and reloads the list after a success.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterOrder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.entity.BrivezoRoom;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.widget.BrivezoListViewImprove;
import com.mobclick.android.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 用户订单列表查看和取消页面
 */
public class ActivitySubAccountOrder extends ActivitySub implements
		View.OnClickListener, BrivezoListViewImprove.ImproveOnRefreshListener,
		BrivezoAsyncServiceTask.IAsyncUpdateListener {
	/**
	 * Intent extra key under which navigateToOrderDetail passes the chosen order.
	 */
	public static final String EXTRA_ORDER = "extra_order";

	private final static int TOKEN_QUERY_ORDER = 1;

	private final static int TOKEN_CANCEL_ORDER = 2;

	/**
	 * Holds the newest instance, set in onCreate.
	 */
	public static ActivitySubAccountOrder Instance = null;
	private Context mContext = null;
	private RelativeLayout layBack;

	// 无订单页面List头的布局
	private LinearLayout headerView;
	// 无订单页面List头的提示语
	private TextView txtNoOrderTip;
	/**
	 * The list widgets and the adapter are static, so every instance shares them; onResume
	 * reattaches sAdapterOrder to the list.
	 */
	private static ListView mListView;

	private static AdapterOrder sAdapterOrder = null;

	private Handler handler = new Handler();

	/**
	 * Watchdog state: refreshTimeStame is the start time of the latest query, and updateComplete
	 * says whether that refresh has ended. Both are written from background threads and from the
	 * UI thread.
	 */
	private static long refreshTimeStame = -1;
	private static boolean updateComplete = false;
	private static BrivezoListViewImprove layList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_order);
		mContext = this;
		Instance = this;

		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);

		headerView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.brivezo_header_list_view_tip, null);
		txtNoOrderTip = (TextView) headerView.findViewById(R.id.txt_tip);
		layList = new BrivezoListViewImprove(this);
		FrameLayout layBrivezoList = (FrameLayout) findViewById(R.id.lay_list_root);
		layList.initWidget(layBrivezoList);
		mListView = layList.getListView();
		// The header is added before setAdapter, as older ListView versions require.
		mListView.addHeaderView(headerView);
		layList.setListener(this);

		sAdapterOrder = new AdapterOrder(mContext);
		mListView.setAdapter(sAdapterOrder);

		// 首字符被替换为笑脸图标
		String tempForSpan = "~";
		tempForSpan += " 啊哦, 还没有您的订单!";
		SpannableString spannable = new SpannableString(tempForSpan);
		Drawable d = getResources().getDrawable(R.drawable.icon_smile);
		// The icon is a square a little larger than the text: 30 px text gives 35x35 bounds,
		// covering only the character at index 0.
		d.setBounds(0, 0, (int) txtNoOrderTip.getTextSize() + 5,
				(int) txtNoOrderTip.getTextSize() + 5);
		ImageSpan span = new ImageSpan(d);
		spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtNoOrderTip.setText(spannable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tip is set from the adapter's current count before any reply arrives;
		// updateOrderList or the reply handler sets it again later.
		txtNoOrderTip.setVisibility(View.GONE);
		mListView.setAdapter(sAdapterOrder);
		mListView.destroyDrawingCache();
		layList.showLoadingProgress();
		refresh();
		if (sAdapterOrder.getCount() == 0) {
			txtNoOrderTip.setVisibility(View.VISIBLE);
		} else {
			txtNoOrderTip.setVisibility(View.GONE);
		}
		layList.showLoadingProgress();
		// refresh also runs 300 ms later, so a logged-in resume sends two queries, each with its
		// own watchdog.
		handler.postDelayed(new Runnable() {
			public void run() {
				refresh();
			}
		}, 300);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_back:
			ActivityMain.showActivityPre();
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseToRefresh() {
		 // Pull-to-refresh queries directly, without the login check in refresh.
		 sendQueryOrderRequest();
	}

	@Override
	public void loadMore() {
	}

	@Override
	public void notifyClickStateDirty() {
	}

	private void refresh() {
		// When not logged in, the user goes to the login screen and no query is sent.
		if (!ActivitySubAccountLogin.isLogin()) {
			ActivityMain.navigateToAccountLogin(mContext);
		} else {
			sendQueryOrderRequest();
		}
	}

	private void sendQueryOrderRequest() {
		MobclickAgent.onEvent(mContext, "view_order", BriveZoApp.CHANNEL_NAME);
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_query_order");
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		BrivezoService service = new BrivezoService(mContext,
				HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_ORDER,
				service, this);
		task.execute();
		// The watchdog starts right after the task is launched.
		startRefreshTimeStame();
	}

	/**
	 * Each call starts a thread that stamps refreshTimeStame, sleeps 30 s and reports a timeout
	 * only if updateComplete is still false. The stamp is shared, so a later query silences
	 * earlier checks: queries at 0 and 300 ms leave the stamp at 300, the first thread sees 29700
	 * ms and stays quiet, and the second, waking at 30300, decides.
	 */
	private void startRefreshTimeStame() {
		// this refresh has not completed yet
		updateComplete = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					refreshTimeStame = new Date().getTime();
					Thread.sleep(30000);
					long timeOut = new Date().getTime();
					if (refreshTimeStame != -1
							&& timeOut - refreshTimeStame >= 30000
							&& !updateComplete) {
						// The toast and the end of the list refresh must run on the UI thread;
						// setting updateComplete keeps any later check quiet.
						ActivitySubAccountOrder.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "获取数据超时, 请检查网络连接",
										Toast.LENGTH_SHORT).show();
								updateComplete = true;
								layList.onRefreshComplete();
							}
						});
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void updateOrderList(List<BrivezoOrder> orders) {
		// Set first so that the watchdog will not report a timeout; null or empty orders show the
		// no-order tip.
		updateComplete = true;
		sAdapterOrder.setmOrders(orders);
		if (orders != null && orders.size() > 0) {
			txtNoOrderTip.setVisibility(View.GONE);
		} else {
			txtNoOrderTip.setVisibility(View.VISIBLE);
		}
		sAdapterOrder.clearExpandIndex();
		sAdapterOrder.notifyDataSetChanged();
		layList.onRefreshComplete();
	}

	public void navigateToOrderDetail(BrivezoOrder order) {
		Intent intent = new Intent(this, ActivitySubAccountOrderDetail.class);
		intent.putExtra(EXTRA_ORDER, order);
		ActivityMain.showActivityNext(intent);
	}

	/**
	 * Shows a progress dialog that AsyncUpdateUI dismisses when the TOKEN_CANCEL_ORDER reply
	 * arrives.
	 */
	public void sendCancelOrderRequest(BrivezoOrder order) {
		MobclickAgent.onEvent(mContext, "del_order", BriveZoApp.CHANNEL_NAME);
		ActivityMain.showProgressDialog("正在取消订单, 请稍候...");
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_cancel_order");
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		params.add("order_no", order.getOrderNo());
		BrivezoService service = new BrivezoService(mContext,
				HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_CANCEL_ORDER,
				service, this);
		task.execute();
	}

	@Override
	public void AsyncUpdateUI(int token, String query_id,
			BrivezoServiceResult result) {

		switch (token) {
		case TOKEN_QUERY_ORDER: {
			// A null result or status 400 empties the list, shows the tip and stops the refresh
			// animation.
			if (result == null || result.getStatus() == 400) {
				layList.onRefreshComplete();
				txtNoOrderTip.setVisibility(View.VISIBLE);
				sAdapterOrder.setmOrders(null);
				sAdapterOrder.notifyDataSetChanged();
				break;
			}

			JSONObject object = result.getJsonObject();

			if (result.getStatus() == 0) {
				try {
					// A status-0 reply without an "orders" array leaves the list as it was.
					if (object.has("orders")) {
						JSONArray array = object.getJSONArray("orders");
						List<BrivezoOrder> orders = BrivezoOrder
								.generateArrayFromJson(array);

						// Sorted oldest first by creation time; comparing with < and > instead of
						// subtracting keeps a long difference out of the int result.
						Collections.sort(orders, new Comparator<BrivezoOrder>() {
							@Override
							public int compare(BrivezoOrder order1,
									BrivezoOrder order2) {

								return order1.getCreateTimeLong() < order2
										.getCreateTimeLong() ? -1 : order1
										.getCreateTimeLong() > order2
										.getCreateTimeLong() ? 1 : 0;
							}
						});
						updateOrderList(orders);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (result.getStatus() == -99) {
				Toast.makeText(mContext, "登录已过期, 请重新登录", Toast.LENGTH_SHORT)
						.show();
				ActivityMain.navigateToAccountLogin(mContext);
			} else {
				Toast.makeText(mContext, "获取订单失败, 请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
			// a reply that updated no list still ends the refresh
			if (!updateComplete) {
				updateComplete = true;
				layList.onRefreshComplete();
			}
		}
			break;
		case TOKEN_CANCEL_ORDER: {
			ActivityMain.dismissProgressDialog();
			if (result != null && result.getStatus() == 0) {
				Toast.makeText(mContext, "取消订单成功", Toast.LENGTH_SHORT).show();
				// A successful cancel reloads the list, going through the login check in refresh.
				refresh();
			} else {
				Toast.makeText(mContext, "取消订单失败, 请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds an order filled with fixed sample values for the address, hotel, room, stay dates,
	 * names, price and status.
	 */
	private BrivezoOrder makeFakeOrder() {
		BrivezoOrder order = new BrivezoOrder();
		order.setAddress("xx街");
		order.setOrderNo("12345");
		order.setHotelName("xx酒店");
		order.setCheckInDate("2012-05-14");
		BrivezoRoom room = new BrivezoRoom();
		room.setRoomName("大床房");
		order.setRoom(room);
		order.setTotalPrice("200");
		order.setCheckOutDate("2012-05-14");
		order.setCustomerName("张三");
		order.setContactName("李四");
		order.setOrderStatus("1");
		order.setCreateTime("2012-5-15 19:28:14");
		BrivezoHotel hotel = new BrivezoHotel();
		hotel.setHotelId("1");
		order.setHotel(hotel);
		return order;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and returns to the previous screen through ActivityMain.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
