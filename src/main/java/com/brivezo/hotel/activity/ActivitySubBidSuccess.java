/*
 * Shows the summary of a successful bid (price, hotel name, address and room type) and forwards
 * the hotel, room and check-in/out dates to the order-filling screen. Its extras come from the top
 * intent of ActivityMain's shared stack on each resume. A static one-shot flag, set through
 * setNeedVibrate, makes the next resume vibrate once and then clears itself.
 * handleOrderVouchResult sends an order to card selection or directly to submission, depending on
 * whether the hotel needs a guarantee.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.entity.BrivezoRoom;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubBidSuccess extends ActivitySub implements View.OnClickListener {
	
	/*----------获取担保消息的Tag----------*/
	private static final int TOKEN_GET_ORDER_VOUCH = 1;

	private Context mContext;
	
	private BrivezoRoom mRoom;
	
	private BrivezoHotel mHotel;
	
	private String checkInDate;

	private String checkOutDate;
	
	private TextView txtOrderPrice;
	
	private TextView txtPayType;
	
	private TextView txtHotelName;
	
	private TextView txtHotelAddress;
	
	private TextView txtRoomType;
	
	private RelativeLayout laySubmit;
	
	/**
	 * Static, so setNeedVibrate can set it before this screen exists. onResume uses it once and
	 * resets it.
	 */
	private static boolean needVibrate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_bid_success);
		mContext = this;
		
		txtOrderPrice = (TextView) findViewById(R.id.txt_order_price);	
		txtPayType = (TextView) findViewById(R.id.txt_pay_type);
		txtHotelName = (TextView) findViewById(R.id.txt_hotel_name);
		txtHotelAddress = (TextView) findViewById(R.id.txt_hotel_address);
		txtRoomType = (TextView) findViewById(R.id.txt_room_type);
		laySubmit = (RelativeLayout) findViewById(R.id.lay_submit);
		laySubmit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern waits 500 ms and then vibrates for 1000 ms, and repeat -1 plays it only
		// once. Clearing the flag keeps later resumes silent.
		if(needVibrate){
			long [] pattern = {500,1000};
			//--震动--
			vibrator.vibrate(pattern, -1);
			//--置为不需要震动--
			needVibrate = false;
		}

				
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Extras come from the top of ActivityMain's shared intent stack, which holds the intent
		// that opened this screen.
		Intent intent = stackIntent.get(stackIntent.size()-1);
		mRoom = (BrivezoRoom) intent.getSerializableExtra("extra_room");
		mHotel = (BrivezoHotel) intent.getSerializableExtra("extra_hotel");
		
		checkInDate = intent.getStringExtra("extra_check_in_date");
		checkOutDate = intent.getStringExtra("extra_check_out_date");
		
		// Every displayed field comes from the room. mHotel and the dates are only carried forward
		// to the next screen.
		txtOrderPrice.setText("￥"+mRoom.getCurrentPrice());
		txtHotelName.setText(mRoom.getHotelName());
		txtHotelAddress.setText(mRoom.getAddress());
		txtRoomType.setText(mRoom.getRoomName());
		// The payment type is fixed text and is not read from the room or the order.
		txtPayType.setText("前台自付");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lay_submit:
			// Passes on all four values under the same extra keys they were read from, so the next
			// screen can read them the same way.
			Intent intent = new Intent(mContext, ActivitySubFillOrder.class);
			intent.putExtra("extra_check_in_date", checkInDate);
			intent.putExtra("extra_check_out_date", checkOutDate);
			intent.putExtra("extra_hotel", mHotel);
			intent.putExtra("extra_room", mRoom);
			ActivityMain.showActivityNext(intent);
			break;
		}
		
	}

	/**
	 * 获取酒店需要担保后的操作
	 * @param status
	 * @param order
	 * @param jsonObject
	 */
	private void handleOrderVouchResult(int status,BrivezoOrder order,JSONObject jsonObject){
		// Status 1 means a guarantee is needed: the order is flagged, given the server's
		// vouch_message, and sent to card selection, which displays that message. Any other status
		// skips the card step and goes straight to submission.
		if(status == 1){//--酒店需要担保--
			order.setNeedCreditCard(true);
			try {
				String vouchMsg = jsonObject.getString("vouch_message");
				order.setVouchMessage(vouchMsg);
			} catch (JSONException e) {
				// A missing vouch_message is only logged, and the order still goes to card
				// selection without a message.
				e.printStackTrace();
			}
			Intent intent = new Intent(mContext, ActivitySubAccountSelectCreditCard.class);
			intent.putExtra("extra_order", order);
			ActivityMain.showActivityNext(intent);
		}else{//--酒店不需要担保--
			order.setNeedCreditCard(false);
			//--转到订单确认页面--
			Intent intent = new Intent(mContext, ActivitySubOrderSubmit.class);
			intent.putExtra("extra_order", order);
			ActivityMain.showActivityNext(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps to the previous screen through ActivityMain and consumes the key, so this
		// activity is not finished directly.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			ActivityMain.showActivityPre();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static boolean isNeedVibrate() {
		return needVibrate;
	}

	public static void setNeedVibrate(boolean needVibrate) {
		ActivitySubBidSuccess.needVibrate = needVibrate;
	}
	
	
}
