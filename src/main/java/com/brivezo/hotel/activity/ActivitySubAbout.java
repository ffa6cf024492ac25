/*
 * About page showing the app version, a company introduction whose leading name is drawn red and
 * larger, and a row that opens the company site in a browser. The back control and the back key
 * both return through ActivityMain.showActivityPre.
 */
package com.brivezo.hotel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.mobclick.android.MobclickAgent;

public class ActivitySubAbout extends ActivitySub implements View.OnClickListener {

	private RelativeLayout layBack;
	private LinearLayout layNet;
	private TextView txtVersion;
	private TextView txtComIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_sub_about);

		txtVersion = (TextView) findViewById(R.id.txt_version);

		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);

		layNet = (LinearLayout) findViewById(R.id.lay_net);
		layNet.setOnClickListener(this);
		
		txtComIntro = (TextView) findViewById(R.id.txt_com_intro);
		String colorStr = "星河科技";
		String normalStr = "是一家专注于移动互联网商务的公司，产品覆盖平台包括 iOS 、Android，产品方向为移动交易类应用，"
				+ "旨在通过不断创新，不断进取的产品服务，改变人们的移动消费生活方式。通过搭建手机支付用户与商家之间的"
				+ "移动互联网动态交易桥梁，来推进移动互联网中用户与商家更快速更直接的交易与互动。";
		// Five leading spaces indent the text, so the name starts at index 5; with a 4-character
		// name, both spans cover [5, 9).
		SpannableString spanStr = new SpannableString("     " + colorStr + " " + normalStr);
		spanStr.setSpan(
				new ForegroundColorSpan(Color.rgb(237, 22, 25)), 
				5,
				5 + colorStr.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 18 is in dip because the second argument is true.
		spanStr.setSpan(
				new AbsoluteSizeSpan(18, true), 
				5,
				5 + colorStr.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtComIntro.setText(spanStr);

	}

	@Override
	protected void onResume() {
		super.onResume();

		txtVersion.setText("版本: " + BriveZoApp.getApplicationVersionName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			ActivityMain.showActivityPre();
			break;

		case R.id.lay_net: {
			// Opens the site through an ACTION_VIEW intent using plain startActivity, so the
			// system picks the handling app.
			Uri uri = Uri.parse("http://www.company.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reads the event's own key code; back returns to the previous screen and is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
