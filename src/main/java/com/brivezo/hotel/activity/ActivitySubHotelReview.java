/*
 * Lets a user rate and review the hotel of an order taken from the newest intent on
 * ActivityMain.sStack. onResume resets the rating to the first choice, puts the hotel name in the
 * hint and raises the keyboard half a second later; onPause cancels that timer and hides the
 * keyboard. The three rating views set cmtIndex. Once the user is logged in, the confirm button
 * sends the text with cmtIndex as comment_type and shows a progress dialog, which AsyncUpdateUI
 * dismisses before reporting success or failure.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoOrder;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySubHotelReview extends ActivitySub implements
		View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {
	
	private Context mContext;

	private EditText edtSuggession;
	private Button btnConfirm;
	private RelativeLayout layBack;
	private TextView txtGoodComment;
	private TextView txtMiddleComment;
	private TextView txtBadComment;
	
	private final static int TOKEN_COMMENT_HOTEL = 0;
	private final static int TOKEN_SEND_ERROR_SUGGESTION = 1;
	
	private BrivezoOrder mOrder;
	/**
	 * 0, 1 or 2 for the good, middle or bad view last tapped; reset to 0 on every resume and sent
	 * as comment_type.
	 */
	private int cmtIndex;

	/** Asks for the keyboard after a resume; cancelled when the page pauses */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_hotel_review);
        edtSuggession = (EditText)findViewById(R.id.edt_suggestion);
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        layBack = (RelativeLayout)findViewById(R.id.lay_back);
        layBack.setOnClickListener(this);
        txtGoodComment = (TextView)findViewById(R.id.txt_good);
        txtMiddleComment = (TextView)findViewById(R.id.txt_middle);
        txtBadComment = (TextView)findViewById(R.id.txt_bad);
        txtGoodComment.setOnClickListener(this);
        txtMiddleComment.setOnClickListener(this);
        txtBadComment.setOnClickListener(this);
        mContext = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot schedule again, so each resume makes a new one for onPause to
		// cancel.
		timer = new Timer();
		
		// Restores the styling for the good choice, the same as tapping txt_good: the selected
		// view gets white text on blue, the others blue text on grey (218, 218, 218).
		cmtIndex = 0;
		txtGoodComment.setTextColor(getResources().getColor(R.color.txt_color_white));
		txtMiddleComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
		txtBadComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
		txtGoodComment.setBackgroundColor(getResources().getColor(R.color.color_kkz_blue));
		txtMiddleComment.setBackgroundColor(Color.rgb(218, 218, 218));
		txtBadComment.setBackgroundColor(Color.rgb(218, 218, 218));
		
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// The order always comes from the top intent's extra_order, and the hint names its hotel.
		mOrder = (BrivezoOrder)stackIntent.get(stackIntent.size() - 1).getSerializableExtra("extra_order");
		edtSuggession.setHint("对" + mOrder.getHotelName() + "进行评价");
		
		// After 500 ms, on the Timer's own thread, the keyboard is requested for the suggestion
		// field; a pause before then cancels the request.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 弹出软键盘
				InputMethodManager inputManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtSuggession, 0);
			}
		}, 500);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling first stops a pending keyboard request from firing after the page has left;
		// then any keyboard already shown is hidden.
		timer.cancel();
		hiddenSoftInputWindow();
	}
	
	private void hiddenSoftInputWindow() {
		try {
			InputMethodManager inputManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides only when the input method is active and some view has focus, since the window
			// token comes from that view; any exception is caught and printed.
			if (inputManager.isActive()) {
				if (getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 错误反馈
	private void sendErrorSuggestionRequest() {
		String message = edtSuggession.getText().toString();
		if (message == null || message.length() == 0) return;		
		ServiceParameters param = new ServiceParameters();
		param.add("action", "send_error_suggestion");
		param.add("system", "android");
		param.add("mobile", Build.MODEL);
		param.add("system_version", Build.VERSION.SDK_INT);
		param.add("app_version", BriveZoApp.getApplicationVersionName());
		param.add("message_type", "2");
		param.add("message", message);
		String sessionId = ActivitySubAccountLogin.getSessionId();
		if (sessionId != null) {
			param.add("session_id", sessionId);
		}
		
		BrivezoService service = new BrivezoService(this, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(TOKEN_SEND_ERROR_SUGGESTION, service, this);
		asyncTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_back:
				ActivityMain.showActivityPre();
				break;
				
			case R.id.btn_confirm:
				sendCommentHotelRequest();
				break;
				
			// Each rating case sets cmtIndex and gives the tapped view white text on blue and the
			// other two blue text on grey.
			case R.id.txt_good:
				cmtIndex = 0;
				txtGoodComment.setTextColor(getResources().getColor(R.color.txt_color_white));
				txtMiddleComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
				txtBadComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
				txtGoodComment.setBackgroundColor(getResources().getColor(R.color.color_kkz_blue));
				txtMiddleComment.setBackgroundColor(Color.rgb(218, 218, 218));
				txtBadComment.setBackgroundColor(Color.rgb(218, 218, 218));
				break;

			case R.id.txt_middle:
				cmtIndex = 1;
				txtMiddleComment.setTextColor(getResources().getColor(R.color.txt_color_white));
				txtGoodComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
				txtBadComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
				txtMiddleComment.setBackgroundColor(getResources().getColor(R.color.color_kkz_blue));
				txtGoodComment.setBackgroundColor(Color.rgb(218, 218, 218));
				txtBadComment.setBackgroundColor(Color.rgb(218, 218, 218));
				break;
				
			case R.id.txt_bad:
				cmtIndex = 2;
				txtBadComment.setTextColor(getResources().getColor(R.color.txt_color_white));
				txtMiddleComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
				txtGoodComment.setTextColor(getResources().getColor(R.color.color_kkz_blue));
				txtBadComment.setBackgroundColor(getResources().getColor(R.color.color_kkz_blue));
				txtMiddleComment.setBackgroundColor(Color.rgb(218, 218, 218));
				txtGoodComment.setBackgroundColor(Color.rgb(218, 218, 218));
				break;
				
			default :
				break;
		}
	}
	
	private void sendCommentHotelRequest() {
		String comment = edtSuggession.getText().toString();
		// Only an empty field is refused; whitespace alone counts as text and is sent.
		if (comment.length() == 0) {
			return;
		}
		
		// Without a login the user is sent to the account login page and nothing is sent; the
		// typed text is not cleared here.
		if (!BriveZoApp.isLogin(mContext)) {
			// 用户未登录, 请先登录后评论
			ActivityMain.navigateToAccountLogin(mContext);
		} else {
			// Shown only for a request sent; AsyncUpdateUI dismisses it when the reply arrives.
			ActivityMain.showProgressDialog();
			ServiceParameters params = new ServiceParameters();
			params.add("action", "user_comment_hotel");
			// The id comes from the order's hotel object, while the hint uses the order's hotel
			// name.
			params.add("hotel_id", mOrder.getHotel().getHotelId());
			params.add("comment", comment);
			params.add("comment_type", cmtIndex);
			params.add("session_id", ActivitySubAccountLogin.getSessionId());

			BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask asyncTask = new BrivezoAsyncServiceTask(TOKEN_COMMENT_HOTEL, service, this);
			asyncTask.execute();
		}
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {
		// The dialog is dismissed for every reply, whatever its token, before the result is
		// checked.
		ActivityMain.dismissProgressDialog();
		if (token == TOKEN_COMMENT_HOTEL) {
			// Success clears the field and returns to the previous page. A null result or any
			// non-zero status shows the network-error toast and keeps the text, so the user can
			// send again.
			if (result != null && result.getStatus() == 0) {
				Toast.makeText(this, "感谢您的评论", Toast.LENGTH_SHORT).show();
				edtSuggession.setText("");
				ActivityMain.showActivityPre();
			} else {
				Toast.makeText(this, "网络连接错误, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is handed to ActivityMain.showActivityPre and reported as handled, bypassing the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
