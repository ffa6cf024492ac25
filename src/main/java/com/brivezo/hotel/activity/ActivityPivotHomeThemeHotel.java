/*
 * Pivot of five theme-hotel lists whose captions come from ActivitySubThemeHotel.HOTEL_THEME,
 * paired by index with the five sub-activity classes. It uses the same sJump handoff as the home
 * pivot: a pending index sets notShowActivity in onCreate, is opened once in onResume and is then
 * cleared to -1. The back control stores 0 after returning, so the next visit opens the first
 * theme, while the back key leaves sJump unchanged.
 */
package com.brivezo.hotel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.log.Log;

public class ActivityPivotHomeThemeHotel extends ActivityPivotHome implements View.OnClickListener {
	public static ActivityPivotHomeThemeHotel Instance;
	
	public static int sJump;
	
	private RelativeLayout layBack;
	
	private TextView txtTitleSub;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(sJump != -1){
			notShowActivity = true;
		}
		
		Instance = this;
		super.onCreate(savedInstanceState);
		
		txtTitleSub = (TextView)findViewById(R.id.txt_sub_title);
		
		layBack = (RelativeLayout)findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Subtitle is set on each resume, before any pending tab jump.
		txtTitleSub.setText("主题酒店");
		if(sJump != -1){
			instantlyShowActivity(mActivitySubArray[sJump]);
			sJump = -1;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void setPivotInfo() {
		setContentView(R.layout.activity_pivot_home_theme_hotel);

		register(Instance.getResources().getString(
				R.string.parent_theme_hotel), Instance);
		// HOTEL_THEME must match the five classes below in length and order, since captions and
		// pages are paired by index.
		mTitleArray = ActivitySubThemeHotel.HOTEL_THEME;
		mActivitySubArray = new Class[] { ActivitySubThemeHotelLove.class,
				ActivitySubThemeHotelSpecial.class,
				ActivitySubThemeHotelLuxury.class,
				ActivitySubThemeHotelLocal.class,
				ActivitySubThemeHotelCountry.class, };

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			// Returns first, then stores 0 for this pivot's next creation.
			ActivityMain.showActivityPre();
			//记录上一次点击的返回按钮
			sJump = 0;
			break;

		}


	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
