/*
 * Confirmation page for an order taken from the top intent of ActivityMain.sStack under
 * "extra_order". onResume sets the shared header and fills the summary fields; tapping the submit
 * row builds the service parameters, starts an async request and shows a progress dialog.
 * AsyncUpdateUI dismisses that dialog and, on status 0, stores the returned out_trade_no in the
 * order and pushes the success page with it; other outcomes only show a toast.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoCreditCard;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.entity.BrivezoRoom;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.DESUtil;

import java.util.Stack;

import org.json.JSONException;

public class ActivitySubOrderSubmit extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {

	private Context mContext;
	private BrivezoOrder mOrder;

	private TextView txtOrderPrice;
	private TextView txtPayType;
	private TextView txtHotelName;
	private TextView txtHotelAddress;
	private TextView txtCheckInDate;
	private TextView txtCheckOutDate;
	private TextView txtArriveTime;
	private TextView txtRoomType;
	private TextView txtCustomerName;
	private TextView txtMobile;
	private RelativeLayout laySubmit;
	private BrivezoHotel mHotel;
	private BrivezoRoom mRoom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_order_submit);
		mContext = this;

		txtOrderPrice = (TextView) findViewById(R.id.txt_order_price);
		txtPayType = (TextView) findViewById(R.id.txt_pay_type);
		txtHotelName = (TextView) findViewById(R.id.txt_hotel_name);
		txtHotelAddress = (TextView) findViewById(R.id.txt_hotel_address);
		txtCheckInDate = (TextView) findViewById(R.id.txt_check_in_time);
		txtCheckOutDate = (TextView) findViewById(R.id.txt_check_out_time);
		txtArriveTime = (TextView) findViewById(R.id.txt_arrive_time);
		txtRoomType = (TextView) findViewById(R.id.txt_room_type);
		txtCustomerName = (TextView) findViewById(R.id.txt_customer_name);
		txtMobile = (TextView) findViewById(R.id.txt_phone);

		laySubmit = (RelativeLayout) findViewById(R.id.lay_submit);
		laySubmit.setOnClickListener(this);


	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityMain.setHeadTitle("订单确认");
		ActivityMain.setLayHeadTitleVisible(true);
		ActivityMain.setLayBackVisible(true);

		Stack<Intent> stackIntent = ActivityMain.sStack;
		// The order is read again on every resume, so it must be on the top intent whenever this
		// page shows.
		mOrder = (BrivezoOrder)stackIntent.get(stackIntent.size()-1).getSerializableExtra("extra_order");

		mHotel = mOrder.getHotel();
		mRoom = mOrder.getRoom();

		txtOrderPrice.setText("￥"+mOrder.getRoomsPrice());
		txtHotelName.setText(mOrder.getHotel().getHotelName());
		txtHotelAddress.setText(mOrder.getHotel().getAddress());
		txtCheckInDate.setText(mOrder.getCheckInDate());
		txtCheckOutDate.setText(mOrder.getCheckOutDate());
		txtArriveTime.setText(mOrder.getArriveTimeStr());
		txtRoomType.setText(mOrder.getRoom().getRoomName());
		txtCustomerName.setText(mOrder.getCustomerName());
		txtMobile.setText(mOrder.getMobile());
		// Payment type is fixed text; nothing in the order chooses it.
		txtPayType.setText("前台自付");
	}
	private static final int TOKEN_SUBMIT_ORDER = 0;
	private void submitOrder() {
		ServiceParameters p = new ServiceParameters();
		p.add("action", "app_submmit_order");
		// Session id comes from the app-wide field, so the user must have a session before
		// submitting.
		p.add("session_id", BriveZoApp.Session_id);


		new DESUtil();
		DESUtil.main(null);
		// Card data is sent only when the order needs a card: either a saved card id, or the full
		// card fields with the number and type number passed through DESUtil.getEnc.
		if(mOrder.isNeedCreditCard()){
			if(mOrder.isUseCreditCardId()){
				p.add("credit_card_id", mOrder.getCreditCardId());
			}else{
				BrivezoCreditCard card = mOrder.getCreditCard();
				p.add("card_no", DESUtil.getEnc(card.getCardNo()));
				p.add("card_verify_code", card.getCardVerifyCode());
				p.add("card_valid_year", card.getCardVerifyYear());
				p.add("card_valid_month", card.getCardVerifyMonth());
				p.add("card_holder_name", card.getCardHolderName() );
				p.add("card_type_code", card.getCardTypeCode());
				p.add("card_type_no", DESUtil.getEnc(card.getCardTypeNo()));
			}
		}
		p.add("check_in_date", mOrder.getCheckInDate());
		p.add("check_out_date", mOrder.getCheckOutDate());
		p.add("arrive_early_time", mOrder.getArriveTimeEarly());
		p.add("arrive_late_time", mOrder.getArriveTimeLate());
		p.add("hotel_id", mHotel.getHotelId());
		p.add("room_id", mRoom.getRoomId());
		p.add("room_count", mOrder.getRoomCount());
		// Either a saved contact id or a name and mobile pair is sent, never both.
		if(mOrder.isUseContactId()){
			p.add("contact_id", mOrder.getContactId());
		}else{
			p.add("name", mOrder.getCustomerName());
			p.add("mobile", mOrder.getMobile());
		}

		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, p);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_SUBMIT_ORDER, service, this);
		task.execute();
		// The dialog is shown after the task starts and is dismissed only in AsyncUpdateUI.
		ActivityMain.showProgressDialog("正在下单，请稍后。。。");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_submit:
			submitOrder();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Log.w("onKeyDown Back.");
        	ActivityMain.showActivityPre();
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}
	@Override
	public void AsyncUpdateUI(int token, String queryId,BrivezoServiceResult result) {
		if(token==TOKEN_SUBMIT_ORDER){
			// Dismissed for every reply to this token, success or not.
			ActivityMain.dismissProgressDialog();
			//parse result and update UI.
			if(result!=null && result.getStatus()!=400){
				// Only status 0 is success; any other non-400 status shows the server's error text
				// and keeps the user here.
				if(result.getStatus()==0){
					Toast.makeText(mContext, "下单成功", Toast.LENGTH_SHORT).show();
					try {
						// If the reply lacks out_trade_no the exception is printed and no next
						// page opens, though the success toast has already appeared.
						String outTradeNo = result.getJsonObject().getString("out_trade_no");
						mOrder.setOutTradeNo(outTradeNo);
						Intent intent = new Intent(mContext, ActivitySubOrderSuccess.class);
						// Uses the success page's key, which equals "extra_order", the same key
						// this page reads.
						intent.putExtra(ActivitySubOrderSuccess.EXTRA_ORDER, mOrder);
						ActivityMain.showActivityNext(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(mContext, "下单失败, "+result.getError()+", "+" 请重新选择酒店或房型", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, "下单失败, 网络连接错误, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
