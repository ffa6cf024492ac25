/*
 * Collects free-text feedback and posts it to the service with the device model, SDK level, app
 * version and, when logged in, the session id. onResume schedules the soft keyboard to open after
 * 500 ms on a Timer, and onPause cancels that timer and hides the keyboard, so the two calls must
 * stay paired. The reply arrives in AsyncUpdateUI, which always dismisses the progress dialog
 * first, then on status 0 clears the text and returns to the previous page.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySubFeedback extends ActivitySub implements View.OnClickListener,BrivezoAsyncServiceTask.IAsyncUpdateListener{
	private static final int TOKEN_SEND_ERROR_SUGGESTION = 1;
	
	private EditText edtSuggession;
	private Button btnConfirm;
	
	private RelativeLayout layBack;
	
	/** Asks for the keyboard after a resume; cancelled when the page pauses */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_feedback);
		edtSuggession = (EditText)findViewById(R.id.edt_suggestion);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		layBack = (RelativeLayout)findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is made on each resume because a cancelled Timer cannot schedule again; its
		// task runs on the Timer's own thread, not the UI thread.
		timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run() {
				InputMethodManager imm = (InputMethodManager)(ActivitySubFeedback.this.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.showSoftInput(edtSuggession, 0);
			}
		}, 500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending keyboard request from firing after the page is left; timer is set
		// because onResume runs before every onPause.
		timer.cancel();
		hiddenSoftInputWindow();
	}

	private void hiddenSoftInputWindow() {
		try {
			InputMethodManager imm = (InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE));
			if(imm.isActive() && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendErrorSuggestionRequest(){
		final String message = edtSuggession.getText().toString();
		// Empty input only shows a toast and sends nothing; whitespace-only text is sent as typed.
		if(message == null || message.length() == 0){
			Toast.makeText(this, "你好像什么都没说哦", Toast.LENGTH_SHORT).show();
		}else{
			MobclickAgent.onEvent(this, "add_memo",BriveZoApp.CHANNEL_NAME);
			ActivityMain.showProgressDialog();
			
			ServiceParameters param = new ServiceParameters();
			param.add("action", "send_error_suggestion");
			param.add("system", "android");
			param.add("mobile", Build.MODEL);
			param.add("system_version", Build.VERSION.SDK_INT);
			param.add("app_version", BriveZoApp.getApplicationVersionName());
			param.add("message_type", "2");
			param.add("message", message);
			
			final String sessionId = ActivitySubAccountLogin.getSessionId();
			// session_id is added only for a logged-in user; anonymous feedback omits it.
			if (sessionId != null) {
				param.add("session_id", sessionId);
			}
			
			BrivezoService service = new BrivezoService(this,HttpUtil.DEFAULT_HOST, param);
			// The task is not kept in a field, so onPause does not cancel it and the reply can
			// arrive after the page is left.
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_SEND_ERROR_SUGGESTION, service,this);
			task.execute();
		}
	}
	
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lay_back:
			ActivityMain.showActivityPre();
			break;
		case R.id.btn_confirm:
			sendErrorSuggestionRequest();
			break;	
	}
	}
	
	public void AsyncUpdateUI(int token, String queryId,BrivezoServiceResult result) {
		ActivityMain.dismissProgressDialog();
		// A null result only dismisses the dialog; status 400 shows nothing, and any other
		// non-zero status shows the network error toast.
		if(token == TOKEN_SEND_ERROR_SUGGESTION && result != null){
			if(result.getStatus() == 400){
				
			}else{
				if(result.getStatus() == 0){
					Toast.makeText(this, "我们已经收到您的建议, 感谢你对拂拂族的支持", Toast.LENGTH_SHORT).show();
					edtSuggession.setText("");
					ActivityMain.showActivityPre();
				}else{
					Toast.makeText(this, "网络连接错误, 请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back returns to the previous page inside ActivityMain and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}	

}
