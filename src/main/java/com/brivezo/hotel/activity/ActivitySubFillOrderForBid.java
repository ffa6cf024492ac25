/*
 * Collects the guest name, mobile, room count and arrival window for a hotel bid, asks the user to
 * confirm, sends the bid, and on a win opens the success screen with a filled order. Each resume
 * reads the bid condition, hotel and room from the last intent on ActivityMain.sStack, resets the
 * form and asks the server for a saved contact to prefill. The next button validates the form,
 * writes it into the shared bid condition and computes the arrival window, and the confirm dialog
 * then sends the bid. Both requests run on BrivezoAsyncServiceTask and come back through
 * AsyncUpdateUI, told apart by their token.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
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
import com.brivezo.hotel.entity.BrivezoBidCondition;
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

public class ActivitySubFillOrderForBid extends ActivitySub implements View.OnClickListener,
		BrivezoAsyncServiceTask.IAsyncUpdateListener {
	
	public static final String EXTRA_BID_CONDITION = "extra_bid_condition";
	public static final String EXTRA_CHECK_IN_DATE = "extra_check_in_date";
	public static final String EXTRA_CHECK_OUT_DATE = "extra_check_out_date";
	public static final String EXTRA_HOTEL = "extra_hotel";
	public static final String EXTRA_ROOM = "extra_room";
	public static final String EXTRA_ORDER = "extra_order";
	private static boolean hadNavigateToLogin;
	private TextView txtRoomCount;
	/** 到达时间选项: 0, 1, 2 */
	private int timeFiled;
	/**
	 * Clock times of the chosen arrival option in HH:mm:ss form; checkNeedCreditCard appends them
	 * to a date to build arriveStart and arriveEnd.
	 */
	private String strArriveEarly;
	private String strArriveLate;
	private Context mContext;
	private EditText edtCustomerName;//预订人姓名
	private ImageButton btnAddRoomCount;//增加房间
	private ImageButton btnDecreaseRoomCount;//减少房间
	private TextView txtArriveTime;//到达时间
	private LinearLayout layArriveTime;//到达时间
	private EditText edtPhone;//手机
	private RelativeLayout layNext;
	private BrivezoBidCondition mCondition;
	private BrivezoHotel mHotel;
	private BrivezoRoom mRoom;
	private String checkInDate;
	private String checkOutDate;
	/**
	 * Full date-time bounds of the arrival window, computed when the form passes validation and
	 * copied into the order once the bid is won.
	 */
	private String arriveStart;
	private String arriveEnd;
	/**
	 * Rooms requested, kept between 1 and 5 by the plus and minus buttons and reset to 1 on each
	 * resume.
	 */
	private int roomCount;
	/**
	 * Each task is built with one of these tokens, and AsyncUpdateUI gets it back to tell the
	 * contact reply from the bid reply.
	 */
	private final static int TOKEN_QUERY_CONTACT = 0;
	private final static int TOKEN_BID_HOTEL = 1; 
	
	private String contactName;
	private String contactMobile;
	private String contactId;
	/**
	 * True once the contact query returned a contact with an id above 0; together with contactName
	 * and contactMobile it decides whether the order reuses that contact.
	 */
	private boolean getContackId;
	
	private String customer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_fill_order_for_bid);
		mContext = this;
		txtRoomCount = (TextView) findViewById(R.id.txt_room_count);
		edtCustomerName = (EditText) findViewById(R.id.edt_customer_name);
		btnAddRoomCount = (ImageButton) findViewById(R.id.btn_add_room_count);
		btnAddRoomCount.setOnClickListener(this);
		btnDecreaseRoomCount = (ImageButton) findViewById(R.id.btn_decrease_room_count);
		btnDecreaseRoomCount.setOnClickListener(this);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		layArriveTime = (LinearLayout) findViewById(R.id.lay_arrive_time);
		layArriveTime.setOnClickListener(this);
		txtArriveTime = (TextView) findViewById(R.id.txt_arrive_time);
		layNext = (RelativeLayout) findViewById(R.id.lay_next);
		layNext.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityMain.setLayBackVisible(true);
		ActivityMain.setLayHeadTitleVisible(true);
		ActivityMain.setHeadTitle("订单填写");
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Arguments come from the last intent on ActivityMain's stack, not from getIntent(), so
		// that stack must not be empty here.
		Intent i = stackIntent.get(stackIntent.size() - 1);
		mCondition = (BrivezoBidCondition) i.getSerializableExtra(EXTRA_BID_CONDITION);
		//查询联系人
		sendQueryContaclInfoRequest();
		mHotel = (BrivezoHotel) i.getSerializableExtra(EXTRA_HOTEL);
		mRoom = (BrivezoRoom) i.getSerializableExtra(EXTRA_ROOM);
		// mCondition must be non-null here, so the bid condition extra is required.
		checkInDate = mCondition.getCheckInDate();
		checkOutDate = mCondition.getCheckOutDate();
		// Every resume resets the room count and the arrival option to option 0 (15:00 to 18:00),
		// so choices made before leaving the screen are lost.
		roomCount = 1;
		txtRoomCount.setText("1");
		timeFiled = 0;
		strArriveEarly = "15:00:00";
		strArriveLate = "18:00:00";
		txtArriveTime.setText("今日18:00以前");
	}
	

	private void sendQueryContaclInfoRequest() {

		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_get_contact");
		param.add("session_id",BriveZoApp.Session_id);
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_CONTACT, service, this);
		task.execute();
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_next: {
				checkNeedCreditCard();
				break;
			}
			case R.id.btn_add_room_count: {
				// Pressing plus at 5 leaves 5 and shows a toast; pressing minus at 1 stays at 1
				// without a message.
				roomCount ++;
				if (roomCount > 5) {
					roomCount = 5;
					Toast.makeText(this, "房间数量最多5个", Toast.LENGTH_SHORT).show();	
				}
				txtRoomCount.setText(roomCount + "");
				break;
			}
			case R.id.btn_decrease_room_count: {
				roomCount --;
				if (roomCount < 1) {
					roomCount = 1;
				}
				txtRoomCount.setText(roomCount + "");
				break;
			}
			case R.id.lay_arrive_time: {
				showArriveTimeDialog();
			}
		}
	}

	/**
	 * 处理查询联系人和出价请求的返回结果.
	 */
	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// Dismissed for every reply, including null and error results, because the confirm dialog
		// showed it just before the bid request.
		ActivityMain.dismissProgressDialog();
		if (token == TOKEN_QUERY_CONTACT) {
			// A null result or status 400 is ignored without any message, and the form keeps what
			// it had.
			if (result != null && result.getStatus() != 400) {
				// Status -99 means the session expired: the user is sent to login and nothing is
				// prefilled.
				if (result.getStatus() == -99) {
					Toast.makeText(mContext, "登录已过期, 请重新登录", Toast.LENGTH_SHORT).show();
					ActivityMain.navigateToAccountLogin(mContext);
					return;
				} else
				if(result.getStatus()==0){
					try {
						JSONObject objContact=result.getJsonObject().getJSONObject("contacts");
						int	id=objContact.getInt("id");
						// An id of 0 or less means no saved contact; only the phone is then
						// prefilled from BriveZoApp.Mobile, and the name stays as typed.
						if (id>0) {
							contactId=objContact.getString("id");
							getContackId=true;
							contactName=objContact.getString("name");
							edtCustomerName.setText(contactName);
							contactMobile=objContact.getString("mobile");
							edtPhone.setText(contactMobile);
						}else {
							getContackId=false;
							edtPhone.setText(BriveZoApp.Mobile);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if (result.getStatus() == -99 && !hadNavigateToLogin) {
					ActivityMain.navigateToAccountLogin(ActivityMain.Instance);
					hadNavigateToLogin = true;
				} 
			} 
		} else if (token == TOKEN_BID_HOTEL) { //出价返回
			if (result != null && result.getStatus() != 400) {
				if (result.getStatus() == -99) { //无效的SessionId
					Toast.makeText(mContext, "登录已过期, 请重新登录", Toast.LENGTH_SHORT).show();
					ActivityMain.navigateToAccountLogin(mContext);
				} else 
				if (result.getStatus() == 0) { //中标
					JSONObject object = result.getJsonObject();
					try {
						// Status 0 alone is not a win: a reply without a room key shows the fail
						// dialog, and a room with a blank id returns with no message.
						if (object.has("room")) {
							BrivezoRoom room = BrivezoRoom.generateFromJson(object.getJSONObject("room"));
							if (room.getRoomId() == null || room.getRoomId().trim().length() <= 0) {
								return;
							}		
							// The order combines the won room with this screen's dates, arrival
							// bounds, room count and arrival label, plus the contact choice that
							// checkNeedCreditCard saved into mCondition.
							BrivezoOrder order = new BrivezoOrder();
							order.setRoom(room);
							order.setCheckInDate(checkInDate);
							order.setCheckOutDate(checkOutDate);
							order.setArriveTimeEarly(arriveStart);
							order.setArriveTimeLate(arriveEnd);
							order.setRoomCount(roomCount);
							// The contact id is copied only when checkNeedCreditCard found the
							// name and mobile unchanged from the saved contact.
							if(mCondition.isUseContackId()){
								order.setUseContactId(true);
								order.setContactId(mCondition.getContackId());
							}else {
								order.setUseContactId(false);
							}
							order.setCustomerName(mCondition.getCustomerName());
							order.setMobile(mCondition.getMobile());
							order.setArriveTimeStr(txtArriveTime.getText().toString());
							BrivezoHotel hotel = new BrivezoHotel();
							hotel.setHotelId(room.getHotelId());
							hotel.setHotelName(room.getHotelName());
							ActivityPivotHomeBidSuccess.sJump = 0;
							Intent intent = new Intent(this, ActivityPivotHomeBidSuccess.class);
							// The hotel passed on is built from the room reply and holds only its
							// id and name; mHotel from the incoming intent is not used.
							BrivezoHotel tmpHotel = new BrivezoHotel();
							tmpHotel.setHotelName(room.getHotelName());
							tmpHotel.setHotelId(room.getHotelId());
							intent.putExtra(EXTRA_HOTEL, tmpHotel);
							// the won room and its stay, which the pivot and 竞价成功 show
							intent.putExtra(EXTRA_ROOM, room);
							intent.putExtra(EXTRA_CHECK_IN_DATE, checkInDate);
							intent.putExtra(EXTRA_CHECK_OUT_DATE, checkOutDate);
							order.setHotel(tmpHotel);
							intent.putExtra(EXTRA_ORDER, order);			
							ActivityMain.showActivityNext(intent);
						} else {
							showBidFailDialog();
							return ;
						}
					} catch (Exception e) {
						e.printStackTrace();
						showBidFailDialog();
						return;
					}
				} else if (result.getStatus() == -99) { //未登录
					ActivityMain.navigateToAccountLogin(this);
				} else if (result.getStatus() == 4) {
					Toast.makeText(mContext, "出价机会用光啦!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	}
	
	private void checkNeedCreditCard() {
		// Only the length is checked, so any 11 characters pass as a mobile number, and the name
		// only has to be non-empty.
		if (edtPhone.getText().toString().length()!=11) {
			Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
		}else if("".equals(edtCustomerName.getText().toString())) {
			Toast.makeText(mContext, "请填写入住人的姓名", Toast.LENGTH_SHORT).show();
		}
		else {
			// The saved contact id is reused only while both name and mobile still equal the saved
			// contact's. If either was edited, the order names the guest instead.
			if (getContackId && edtCustomerName.getText().toString().equals(contactName)
					&& edtPhone.getText().toString().equals(contactMobile)) {
				mCondition.setUseContactId(true);
				mCondition.setContactId(contactId);
			}else {
				mCondition.setUseContactId(false);
			}			
			// These writes change the condition object taken from the intent extra, and the win
			// branch of AsyncUpdateUI reads them back.
			mCondition.setCustomerName(edtCustomerName.getText().toString());
			mCondition.setMobile(edtPhone.getText().toString());
			mCondition.setRoomCount(roomCount);
			// The arrival window is on the check-in day; option 2 ends on the day after.
			arriveStart = checkInDate + " " + strArriveEarly;
			arriveEnd = checkInDate + " " + strArriveLate;
			if (timeFiled == 2) {
				arriveEnd = TimeUtil.formatTimeUsingPattern(TimeUtil.formatTime(checkInDate, "yyyy-MM-dd") + 86400000L,
						"yyyy-MM-dd") + " " + strArriveLate;
			}
			// Nothing is sent yet; the bid goes out only if the user confirms.
			showConfirmBidDialog();
		}
	}

	private void showArriveTimeDialog() {
		final CharSequence[] items = {"当天18:00以前", "当天18:00以后","次日0:00~6:00"};
		// Built on getParent(), the hosting activity, as are this screen's other dialogs.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("设置价格");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Each choice sets the label, both clock times and timeFiled together; they become
				// date-times only when the form is submitted, so nothing else needs updating here.
				switch (which) {
				case 0: {
					txtArriveTime.setText("当天18:00以前");
					strArriveEarly = "15:00:00";
					strArriveLate = "18:00:00";
					timeFiled = 0;
					break;
				}
				case 1: {
					txtArriveTime.setText("当天18:00以后");
					strArriveEarly = "18:00:00";
					strArriveLate = "21:00:00";
					timeFiled = 1;
					break;
				}
				case 2: {
					txtArriveTime.setText("次日0:00~6:00");
					strArriveEarly = "23:59:00";
					strArriveLate = "02:00:00";
					timeFiled = 2;
					break;
				}
					
				}
			}
			
		});
		builder.show();
	}
	

	private void showConfirmBidDialog() {
		String msg = "~ 商圈内的一天只能出价两次哦, 确定了吗？";
		SpannableString span = new SpannableString(msg);
		// The whole message is set to 17dp, and the leading ~ is then covered by a 22dp bell icon
		// found with indexOf, so that placeholder must stay in the text.
		span.setSpan(new AbsoluteSizeSpan(17, true), 0, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		int index = msg.indexOf("~");
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_bell);
		drawable.setBounds(0, 0, BriveZoApp.dip2px(22), BriveZoApp.dip2px(22));
		ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		span.setSpan(imgSpan, index, index + "~".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);	
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("确认出价");
		builder.setMessage(span);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog stays up until AsyncUpdateUI dismisses it when the bid reply
				// comes back.
				ActivityMain.showProgressDialog();
				sendBidHotelRequest();
			}
		});
		
		// Cancel only closes the dialog, and mCondition keeps the values checkNeedCreditCard
		// wrote.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	
	}
	
	private void showBidFailDialog() {
		// The single button only closes the dialog, and the form keeps its values so the user can
		// change them and bid again.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("出价失败");
		builder.setMessage("出价失败, 请更改条件重新试试");
		builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
	private void sendBidHotelRequest() {
		// The dates sent are the bid condition's, the stay that the order is then made for.
		int price = mCondition.getUserPrice();
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_bid_hotel");
		params.add("check_in_date", checkInDate);
		params.add("check_out_date", checkOutDate);
		params.add("city_id", BriveZoApp.getCityId());
		params.add("location_id", BriveZoApp.getAreaId());
		params.add("user_price", price);
        int hotelStar = mCondition.getStar();
        // -1 means no star or room type was chosen, and the parameter is then left out.
        if (hotelStar != -1) {
        	params.add("star", hotelStar);
        }
        int roomType = mCondition.getRoomType();
        if (roomType != -1) {
        	params.add("room_type", roomType);
        }
		// This request takes the session id from ActivitySubAccountLogin, while the contact query
		// uses BriveZoApp.Session_id.
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		// TOKEN_BID_HOTEL routes the reply to the bid branch of AsyncUpdateUI.
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_BID_HOTEL, service, this);
		task.execute();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Back goes to the previous screen through ActivityMain's own navigation and is consumed;
		// other keys get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			isConsume = true;
		}
		else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}
	
}
