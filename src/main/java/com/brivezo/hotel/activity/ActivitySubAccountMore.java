/*
 * Shows the more-options menu inside ActivityMain's screen stack. The feedback and about entries
 * push their screens with showActivityNext. The back area and the hardware back key both return
 * with showActivityPre.
 */
package com.brivezo.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;

public class ActivitySubAccountMore extends ActivitySub implements
		View.OnClickListener {
	private RelativeLayout layBack;
	private TextView txtMoreFeedback;
	private TextView txtMoreAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_more);

		txtMoreFeedback = (TextView) findViewById(R.id.txt_more_feedback);
		txtMoreFeedback.setOnClickListener(this);
		txtMoreAbout = (TextView) findViewById(R.id.txt_more_about);
		txtMoreAbout.setOnClickListener(this);
		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_back:
			// The back area and the back key in onKeyDown lead to the same call.
			ActivityMain.showActivityPre();
			break;
		case R.id.txt_more_feedback: {
			Intent intentFeedback = new Intent(this,
					ActivitySubFeedback.class);
			// A new Intent is built on each tap and handed to ActivityMain to show.
			ActivityMain.showActivityNext(intentFeedback);
		}
			break;
		case R.id.txt_more_about: {
			Intent intentAbout = new Intent(this, ActivitySubAbout.class);
			ActivityMain.showActivityNext(intentAbout);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checks the event's own key code; the back key is consumed so that ActivityMain's stack
		// decides what shows next.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ActivityMain.showActivityPre();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
