/*
 * Final page after an order is placed, showing its trade number, price and hotel name from the
 * order on the top intent of ActivityMain.sStack. The header's back button is hidden, and both
 * actions pop the stack down to ActivityPivotHomeMain; the order-management row then pushes the
 * account order list on top of it.
 */
package com.brivezo.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.entity.BrivezoOrder;

import java.util.Stack;

public class ActivitySubOrderSuccess extends ActivitySub implements View.OnClickListener {

	private TextView txtOrderNo;
	private TextView txtOrderPrice;
	private TextView txtHotelName;
	private TextView txtTip;
	private LinearLayout layOrderManage;
	private RelativeLayout laySubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_order_success);
		txtOrderNo = (TextView) findViewById(R.id.txt_order_no);
		txtOrderPrice = (TextView) findViewById(R.id.txt_order_price);
		txtHotelName = (TextView) findViewById(R.id.txt_hotel_name);
		txtTip = (TextView) findViewById(R.id.txt_tip);

		layOrderManage = (LinearLayout) findViewById(R.id.lay_order_manage);
		layOrderManage.setOnClickListener(this);

		laySubmit = (RelativeLayout) findViewById(R.id.lay_submit);
		laySubmit.setOnClickListener(this);


	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityMain.setHeadTitle("订单成功");
		ActivityMain.setLayHeadTitleVisible(true);
		// Back is hidden so the user leaves through the two actions below.
		ActivityMain.setLayBackVisible(false);
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Requires the order stored under EXTRA_ORDER with an out_trade_no already set by the
		// submit page.
		BrivezoOrder mOrder = (BrivezoOrder)stackIntent.get(stackIntent.size()-1).getSerializableExtra(ActivitySubOrderSuccess.EXTRA_ORDER);


		txtOrderNo.setText(mOrder.getOutTradeNo());
		txtOrderPrice.setText("￥"+mOrder.getRoomsPrice());
		txtHotelName.setText(mOrder.getHotel().getHotelName());
	}
	public static final String EXTRA_ORDER = "extra_order";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_submit:
			ActivityMain.popTilActivity(ActivityPivotHomeMain.class);
			break;
		case R.id.lay_order_manage:
			// Popping first puts the order list directly above the home page instead of above the
			// booking pages.
			ActivityMain.popTilActivity(ActivityPivotHomeMain.class);
			Intent intentOrder = new Intent(this,ActivitySubAccountOrder.class);
			ActivityMain.showActivityNext(intentOrder);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
        	// The hardware back key still steps to the previous page in the stack.
        	ActivityMain.showActivityPre();
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}

}
