/*
 * Lets the user rate a hotel as good, middle or bad and submit a written comment. The hotel is
 * read in onResume from the Intent on top of ActivityMain's static stack, and the rating is reset
 * to good at the same time. Submitting checks login and non-blank text, shows the main progress
 * dialog, and sends the request through an async task. Its callback dismisses the dialog and
 * reports the outcome. A timer asks for the keyboard 500 ms after each resume, and onPause cancels
 * it and hides the keyboard.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySubAccountHotelComment extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {
	
	/**
	 * Key of the Serializable hotel extra on the Intent that opens this page.
	 */
	public static final String EXTRA_HOTEL = "extra_hote";

	private static final int TOKEN_COMMENT_HOTEL = 1;

	private RelativeLayout layBack = null;
	private RadioGroup radioGroup = null;
	private RadioButton btnWell = null;
	private Button btnSubmit = null;
	private EditText edtComment = null;

	private BrivezoHotel mHotel = null;
	private Context mContext = null;
	
	/**
	 * 0 good, 1 middle, 2 bad, sent as comment_type.
	 */
	private int commentType = 0;

	/** Asks for the keyboard after a resume; cancelled when the page pauses */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_hotel_comment);
		mContext = this;
		
		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		edtComment = (EditText) findViewById(R.id.edt_comment);
		
		btnWell = (RadioButton) findViewById(R.id.btn_well);
		
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_comment);
		// Any other checked id leaves commentType unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.btn_well) {
					commentType = 0;
				} else if (checkedId == R.id.btn_middle) {
					commentType = 1;
				} else if (checkedId == R.id.btn_bad) {
					commentType = 2;
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Stack<Intent> stackIntent = ActivityMain.sStack;
		// Takes the last Intent on the stack as the one that opened this page.
		mHotel = (BrivezoHotel) stackIntent.get(stackIntent.size() - 1).getSerializableExtra(EXTRA_HOTEL);
		
		edtComment.setHint("评价 " + mHotel.getHotelName());
		// Reset on every resume. The setChecked call also fires the listener, which sets 0 again.
		commentType = 0;
		btnWell.setChecked(true);
		
		// A new Timer is made on each resume because a cancelled Timer cannot schedule again. The
		// task runs on the timer's own thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtComment, 0);
			}
		}, 500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending keyboard request when the page pauses within 500 ms of resuming.
		timer.cancel();
		hiddenSoftInputWindow();
	}
	
	private void hiddenSoftInputWindow() {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding needs a focused view's window token, so nothing happens without focus.
			if (im.isActive() && getCurrentFocus() != null) {
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			ActivityMain.showActivityPre();
			break;
		case R.id.btn_submit:
			sendCommentHotelRequest();
			break;
		default:
			break;
		}
	}
	
	private void sendCommentHotelRequest() {
		// When not logged in, the user is sent to the login page and nothing is sent.
		String comment = edtComment.getText().toString();
		if (! BriveZoApp.isLogin(mContext)) {
			ActivityMain.navigateToAccountLogin(mContext);
			return;
		}
		// Whitespace-only text is rejected, but accepted text is sent untrimmed.
		if (comment.trim().length() == 0) {
			Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
			return;
		}
		ActivityMain.showProgressDialog();
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_comment_hotel");
		params.add("hotel_id", mHotel.getHotelId());
		params.add("comment", comment);
		params.add("comment_type", commentType);
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_COMMENT_HOTEL, service, this);
		task.execute();
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		// The dialog is dismissed before the token check, so it closes on every callback.
		ActivityMain.dismissProgressDialog();
		if (token == TOKEN_COMMENT_HOTEL) {
			// Any non-zero status counts as failure. On success only the text is cleared, and the
			// page stays open.
			if (result == null || result.getStatus() != 0) {
				Toast.makeText(mContext, "评论失败, 请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
				edtComment.setText("");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to ActivityMain's previous page instead of the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
