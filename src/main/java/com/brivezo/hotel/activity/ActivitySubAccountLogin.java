/*
 * Runs the login screen and keeps the login state that other screens read through isLogin and
 * getSessionId. A tap on login checks the phone and password, then sends a user_login request
 * signed with an MD5 "enc" value. The reply comes back on AsyncUpdateUI under TOKEN_USER_LOGIN. A
 * success reply fills the static session fields and the BriveZoApp fields, saves the credentials
 * and returns to the previous screen. Password recovery follows the same path: a confirm dialog, a
 * user_find_password request, then a toast when the TOKEN_FIND_PASSWORD reply arrives.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.Md5Sum;
import com.brivezo.hotel.util.TimeUtil;
import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 * 
 */
public class ActivitySubAccountLogin extends ActivitySub implements
		View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {
	/**
	 * Tokens given to each BrivezoAsyncServiceTask and handed back to AsyncUpdateUI, so it can
	 * tell a login reply from a recovery reply.
	 */
	private final static int TOKEN_USER_LOGIN = 1;

	private final static int TOKEN_FIND_PASSWORD = 2;

	/**
	 * Values of result.getStatus() for a login reply; any other status except 400 gets the generic
	 * failure toast.
	 */
	private final static int LOGIN_STATUS_SUCCESS = 0;

	private final static int LOGIN_STATUS_EXPIRED = 2;

	private final static int LOGIN_STATUS_WRONG_PASSWORD = 4;

	private EditText edtPhone;
	private EditText edtPassword;

	private Button btnLogin;
	private Button btnFindPassword;

	/**
	 * Kept in fields, not locals, so the success branch of AsyncUpdateUI saves exactly the values
	 * that were sent.
	 */
	private String phone;
	private String password;
	private Context mContext;

	/**
	 * Used only as the last part of the string built by buildEncryptKey.
	 */
	private final static String key = "SIGNING_KEY_PLACEHOLDER";

	/**
	 * Set to the newest instance in onCreate.
	 */
	public static ActivitySubAccountLogin instance = null;

	/**
	 * Read by other screens; sSessionId and sIsLogin=true are set only by a successful login
	 * reply, and logout clears sIsLogin.
	 */
	public static boolean sIsLogin = false;
	public static String sSessionId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_login);
		instance = this;
		mContext = this;

		edtPhone = (EditText) findViewById(R.id.edit_phone);
		edtPassword = (EditText) findViewById(R.id.edit_password);

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		btnFindPassword = (Button) findViewById(R.id.btn_find_password);
		btnFindPassword.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityMain.setLayHeadTitleVisible(false);
		ActivityMain.setLayBackVisible(false);

		Log.w("account onResume");
		// Fills the phone field from the stored "account" preference and moves the cursor past its
		// last character; the password field is always emptied.
		edtPhone.setText(BriveZoApp.sLoginPreference.getString(
				"account", ""));
		int position = edtPhone.getText() == null ? 0 : edtPhone
				.getText().length();
		edtPhone.setSelection(position);
		
		edtPassword.setText("");

		// Shows the keyboard on the phone field 500 ms after resume; the call runs on the Timer's
		// own thread, and each resume creates a new Timer.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edtPhone, 0);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		hiddenSoftInputWindow();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			// The event is logged before validation, so it counts taps that checkCanSendLogin
			// rejects too.
			MobclickAgent.onEvent(this, "login_2_3", BriveZoApp.CHANNEL_NAME);
			if (checkCanSendLogin()) {
				// The progress dialog opened here is dismissed at the start of AsyncUpdateUI,
				// whatever the reply.
				ActivityMain.showProgressDialog("正在登录, 请稍候...");
				sendUserLoginRequest();
			}
			break;
		case R.id.btn_find_password: {
			// Same 11-character rule as checkCanSendLogin, since recovery sends only the phone
			// number.
			if (edtPhone.getText().length() != 11) {
				Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {
				showFindPasswordDialog();
			}
		}
			break;
		default:
			break;
		}
	}

	private void hiddenSoftInputWindow() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard only while some view has focus; any exception is printed and
			// ignored.
			if (inputManager.isActive()) {
				if (getCurrentFocus() != null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins phone, MD5 of the raw password, timestamp and key with no separator; for example phone
	 * p, hash h and timestamp t give p+h+t+key, which sendUserLoginRequest hashes again into
	 * "enc".
	 */
	public static String buildEncryptKey(String phone, String password,
			String timestamp) {
		String plainKey = phone + Md5Sum.makeMd5(password) + timestamp + key;
		return plainKey;
	}

	/**
	 * Clears the login flag, then blanks the saved password through the shared BriveZoApp.sEditor
	 * and commits it.
	 */
	public static void logout() {
		sIsLogin = sIsLogin = false;
		BriveZoApp.sEditor = BriveZoApp.sLoginPreference.edit();
		BriveZoApp.sEditor.putString("password", "");
		BriveZoApp.sEditor.commit();
	}

	/**
	 * True only for an 11-character phone and a password of at least 6 characters; on failure it
	 * shows a single toast for the first rule broken, checking the phone first.
	 */
	private boolean checkCanSendLogin() {
		boolean flag = false;

		if (edtPhone.getText().length() != 11) {
			Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (edtPassword.getText().length() < 6) {
			Toast.makeText(mContext, "密码要求至少6位", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * The password is sent only as its MD5 hash, alongside time_stamp and enc.
	 */
	private void sendUserLoginRequest() {
		hiddenSoftInputWindow();
		phone = edtPhone.getText().toString();
		password = edtPassword.getText().toString();
		String timestamp = TimeUtil.buildTimestamp().toString();
		MobclickAgent.onEvent(mContext, "login", BriveZoApp.CHANNEL_NAME);
		ServiceParameters param = new ServiceParameters();
		param.add("action", "user_login");
		param.add("mobile", phone);
		param.add("password", Md5Sum.makeMd5(password));
		param.add("time_stamp", timestamp);
		param.add("enc",
				Md5Sum.makeMd5(buildEncryptKey(phone, password, timestamp)));

		BrivezoService entityRequestDAO = new BrivezoService(BriveZoApp.Instance,
				HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_USER_LOGIN,
				entityRequestDAO, this);
		task.execute();
	}

	private void showFindPasswordDialog() {
		// Built on getParent(), the activity hosting this one, not on this embedded activity.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getParent());
		alertBuilder.setTitle("找回密码");
		alertBuilder.setMessage("确认找回密码吗？");
		alertBuilder
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MobclickAgent
										.onEvent(ActivitySubAccountLogin.this,
												"forget_password_2_3",
												BriveZoApp.CHANNEL_NAME);
								ActivityMain.showProgressDialog();
								sendFindPasswordRequest();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog; no request is sent.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertBuilder.show();
	}

	/**
	 * Sends only action and mobile.
	 */
	private void sendFindPasswordRequest() {
		MobclickAgent.onEvent(this, "forget_password", BriveZoApp.CHANNEL_NAME);
		ServiceParameters params = new ServiceParameters();
		params.add("action", "user_find_password");
		params.add("mobile", edtPhone.getText().toString());
		BrivezoService service = new BrivezoService(mContext,
				HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_FIND_PASSWORD,
				service, this);
		task.execute();
	}

	public static String getSessionId() {
		return sSessionId;
	}

	public static boolean isLogin() {
		return sIsLogin;
	}

	@Override
	public void AsyncUpdateUI(int token, String query_id,
			BrivezoServiceResult result) {
		// Dismissed first, so every reply path closes the dialog, including a null result or
		// status 400.
		ActivityMain.dismissProgressDialog();
		switch (token) {
		case TOKEN_USER_LOGIN: {
			// A null result or status 400 ends here without any toast.
			if (result == null || result.getStatus() == 400) {
				break;
			}
			int status = result.getStatus();
			switch (status) {
			case LOGIN_STATUS_SUCCESS: {
				// Defaults stay in place when a field is missing: an empty session id and user id
				// -1. A JSONException is printed, and the login still goes ahead with whatever
				// values were read.
				String sessionId = "";
				int userId = -1;
				try {
					JSONObject object = result.getJsonObject();
					if (object.has("session_id")) {
						sessionId = object.getString("session_id");
					}
					if (object.has("user_id")) {
						userId = object.getInt("user_id");
					}
					if (object.has("account")) {
						BriveZoApp.Balance = object.getString("account");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// State is published both here and in BriveZoApp, and saveLoginInfo stores the
				// phone and raw password.
				sSessionId = sessionId;
				sIsLogin = true;
				BriveZoApp.Session_id = sessionId;
				BriveZoApp.Mobile = phone;
				BriveZoApp.userId = userId;
				BriveZoApp.saveLoginInfo(phone, password);
				ActivityMain.showActivityPre();
				Toast.makeText(BriveZoApp.Instance, "登录成功", Toast.LENGTH_SHORT)
						.show();
			}

				break;
			// Status 2 is reported as a clock problem; each login request carries the device
			// timestamp.
			case LOGIN_STATUS_EXPIRED: {
				Toast.makeText(BriveZoApp.Instance, "登录失败, 请检查您手机的时间设置是否正确",
						Toast.LENGTH_SHORT).show();
			}

				break;
			case LOGIN_STATUS_WRONG_PASSWORD: {
				Toast.makeText(BriveZoApp.Instance, "用户名密码错误",
						Toast.LENGTH_SHORT).show();
			}

				break;
			default:
				Toast.makeText(BriveZoApp.Instance, "登录失败, 请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
			break;
		case TOKEN_FIND_PASSWORD: {
			// Only status 0 counts as success; a null result or any other status gets the failure
			// toast.
			if (result != null && result.getStatus() == 0) {
				Toast.makeText(mContext, "密码将以短信形式发送到您的手机, 请注意查收",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "找回密码失败, 请稍后重试", Toast.LENGTH_SHORT)
						.show();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and returns to the previous screen through ActivityMain, so
		// this activity is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
