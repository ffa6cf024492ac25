/*
 * Lets the user pick a saved credit card to guarantee a hotel order, or go on to add a new one.
 * Each time the screen resumes, it reads the order from the top intent of ActivityMain's shared
 * stack, shows the order's vouch message and room price, and asks the service for the saved cards.
 * AsyncUpdateUI receives both the card-list and delete responses and tells them apart by token.
 * Choosing a card writes its id into the order and forwards the order to the submit screen. Adding
 * a card forwards the order to the bind screen instead. delCreditCard is public and reloads the
 * list after a delete succeeds.
 */
package com.brivezo.hotel.activity;

import adapter.AdapterCreditCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoCreditCard;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubAccountSelectCreditCard extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener{
	/**
	 * Tokens are passed to each async task and handed back to AsyncUpdateUI, so the one callback
	 * can tell a card fetch from a delete.
	 */
	private static final int TOKEN_GET_CREDIT_CARD = 1;

	private static final int TOKEN_DEL_CREDIT = 2;

	private Context mContext;
	
	private BrivezoOrder mOrder;
	
	private TextView txtVouchTip;
	
	private TextView txtOrderPrice;
	
	private RelativeLayout layNext;
	
	private RelativeLayout layNewCard;
	
	private ListView lvCreditCard;
	private AdapterCreditCard mAdapter;

	/**
	 * Set to the most recently created instance in onCreate, so code outside this activity can
	 * reach it through a static field.
	 */
	public static ActivitySubAccountSelectCreditCard Instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_select_credit_card);
		mContext = this;
		Instance = this;
		
		txtVouchTip = (TextView) findViewById(R.id.txt_guarantee_tip);
		lvCreditCard = (ListView) findViewById(R.id.lv_credit_card);
		layNewCard = (RelativeLayout) findViewById(R.id.lay_new_card);
		layNext = (RelativeLayout) findViewById(R.id.lay_next);
		layNewCard.setOnClickListener(this);
		layNext.setOnClickListener(this);
		txtOrderPrice = (TextView) findViewById(R.id.txt_order_price);
		mAdapter = new AdapterCreditCard(mContext);
		lvCreditCard.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityMain.setHeadTitle("酒店担保");
		ActivityMain.setLayBackVisible(true);
		ActivityMain.setLayHeadTitleVisible(true);
		
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// The top of ActivityMain's shared intent stack is the intent that opened this screen. The
		// order is read again on every resume rather than once in onCreate.
		mOrder = (BrivezoOrder) stackIntent.get(stackIntent.size()-1).getSerializableExtra("extra_order");
		txtVouchTip.setText(mOrder.getVouchMessage());
		
		//--一晚的房间价格--
		txtOrderPrice.setText("￥"+mOrder.getRoomsPrice());
		
		// Runs on every resume, so the card list is fetched again each time the screen returns to
		// the front.
		sendGetCreditCardRequest();
	}

	private void sendGetCreditCardRequest() {
		// This dialog is dismissed at the start of AsyncUpdateUI, whichever token comes back.
		ActivityMain.showProgressDialog("正在获取常用信用卡信息...");
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_get_credit_card");
		param.add("session_id", BriveZoApp.Session_id);
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_GET_CREDIT_CARD, service, this);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lay_new_card:
			navigeteToBindCreditCard();
			break;
		case R.id.lay_next:
			// A value of -1 from the adapter means no row is selected, so the user must pick or
			// add a card before moving on.
			if(mAdapter.getSelectPosition() == -1){
				Toast.makeText(mContext, "请选择一张常用信用卡或者新增一张常用信用卡", Toast.LENGTH_SHORT).show();
			}else{
				MobclickAgent.onEvent(this,"add_credit_auth",BriveZoApp.CHANNEL_NAME);
				BrivezoCreditCard card = mAdapter.getCreditCard();
				// Only the saved card's id goes into the order, and setUseCreditCardId(true) marks
				// it that way. The bind screen instead stores full card details and sets the flag
				// to false.
				mOrder.setCreditCardId(card.getCardId());
				mOrder.setUseCreditCardId(true);
				Intent intent = new Intent(mContext, ActivitySubOrderSubmit.class);
				intent.putExtra("extra_order", mOrder);
				ActivityMain.showActivityNext(intent);
			}
			break;
		}
	}
	
	private void navigeteToBindCreditCard() {
		Intent intent = new Intent(mContext,ActivitySubBindCreditCard.class);
		intent.putExtra("extra_order", mOrder);
		ActivityMain.showActivityNext(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Public, so callers outside this class can start a delete. A success status triggers a new
	 * card fetch.
	 */
	public void delCreditCard(String creditId) {
		ActivityMain.showProgressDialog("正在删除信用卡信息...");
		ServiceParameters param = new ServiceParameters();
		param.add("action", "app_delete_credit_card");
		param.add("session_id", BriveZoApp.Session_id);
		param.add("credit_card_id", creditId);
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_DEL_CREDIT, service, this);
		task.execute();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		ActivityMain.dismissProgressDialog();
		
		// A null result or status 400 only dismisses the dialog and leaves the list as it was.
		if(token == TOKEN_GET_CREDIT_CARD && result != null && result.getStatus() != 400){
			JSONObject jsonObject = result.getJsonObject();
			try {
				JSONArray array = jsonObject.getJSONArray("credit_cards");
				List<BrivezoCreditCard> cards = BrivezoCreditCard.generateArrayFromJson(array);
				// A null or empty card list hides the ListView and hands the adapter an empty
				// list.
				if(cards != null && cards.size() != 0){
					//--如果有常用信用卡数据的话--
					lvCreditCard.setVisibility(View.VISIBLE);
					mAdapter.setData(cards);
					mAdapter.notifyDataSetChanged();
					//设置高度
					if(cards.size() >5){
						// With more than five cards, the list is fixed at 100 pixels high
						// (LinearLayout params are in pixels), so for example six cards scroll
						// inside a short list instead of stretching it.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
						lvCreditCard.setLayoutParams(lp);
					}
				}else{
					lvCreditCard.setVisibility(View.GONE);
					mAdapter.setData(new ArrayList<BrivezoCreditCard>());
				}
				
			} catch (JSONException e) {
				// A response without a credit_cards array is only logged, and the list keeps its
				// old contents.
				e.printStackTrace();
			}
		}
		
		if(token == TOKEN_DEL_CREDIT && result != null && result.getStatus() != 400){
			// Only status 0 counts as a successful delete and reloads the list. Any other status
			// leaves the list unchanged.
			if(result.getStatus() == 0){
				sendGetCreditCardRequest();
			}
		}
	}
	
}
