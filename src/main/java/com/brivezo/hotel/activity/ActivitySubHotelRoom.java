/*
 * Shows the room list and prices for the hotel carried by the top intent of ActivityMain.sStack,
 * for a check-in date and night count held in static fields that initCheckInfo resets and that
 * every instance shares. onResume redraws the date header and queries the server only when
 * BriveZoApp.setHotelRoomRefresh is set; the date picker, night-count dialog, refresh row and
 * pull-to-refresh each send the same query through sendQueryHotelDetailRoomRequest. AsyncUpdateUI
 * then fills the adapter or shows the no-room tip, and navigateToFillOrder passes a chosen room on
 * to the order form.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterPriceList;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.entity.BrivezoRoom;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.TimeUtil;
import com.brivezo.hotel.widget.BrivezoListViewImprove;
import com.mobclick.android.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivitySubHotelRoom extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener, BrivezoListViewImprove.ImproveOnRefreshListener{

	/**
	 * Set in onCreate, so it holds the most recently created instance of this page.
	 */
	public static ActivitySubHotelRoom Instance;
	private Context mContext;

	private LinearLayout layCheckinDate;
	private LinearLayout layDateCount;
	private LinearLayout layRefresh;
	private TextView txtDate;
	private TextView txtDateCount;

	private Button btnChangeDate;
	private Button btnChangeDateCount;

	private AdapterPriceList sAdapter;
	private BrivezoListViewImprove layList;

	private BrivezoHotel mHotel;
	private List<BrivezoRoom> rooms;

	private Handler handler = new Handler();
	private FrameLayout layRoot;
	private ListView listRoom;

	
	private LinearLayout headerView;

	private TextView txtNoRoomTip;
	/**
	 * Date and night count of the last query, so the picker and dialog send a new request only
	 * when the value really changed.
	 */
	private String lastCheckinDate;
	/**
	 * Set once the user changes date or nights; onPause then raises the app-wide reload flag so
	 * the next onResume queries again.
	 */
	private boolean setRefresh;
	private int lastCheckCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_hotel_price_list);
		Instance = this;
		mContext = this;

		txtDate = (TextView) findViewById(R.id.txt_date);
		txtDateCount = (TextView) findViewById(R.id.txt_date_count);

		btnChangeDate = (Button) findViewById(R.id.btn_change_date);
		btnChangeDate.setOnClickListener(this);
		btnChangeDateCount = (Button) findViewById(R.id.btn_change_date_count);
		btnChangeDateCount.setOnClickListener(this);

		layCheckinDate = (LinearLayout) findViewById(R.id.lay_checkin_date);
		layCheckinDate.setOnClickListener(this);
		layDateCount = (LinearLayout) findViewById(R.id.lay_date_count);
		layDateCount.setOnClickListener(this);
		layRefresh = (LinearLayout) findViewById(R.id.lay_refresh);
		layRefresh.setOnClickListener(this);

		layRoot = (FrameLayout) findViewById(R.id.lay_list_root);
		layList = new BrivezoListViewImprove(mContext);
		layList.initWidget(layRoot);
		layList.setListener(this);

		listRoom= layList.getListView();
		headerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.brivezo_header_list_view_tip, null);
		txtNoRoomTip = (TextView) headerView.findViewById(R.id.txt_tip);
		listRoom.addHeaderView(headerView);
		sAdapter = new AdapterPriceList(mContext);
		listRoom.setAdapter(sAdapter);

		String spanStr = "~ 啊哦, 该酒店没有可供选择的房型, 更改入住时间或换个酒店试试吧!";
		SpannableString spannable = new SpannableString(spanStr);
		Drawable icon = getResources().getDrawable(R.drawable.icon_smile);
		// The icon is sized to the tip's text height plus 5 pixels, e.g. 30 px text gives a 35 x
		// 35 px icon.
		icon.setBounds(0, 0, (int)txtNoRoomTip.getTextSize()+5, (int)txtNoRoomTip.getTextSize()+5); 
		ImageSpan span = new ImageSpan(icon);
	    // Covers only index 0, so the leading "~" is drawn as the smile icon.
	    spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtNoRoomTip.setText(spannable);

		// Hidden until a reply comes back empty or failed.
		txtNoRoomTip.setVisibility(View.GONE);


	}
	@Override
	protected void onResume() {
		super.onResume();
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Needs a non-empty stack whose top intent carries "extra_hotel"; the hotel is re-read on
		// every resume.
		mHotel = (BrivezoHotel)stackIntent.get(stackIntent.size()-1).getSerializableExtra("extra_hotel");
		
		// checkInDate must already be set by initCheckInfo or the picker; it is parsed and shown
		// again with month and day without leading zeros.
		long time = TimeUtil.formatTime(checkInDate, "yyyy-MM-dd");
		txtDate.setText("入住时间: "+TimeUtil.formatTimeUsingPattern(time, "yyyy-M-d"));
		txtDateCount.setText(String.valueOf(dateCount)+"晚");

		// The baseline is reset on each resume, so a later pick that equals the shown values sends
		// no request.
		lastCheckinDate = checkInDate;
		lastCheckCount = dateCount;


		// Old rows are cleared first so stale rooms are not shown behind the loading progress; the
		// flag is cleared so the next resume does not reload again.
		if(BriveZoApp.setHotelRoomRefresh){
			if(rooms!=null){
				rooms.clear();
			}
			if(sAdapter.getData()!=null){
				sAdapter.getData().clear();
				sAdapter.notifyDataSetChanged();
			}
			layList.showLoadingProgress();
			sendQueryHotelDetailRoomRequest();
			BriveZoApp.setHotelRoomRefresh = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(setRefresh){
			BriveZoApp.setHotelRoomRefresh = true;
		}
	}
	private void refreshHotelRoomDetail(){
		sendQueryHotelDetailRoomRequest();
	}
	private void sendQueryHotelDetailRoomRequest() {

		MobclickAgent.onEvent(mContext, "view_room", BriveZoApp.CHANNEL_NAME);

		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_query_hotel_detail_room");
		param.add("check_in_date", checkInDate);
		param.add("check_out_date", getCheckOutDate());
		param.add("hotel_id", mHotel.getHotelId());

		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_HOTEL_DETAIL, service, this);
		task.execute();


	}
	private String getCheckOutDate() {
		long checkin = TimeUtil.formatTime(checkInDate, "yyyy-MM-dd");
		// Adds whole days in milliseconds with long arithmetic, e.g. dateCount 3 adds 3 ×
		// 86,400,000 = 259,200,000 ms.
		long checkout = checkin+(dateCount*24L*3600*1000L);
		return TimeUtil.formatTimeUsingPattern(checkout, "yyyy-MM-dd");
	}
	/**
	 * Static, so the choice survives this page being recreated; both stay unset until
	 * initCheckInfo runs.
	 */
	private static int dateCount;
	private static String checkInDate;
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,	int dayOfMonth) {
			// DatePicker months start at 0, so the raw month goes to TimeUtil.buildTimeStr while
			// the displayed text adds 1.
			checkInDate = TimeUtil.buildTimeStr(year, monthOfYear, dayOfMonth);
			txtDate.setText("入住时间: "+year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			setRefresh = true;
			if(!checkInDate.equals(lastCheckinDate)){
				refreshHotelRoomDetail();
				lastCheckinDate = checkInDate;
			}
		}
	};
	public static void initCheckInfo() {
		checkInDate = TimeUtil.formatTimeUsingPattern(new Date().getTime(), "yyyy-MM-dd");
		dateCount = 1;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_checkin_date:
		case R.id.btn_change_date:
			showDatePicker();
			break;
		case R.id.lay_date_count:
		case R.id.btn_change_date_count:
			showDateCountDialog();
			break;
		case R.id.lay_refresh:
			refreshHotelRoomDetail();
			break;
		default:
			break;
		}
	}
	private void showDateCountDialog() {
		// Twenty choices, 1 to 20 nights; list index which maps to which + 1 nights, e.g. index 0
		// is 1 night.
		String[] items = new String[20];
		for(int i=0; i<items.length; i++){
			items[i] = (i+1)+"晚";
		}
		
		// Dialogs here are built on the parent activity rather than on this one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder
		.setTitle("选择入住几晚")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dateCount = (which+1);
				txtDateCount.setText(String.valueOf(dateCount)+"晚");

				setRefresh = true;

				if(dateCount!=lastCheckCount){
					//add stat
					MobclickAgent.onEvent(mContext, "change_time_in_room", BriveZoApp.CHANNEL_NAME);

					
					refreshHotelRoomDetail();
					lastCheckCount = dateCount;
				}

			}
		})
		.show();
	}
	private void showDatePicker() {
       // The picker always opens on today, not on the current checkInDate.
       final Calendar cal = Calendar.getInstance();
       final int year=cal.get(Calendar.YEAR);
       Log.d(String.valueOf(year));
       DatePickerDialog aDatePickerDialog=new DatePickerDialog(getParent(), dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
       aDatePickerDialog.show();
	}
	private static final int TOKEN_HOTEL_DETAIL = 0;

	@Override
	public void AsyncUpdateUI(int token, String queryId,BrivezoServiceResult result) {
		if(token==TOKEN_HOTEL_DETAIL){
			// Called first so the pull-to-refresh indicator stops whatever the outcome.
			layList.onRefreshComplete();
			//parse result and update UI.
			if(result!=null && result.getStatus()!=400){
				try {
					JSONArray array = result.getJsonObject().getJSONArray("room_infos");
					rooms = BrivezoRoom.generateFromJsonArray(array);
					// An empty list still goes to the adapter below, so earlier rows are cleared
					// as the tip appears.
					if(rooms==null || rooms.size()==0){
						txtNoRoomTip.setVisibility(View.VISIBLE);
					}else{
						txtNoRoomTip.setVisibility(View.GONE);
					}

					sAdapter.setData(rooms);
					sAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// a reply without its room list: no rooms to show, as with no reply
					txtNoRoomTip.setVisibility(View.VISIBLE);
					sAdapter.setData(null);
					sAdapter.notifyDataSetChanged();
				}
			}else{
				//no data or network error: show the no room tip.
				txtNoRoomTip.setVisibility(View.VISIBLE);
				sAdapter.setData(null);
				sAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void releaseToRefresh() {
		// Pull-to-refresh repeats the query with the current date and nights.
		sendQueryHotelDetailRoomRequest();
	}
	@Override
	public void notifyClickStateDirty() {
	}
	@Override
	public void loadMore() {
	}
	public void navigateToFillOrder(BrivezoRoom room) {
		Intent intent = new Intent(mContext, ActivitySubFillOrder.class);
		intent.putExtra("extra_hotel", mHotel);
		intent.putExtra("extra_room", room);
		intent.putExtra(EXTRA_CHECK_IN_DATE, checkInDate);
		// Check-out is recomputed from the static date and night count at the moment of the tap.
		intent.putExtra(EXTRA_CHECK_OUT_DATE, getCheckOutDate());

		ActivityMain.showActivityNext(intent);
	}
	public final static String EXTRA_CHECK_IN_DATE = "extra_check_in_date";
	public final static String EXTRA_CHECK_OUT_DATE = "extra_check_out_date";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves to the previous page in ActivityMain's stack and consumes the key.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
        	ActivityMain.showActivityPre();
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}
}
