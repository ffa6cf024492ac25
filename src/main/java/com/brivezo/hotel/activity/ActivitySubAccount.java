/*
 * Shows the account page and routes each tap on it. Each row and the button inside it share one
 * onClick case, which opens a sub-page, shows a confirmation dialog or dials the service line. On
 * every resume, ActivitySubAccountLogin.isLogin() decides whether the login row or the logout row
 * is visible. Navigation goes through ActivityMain.showActivityNext and showActivityPre, and most
 * branches set ActivityPivotHomeMain.sJump to 3 first. The collect-hotel, order, integral and
 * change-password pages open only when BriveZoApp.isLogin reports a login; otherwise a short toast
 * asks the user to log in first.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.mobclick.android.MobclickAgent;

public class ActivitySubAccount extends ActivitySub implements View.OnClickListener {

	/**
	 * Each row layout is paired with the button inside it, and both are handled by the same
	 * onClick case, so tapping either one does the same thing.
	 */
	private LinearLayout layLogin;
	private LinearLayout layLogout;
	private LinearLayout layIntegral;
	private LinearLayout layCollect;
	private LinearLayout layManageOrder;
	private LinearLayout layChangePassword;
	private LinearLayout layCall;
	private LinearLayout layMore;
	private Button btnMore;
	private Button btnChangePassword;
	private Button btnManageOrder;
	private Button btnCollect;
	private Button btnLogout;
	private Button btnLogin;
	private Button btnIntegral;
	private Button btnCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account);

		// The findViewById results are cast and used without a null check, so every id here must
		// exist in activity_sub_account or onCreate throws.
		layLogin = (LinearLayout) findViewById(R.id.lay_account_login_register);
		layLogin.setOnClickListener(this);
		layLogout = (LinearLayout) findViewById(R.id.lay_account_logout);
		layLogout.setOnClickListener(this);
		layCollect = (LinearLayout) findViewById(R.id.lay_account_collect_hotel);
		layCollect.setOnClickListener(this);
		layManageOrder = (LinearLayout) findViewById(R.id.lay_account_manage_order);
		layManageOrder.setOnClickListener(this);
		layChangePassword = (LinearLayout) findViewById(R.id.lay_account_change_password);
		layChangePassword.setOnClickListener(this);
		layIntegral = (LinearLayout) findViewById(R.id.lay_account_integral);
		layIntegral.setOnClickListener(this);
		layCall = (LinearLayout) findViewById(R.id.lay_account_call);
		layCall.setOnClickListener(this);
		layMore = (LinearLayout) findViewById(R.id.lay_account_more);
		layMore.setOnClickListener(this);
		
		btnIntegral = (Button) findViewById(R.id.btn_account_integral);
		btnIntegral.setOnClickListener(this);
		btnLogin = (Button) findViewById(R.id.btn_account_login_register);
		btnLogin.setOnClickListener(this);
		btnLogout = (Button) findViewById(R.id.btn_account_logout);
		btnLogout.setOnClickListener(this);
		btnCollect = (Button) findViewById(R.id.btn_account_collect_hotel);
		btnCollect.setOnClickListener(this);
		btnManageOrder = (Button) findViewById(R.id.btn_account_manage_order);
		btnManageOrder.setOnClickListener(this);
		btnChangePassword = (Button) findViewById(R.id.btn_account_change_password);
		btnChangePassword.setOnClickListener(this);
		btnCall = (Button) findViewById(R.id.btn_account_call);
		btnCall.setOnClickListener(this);
		btnMore = (Button) findViewById(R.id.btn_account_more);
		btnMore.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume, and not only in onCreate, lets the rows follow a login or logout
		// done on another page before the user returns here.
		updateLayLoginVisibility();
	}
	
	/**
	 * 刷新登录界面的可见性
	 */
	private void updateLayLoginVisibility() {
		// Visibility follows ActivitySubAccountLogin.isLogin(), while the guarded branches in
		// onClick ask BriveZoApp.isLogin(this); the two rows are kept opposite, one VISIBLE and
		// one GONE.
		if (ActivitySubAccountLogin.isLogin()) {
			layLogin.setVisibility(View.GONE);
			layLogout.setVisibility(View.VISIBLE);
		}
		else {
			layLogin.setVisibility(View.VISIBLE);
			layLogout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// intent stays null for the dialog branches; only the navigation branches assign it and
		// pass it on.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.lay_account_login_register:
		case R.id.btn_account_login_register:
			// Both static sJump values are set before showActivityNext, and the login page's own
			// sJump is reset to 0 on every entry here.
			ActivityPivotHomeMain.sJump = 3;
			intent = new Intent(this, ActivityPivotHomeAccountLogin.class);
			ActivityPivotHomeAccountLogin.sJump = 0;
			ActivityMain.showActivityNext(intent);
			break;
		case R.id.lay_account_logout:
		case R.id.btn_account_logout:
			showLogoutDialog();
			break;
		case R.id.lay_account_collect_hotel:
		case R.id.btn_account_collect_hotel:
			ActivityPivotHomeMain.sJump = 3;
			// When logged out nothing is opened and only the toast shows, but sJump has already
			// been set to 3 above the check.
			if (BriveZoApp.isLogin(this)) {
				intent = new Intent(this, ActivitySubAccountCollectHotel.class);
				ActivityMain.showActivityNext(intent);
			}
			else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_account_manage_order:
		case R.id.btn_account_manage_order:
			ActivityPivotHomeMain.sJump = 3;
			if (BriveZoApp.isLogin(this)) {
				intent = new Intent(this, ActivitySubAccountOrder.class);
				ActivityMain.showActivityNext(intent);
			}
			else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_account_integral:
		case R.id.btn_account_integral:
			ActivityPivotHomeMain.sJump = 3;
			if (BriveZoApp.isLogin(this)) {
				intent = new Intent(this, ActivitySubAccountIntegral.class);
				ActivityMain.showActivityNext(intent);
			}
			else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_account_change_password:
		case R.id.btn_account_change_password:
			ActivityPivotHomeMain.sJump = 3;
			if (BriveZoApp.isLogin(this)) {
				intent = new Intent(this, ActivitySubAccountChangePassword.class);
				ActivityMain.showActivityNext(intent);
			}
			else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lay_account_call:
		case R.id.btn_account_call:
			showCallServiceDialog();
			break;
		case R.id.lay_account_more:
		case R.id.btn_account_more:
			// The analytics event, tagged with the app's channel name, is sent before navigating.
			MobclickAgent.onEvent(this, "show_setting", BriveZoApp.CHANNEL_NAME);
			ActivityPivotHomeMain.sJump = 3;
			intent = new Intent(this, ActivitySubAccountMore.class);
			ActivityMain.showActivityNext(intent);
			break;
		}
	}

	private void showLogoutDialog() {
		// The builder is given getParent(), so the dialog is attached to the hosting activity
		// rather than to this one.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("注销");
		builder.setMessage("确认注销账户吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(ActivitySubAccount.this, "signout", BriveZoApp.CHANNEL_NAME);
				// Order matters: the session is cleared first so that updateLayLoginVisibility and
				// updateLoginInfo both see the logged-out state.
				ActivitySubAccountLogin.logout();
				updateLayLoginVisibility();
				// ActivityPivotHomeMain.Instance is a static reference used directly, so it must
				// be set before the user can confirm a logout.
				ActivityPivotHomeMain.Instance.updateLoginInfo();
				// 清空密码
				BriveZoApp.sEditor = BriveZoApp.sLoginPreference.edit();
				BriveZoApp.sEditor.putString("password", "");
				// Only the password key is overwritten with an empty string; the stored account
				// entry is left as it was.
				BriveZoApp.sEditor.commit();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void showCallServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("联系客服");
		builder.setMessage("拨打悦途免费客服热线吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(ActivitySubAccount.this, "contact_gm", BriveZoApp.CHANNEL_NAME);
				// ACTION_CALL dials at once instead of opening the dialer. It is started through
				// startActivityDirectly, not ActivityMain.showActivityNext.
				startActivityDirectly(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ "4000000000")));
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() also runs any cancel listener, but none is set, so both negative
				// buttons simply close their dialog.
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here: the previous page is shown through ActivityMain instead of this
		// activity finishing, and returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
