/*
 * Lets a logged-in user change the password. The three fields are hashed with Md5Sum and sent with
 * the session id as a user_modify_info request on a BrivezoAsyncServiceTask. The reply returns
 * through AsyncUpdateUI under the same token, which closes the progress dialog opened after the
 * task started. On success, the plain new password is saved with the stored account and the
 * previous page is shown; the other listed statuses only show a toast. Each resume clears the
 * fields and schedules the keyboard, and each pause cancels that request and hides the keyboard.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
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
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.Md5Sum;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySubAccountChangePassword extends ActivitySub implements View.OnClickListener,
		BrivezoAsyncServiceTask.IAsyncUpdateListener {
	/**
	 * This token is passed to the task and matched in AsyncUpdateUI to pick out this request's
	 * reply.
	 */
	private final static int TOKEN_QUERY_CHANGE_PW = 0;

	/**
	 * These are the reply statuses this page expects. Any status not listed here or among -99 and
	 * -22 gives no feedback apart from the progress dialog closing.
	 */
	private final static int CHANGE_PASSWORD_STATUS_SUCCESS = 0;
	private final static int CHANGE_PASSWORD_STATUS_FAIL = 1;
	private final static int CHANGE_PASSWORD_STATUS_NO_MATCHES = 2;
	private final static int CHANGE_PASSWORD_STATUS_PASSWORD_NOT_CORRECT = 3;

	private EditText mEditOldPassword = null;
	private EditText mEditNewPassword = null;
	private EditText mEditConfirmPassword = null;
	private Context mContext = null;
	private Button btnConfirm;
	/**
	 * Static, so every instance of this page shares it. It is set true in onResume and false in
	 * onPause, and read to decide whether to hide the keyboard before sending.
	 */
	private static boolean isActivityShowing = false;

	private RelativeLayout layBack;
	/**
	 * Kept from the request so that the success branch saves the value that was sent, even if the
	 * field changed while waiting for the reply.
	 */
	private String newPassword;
	private boolean savePassword = false;
	private String saveOldPassword = "";
	private String saveNewPassword = "";
	private String saveConfirmPassword = "";
	
	/** Asks for the keyboard after a resume; cancelled when the page pauses */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_change_password);
		
		mContext = this;
		mEditOldPassword = (EditText) findViewById(R.id.edit_old_password);
		mEditNewPassword = (EditText) findViewById(R.id.edit_new_password);
		mEditConfirmPassword = (EditText) findViewById(R.id.edit_confirm_repassword);

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		layBack = (RelativeLayout)findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The fields are wiped on every resume, and the saved values are put back only when
		// savePassword is set; resetting the flag limits the restore to one resume.
		mEditOldPassword.setText("");
		mEditNewPassword.setText("");
		mEditConfirmPassword.setText("");
		if (savePassword) {
			mEditOldPassword.setText(saveOldPassword);
			mEditNewPassword.setText(saveNewPassword);
			mEditConfirmPassword.setText(saveConfirmPassword);
			savePassword = false;
		}
		// The listener is set again on every resume, and each new one replaces the last.
		mEditConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// "Done" action on the keyboard submits the form
				if (actionId == 6) {
					sendChangePasswordRequest();
					result = true;
				}
				return result;
			}
		});

		isActivityShowing = true;
		// A new Timer is needed each time because onPause cancels the old one, and a cancelled
		// Timer cannot schedule again; the keyboard request runs after 500 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditOldPassword, 0);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling drops the keyboard request if the page is left within 500 ms of resuming.
		timer.cancel();
		closeSoftInputWindow();
		isActivityShowing = false;
	}

	private void closeSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the focused view's window token, so nothing is done when there is no focus
		// or the input method is inactive.
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void sendChangePasswordRequest() {
		boolean valid = true;
		// Only the confirmation field's length is checked. With 5 characters or fewer a toast is
		// shown and no request is sent, and the old and new fields are not checked here.
		if (mEditConfirmPassword.getText().length() < 6) {
			valid = false;
			Toast.makeText(mContext, "为了你的安全, 把密码设置长一点吧, 至少要6位哦", Toast.LENGTH_SHORT).show();
		}
		if (valid) {
			if (isActivityShowing) {
				closeSoftInputWindow();
			}
			String oldPassword = mEditOldPassword.getText().toString();
			newPassword = mEditNewPassword.getText().toString();
			String confirmPassword = mEditConfirmPassword.getText().toString();
			ServiceParameters param = new ServiceParameters();
			param.add("action", "user_modify_info");
			// Each of the three values is hashed separately, so no local comparison of the new
			// password with its confirmation takes place.
			param.add("old_password", Md5Sum.makeMd5(oldPassword));
			param.add("password", Md5Sum.makeMd5(newPassword));
			param.add("re_password", Md5Sum.makeMd5(confirmPassword));
			param.add("session_id", ActivitySubAccountLogin.getSessionId());
			BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_CHANGE_PW, service, this);
			// The task is started before the progress dialog is shown, and AsyncUpdateUI closes
			// the dialog when the reply arrives.
			task.execute();
			ActivityMain.showProgressDialog("正在处理密码变更请求, 请稍候...");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back shows the previous page through ActivityMain and consumes the key, the same as the
		// back row in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			ActivityMain.showActivityPre();
			break;
		case R.id.btn_confirm:
			sendChangePasswordRequest();
			break;
		}
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		switch (token) {
		case TOKEN_QUERY_CHANGE_PW:
			ActivityMain.dismissProgressDialog();
			// A null result or status 400 skips the inner switch, so the dialog closes and no
			// message is shown.
			if (result != null && result.getStatus() != 400) {
				int status = result.getStatus();
				switch (status) {
				// -99 and -22 are handled the same way: the login-expired text is shown and the
				// user is sent to the login page.
				case -99:
					Toast.makeText(mContext, getResources().getText(R.string.txt_login_expired), Toast.LENGTH_SHORT).show();
					ActivityMain.navigateToAccountLogin(mContext);
					break;
				case -22:
					Toast.makeText(mContext, getResources().getText(R.string.txt_login_expired), Toast.LENGTH_SHORT).show();
					ActivityMain.navigateToAccountLogin(mContext);
					break;
				case CHANGE_PASSWORD_STATUS_SUCCESS:
					Toast.makeText(mContext, R.string.change_password_status_success, Toast.LENGTH_SHORT).show();
					// The account is read back from the login preferences because this page holds
					// only the password; an empty string is used if no account was saved.
					String account = BriveZoApp.sLoginPreference.getString("account", "");
					BriveZoApp.saveLoginInfo(account, newPassword);
					ActivityMain.showActivityPre();
					break;
				case CHANGE_PASSWORD_STATUS_FAIL:
					Toast.makeText(mContext, R.string.change_password_status_fail, Toast.LENGTH_SHORT).show();
					break;
				case CHANGE_PASSWORD_STATUS_NO_MATCHES:
					Toast.makeText(mContext, R.string.change_password_status_no_matches, Toast.LENGTH_SHORT).show();
					break;
				case CHANGE_PASSWORD_STATUS_PASSWORD_NOT_CORRECT:
					Toast.makeText(mContext, R.string.change_password_status_password_not_correct, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			break;
		}
	}
}
