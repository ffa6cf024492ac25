/*
 * Collects a hotel order's room count, guest name, mobile number and arrival window, then asks the
 * server whether the order needs a credit-card guarantee. Each time the screen resumes it reads
 * the hotel, room and dates from the top Intent on ActivityMain's stack, resets the choices, and
 * requests the saved contact to prefill the name and phone fields. Pressing next checks the fields
 * and sends the guarantee request. Both replies arrive in AsyncUpdateUI and are told apart by
 * token. The guarantee reply builds a BrivezoOrder and forwards it through ActivityMain to either
 * the card-selection screen or the submit screen.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.brivezo.hotel.util.TimeUtil;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubFillOrder extends ActivitySub implements
		View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {
	
	/**
	 * The first four keys are read from the stacked intent in onResume. EXTRA_ORDER carries the
	 * built order to the next screen.
	 */
	public final static String EXTRA_HOTEL = "extra_hotel";
	public final static String EXTRA_ROOM = "extra_room";
	public final static String EXTRA_CHECK_IN_DATE = "extra_check_in_date";
	public final static String EXTRA_CHECK_OUT_DATE = "extra_check_out_date";
	public final static String EXTRA_ORDER = "extra_order";
	
	private Context mContext;
	private BrivezoHotel mHotel;
	private BrivezoRoom mRoom;
	private String checkInDate;
	private String checkOutDate;
	private String arriveStart;
	private String arriveEnd;
	private int roomCount;
	
	private String strArriveEarly; // 提前到店时间
	private String strArriveLate; // 最晚到店时间
	
	/**
	 * Only the value 2 makes the late arrival time fall on the day after check-in.
	 */
	private int timeFiled; // 0：今日18：00之前；1: 今日18:00之后；2.次日0:00~6:00;
	
	private String contactId;
	private String contactName;
	private String contactMobile;
	
	/**
	 * Set true only when the contact reply has an id above 0. contactName and contactMobile then
	 * hold the values compared when the order is built.
	 */
	private boolean getContackId; // 判断是否用联系人的数据
	
	private TextView txtRoomCount;
	private EditText edtCustomerName;
	private EditText edtPhone;
	
	private LinearLayout layArriveTime;
	private RelativeLayout layNext;
	
	private TextView txtArriveTime;
	
	private ImageButton btnAddRoomCount;
	private ImageButton btnDecreaseRoomCount;
	/**
	 * Tokens are handed to each async task and returned to AsyncUpdateUI, so one callback can
	 * route both replies.
	 */
	private static final int TOKEN_GET_ORDER_VOUCH = 1;
	private static final int TOKEN_QUERY_CONTACT = 0;
	
	/**
	 * Static, so the flag outlives this screen instance. Once it is set, later contact replies
	 * with status -99 no longer open login, and nothing here clears it.
	 */
	private static boolean hadNavigateToLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_fill_order);
		
		mContext = this;
		
		txtRoomCount = (TextView)findViewById(R.id.txt_room_count);
		edtCustomerName = (EditText)findViewById(R.id.edt_customer_name);
		btnAddRoomCount = (ImageButton)findViewById(R.id.btn_add_room_count);
		btnAddRoomCount.setOnClickListener(this);
		btnDecreaseRoomCount = (ImageButton)findViewById(R.id.btn_decrease_room_count);
		btnDecreaseRoomCount.setOnClickListener(this);
		edtPhone = (EditText)findViewById(R.id.edt_phone);
		layArriveTime = (LinearLayout)findViewById(R.id.lay_arrive_time);
		layArriveTime.setOnClickListener(this);
		txtArriveTime = (TextView) findViewById(R.id.txt_arrive_time);
		
		layNext = (RelativeLayout)findViewById(R.id.lay_next);
		layNext.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Extras are loaded here rather than in onCreate, so every resume reloads them and resets
		// the room count and arrival window to their defaults.
		ActivityMain.setLayBackVisible(true);
		ActivityMain.setLayHeadTitleVisible(true);
		ActivityMain.setHeadTitle("订单填写");
		
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// The stack must be non-empty and its last intent must be the one that opened this screen;
		// get(size - 1) throws on an empty stack.
		Intent intent = stackIntent.get(stackIntent.size() - 1);
		mHotel = (BrivezoHotel) intent.getSerializableExtra(EXTRA_HOTEL);
		mRoom = (BrivezoRoom) intent.getSerializableExtra(EXTRA_ROOM);
		checkInDate = intent.getStringExtra(EXTRA_CHECK_IN_DATE);
		checkOutDate = intent.getStringExtra(EXTRA_CHECK_OUT_DATE);
		
		roomCount = 1;
		txtRoomCount.setText("1");
		
		timeFiled = 0;
		strArriveEarly = "15:00:00";
		strArriveLate = "18:00:00";
		txtArriveTime.setText("今日18:00以前");
		
		// Re-queried on every resume, so a late reply overwrites whatever the user typed into the
		// name and phone fields.
		sendQueryContaclInfoRequest();
	}
	
	private void sendQueryContaclInfoRequest() {
		
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_get_contact");
		param.add("session_id", BriveZoApp.Session_id);
		
		String host = HttpUtil.DEFAULT_HOST;
		BrivezoService service = new BrivezoService(mContext, host, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_CONTACT, service, this);
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.lay_next:
			checkNeedCreditCard();
			break;
		case R.id.btn_add_room_count:
			// The count is kept within 1 to 5. Pressing add at 5 shows a toast and leaves 5, and
			// pressing decrease at 1 leaves 1.
			roomCount = roomCount + 1;
			if(roomCount > 5) {
				roomCount = 5;
				Toast.makeText(this, "房间数量最多5个", Toast.LENGTH_SHORT).show();
			}
			txtRoomCount.setText(roomCount + "");
			break;
		case R.id.btn_decrease_room_count:
			roomCount = roomCount - 1;
			if(roomCount < 1)
				roomCount = 1;
			txtRoomCount.setText(roomCount + "");
			break;
		case R.id.lay_arrive_time:
			showArriveTimeDialog();
			break;
			
		default:
			break;
		}
	}
	
	private void checkNeedCreditCard() {
		// Only the length is checked, so any 11 characters pass. The name check rejects only an
		// empty field.
		if(edtPhone.getText().toString().length() != 11) {
			Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(edtCustomerName.getText().toString())) {
			Toast.makeText(mContext, "请填写入住人的姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog is dismissed in AsyncUpdateUI on every outcome of the guarantee
		// reply.
		ActivityMain.showProgressDialog();
		sendGetOrderVouchRequest();
	}
	
	private void sendGetOrderVouchRequest() {
		// Times are sent as date plus space plus time. For example, with timeFiled 2 and check-in
		// date D, arriveStart is "D 23:59:00" and arriveEnd is the next day's date plus "
		// 02:00:00".
		arriveStart = checkInDate + " " + strArriveEarly;
		arriveEnd = "";
		if(timeFiled == 2) {
			// The check-in date is turned into milliseconds, one day of 86400000 ms is added, and
			// the result is formatted back, giving the next calendar date.
			long checkInTime = TimeUtil.formatTime(checkInDate, "yyyy-MM-dd");
			// 加上24小时
			checkInTime += 86400000L;
			arriveEnd = TimeUtil.formatTimeUsingPattern(checkInTime, "yyyy-MM-dd") + " " + strArriveLate;
		} else {
			arriveEnd = checkInDate + " " + strArriveLate;
		}
		
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_get_order_vouch");
		param.add("session_id", BriveZoApp.Session_id);
		param.add("check_in_date", checkInDate);
		param.add("check_out_date", checkOutDate);
		param.add("arrive_early_time", arriveStart);
		param.add("arrive_late_time", arriveEnd);
		param.add("hotel_id", mHotel.getHotelId());
		param.add("room_id", mRoom.getRoomId());
		param.add("room_count", roomCount);
		
		String host = HttpUtil.DEFAULT_HOST;
		BrivezoService service = new BrivezoService(mContext, host, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_GET_ORDER_VOUCH, service, this);
		task.execute();
	}
	
	/**
	 * An is_need of 1 leads to card selection with the vouch_message attached; any other value
	 * goes to submission. If vouch_message is missing, the error is only printed and the order
	 * still goes to card selection.
	 */
	private void handleOrderVouchResult(int needCredit, BrivezoOrder order, JSONObject object) {
		if(needCredit == 1) {
			order.setNeedCreditCard(true);
			// get vouch message
			String vouchMsg;
			try {
				vouchMsg = object.getString("vouch_message");
				order.setVouchMessage(vouchMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(mContext, ActivitySubAccountSelectCreditCard.class);
			intent.putExtra(EXTRA_ORDER, order);
			ActivityMain.showActivityNext(intent);
		} else {
			order.setNeedCreditCard(false);
			Intent intent = new Intent(mContext, ActivitySubOrderSubmit.class);
			intent.putExtra(EXTRA_ORDER, order);
			ActivityMain.showActivityNext(intent);
		}
	}
	
	private void showArriveTimeDialog() {
		final CharSequence[] items = {"今日18:00以前", "今日18:00以后", "次日0:00~6:00"};
		// The dialog is built on getParent(), the activity hosting this one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each choice sets the label, both time strings and timeFiled together, so
				// sendGetOrderVouchRequest always reads a matching window.
				switch(which) {
				case 0: // 今日18:00以前
					txtArriveTime.setText(items[0]);
					strArriveEarly = "15:00:00";
					strArriveLate = "18:00:00";
					timeFiled = 0;
					break;
				case 1: // 今日18：00以后
					txtArriveTime.setText(items[1]);
					strArriveEarly = "18:00:00";
					strArriveLate = "21:00:00";
					timeFiled = 1;
					break;
				case 2: // 次日
					txtArriveTime.setText(items[2]);
					strArriveEarly = "23:59:00";
					strArriveLate = "02:00:00";
					timeFiled = 2;
					break;
				}
			}
		}).show();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// 获取联系人信息
		if(token == TOKEN_QUERY_CONTACT) {
			// A null result or status 400 is ignored. Status 0 fills the fields, and -99 opens
			// login at most once, guarded by hadNavigateToLogin.
			if(result != null && result.getStatus() != 400 ) {
				if(result.getStatus() == 0) { // 请求成功
					try {
						JSONObject objContact = result.getJsonObject().getJSONObject("contacts");
						// The id is read as an int to test it, then read again as a string for
						// contactId.
						int id = objContact.getInt("id");
						if(id > 0) {
							
							contactId =objContact.getString("id");
							getContackId = true;
							contactName = objContact.getString("name");
							edtCustomerName.setText(contactName);
							contactMobile = objContact.getString("mobile");
							edtPhone.setText(contactMobile);
						} else {
							getContackId = false;
							// With no saved contact, only the phone is prefilled, from
							// BriveZoApp.Mobile, and the name is left as it is.
							edtPhone.setText(BriveZoApp.Mobile);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(result.getStatus() == -99
						&& hadNavigateToLogin == false ) { // 重新登录
					ActivityMain.navigateToAccountLogin(ActivityMain.Instance);
					hadNavigateToLogin = true;
				}
			}
		}
		if(token == TOKEN_GET_ORDER_VOUCH) {
			ActivityMain.dismissProgressDialog();
			if(result != null && result.getStatus() == 0) {
				// The order takes the field values at reply time, so edits made while waiting are
				// included.
				BrivezoOrder order = new BrivezoOrder();
				order.setHotel(mHotel);
				order.setRoom(mRoom);
				order.setCheckInDate(checkInDate);
				order.setCheckOutDate(checkOutDate);
				order.setArriveTimeEarly(arriveStart);
				order.setArriveTimeLate(arriveEnd);
				order.setRoomCount(roomCount);
				// The contact id is attached only if both the name and the mobile still equal the
				// contact's. If either was edited, setUseContactId is not called at all.
				if(getContackId) {
					// 如果与联系人相同就默认设置为联系人的数据
					if(edtCustomerName.getText().toString().equals(contactName)
							&& edtPhone.getText().toString().equals(contactMobile)) {
						order.setUseContactId(true);
						order.setContactId(contactId);
					}
				} else {
					order.setUseContactId(false);
				}
				order.setCustomerName(edtCustomerName.getText().toString());
				order.setMobile(edtPhone.getText().toString());
				order.setArriveTimeStr(txtArriveTime.getText().toString());
				
				// If is_need is missing, the error is printed and no screen follows; the progress
				// dialog has already been dismissed.
				JSONObject object = result.getJsonObject();
				try {
					int needCredit = object.getInt("is_need");
					handleOrderVouchResult(needCredit, order, object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(result != null && result.getStatus() == -99){ // 重新登录
				ActivityMain.navigateToAccountLogin(this);
			} else { // 异常错误
				Toast.makeText(mContext, "网络连接错误, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to ActivityMain's own previous-screen navigation instead of
		// finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
