/*
 * Hosts the four home tabs (theme, search, nearby, account) as a sliding pivot, giving the base
 * pivot its layout, sub-activity classes and icon captions. setPivotInfo fills mActivitySubArray
 * and mTitleArray. initPivotHome builds a ring of five title views from them, and updateTitleSpan
 * rewrites those views around mCurrentIndex on every resume. The static sJump carries a tab index
 * across a trip to another screen: onClick and the region pivot set it, and the next onCreate and
 * onResume use it and reset it to -1.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;

public class ActivityPivotHomeMain extends ActivityPivotHome implements View.OnClickListener {
	public static final int INDEX_ACTIVITY_THEME = 0;
	public static final int INDEX_ACTIVITY_SEARCH = 1;
	public static final int INDEX_ACTIVITY_EXPLORE = 2;
	public static final int INDEX_ACTIVITY_ACCOUNT = 3;
	/**
	 * Static handle to the current instance, replaced on every onCreate and read by setPivotInfo
	 * and initPivotHome.
	 */
	public static ActivityPivotHomeMain Instance;
	
	/**
	 * Tab index to reopen on the next resume, or -1 for none; as a Java static it starts at 0, so
	 * the first onCreate also takes the jump path and opens tab 0.
	 */
	public static int sJump;
	
	protected static TextView txtIsLogin;			// 是否登陆
	protected static TextView txtCircleName;		// 当前商圈
	
	
	/**
	 * Indexes match INDEX_ACTIVITY_* and both drawable arrays; the '~' in each caption is covered
	 * by the tab icon in getTitleSpan.
	 */
	private static final String TITLE_TEXT_ARRAY[] = { " ~ 特色", " ~ 查找",
			" ~ 附近", " ~ 账户" };
	private static final int TITLE_DRAWABLE_NORMAL[] = { R.drawable.ntheme,
			R.drawable.nsearch, R.drawable.nnearby, R.drawable.naccount };
	private static final int TITLE_DRAWABLE_HIGHLIGHT[] = { R.drawable.htheme,
			R.drawable.hsearch, R.drawable.hnearby, R.drawable.haccount };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A pending jump sets notShowActivity before super.onCreate, so the flag is already set
		// while the base class starts up.
		if (sJump != -1) {
			notShowActivity = true;
		}
		
		// Set before super.onCreate so that setPivotInfo and initPivotHome, which read Instance,
		// find it set if they are reached from there.
		Instance = this;
		super.onCreate(savedInstanceState);
			
		// These views belong to the layout set in setPivotInfo, so they are looked up only after
		// super.onCreate.
		txtIsLogin = (TextView)findViewById(R.id.txt_account_islogin);
		txtCircleName = (TextView)findViewById(R.id.txt_location_tip);
		txtCircleName.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityMain.setLayBackVisible(false);
		ActivityMain.setLayHeadTitleVisible(false);
		
		// Refreshed on each resume, so a district chosen while another screen was shown appears on
		// return.
		txtCircleName.setText(BriveZoApp.getSelectedCityDistrictName() + " | 更改城市");
		
		updateLoginInfo();
		
		// Opens the stored tab once, then resets sJump to -1 so later resumes keep whatever tab is
		// current.
		if (sJump != -1) {
			instantlyShowActivity(mActivitySubArray[sJump]);
			sJump = -1;
		}
		
		// Runs after any jump, so the highlighted icon follows the tab now shown.
		updateTitleSpan();	
	}
	/**
	 * Shows the stored mobile number when logged in, otherwise the not-logged-in label.
	 */
	public void updateLoginInfo(){
		if(ActivitySubAccountLogin.isLogin()){
			txtIsLogin.setText(BriveZoApp.Mobile);
		} else{
			txtIsLogin.setText("未登录");
		}
	}

	@Override
	protected void setPivotInfo() {
		setContentView(R.layout.activity_pivot_home_main);

		register(Instance.getResources().getString(R.string.parent_main),
				Instance);
		// Order fixes the tab indexes: 0 theme, 1 search, 2 explore, 3 account, matching
		// INDEX_ACTIVITY_* and TITLE_TEXT_ARRAY.
		mActivitySubArray = new Class[] { ActivitySubThemeHotel.class,
				ActivitySubSearch.class,
				ActivitySubExplore.class,
				ActivitySubAccount.class,

		};

		// Entry i comes from getTitleSpan(i), so mTitleArray follows TITLE_TEXT_ARRAY order
		// whatever the local names say; only tab 0 starts highlighted.
		CharSequence titleSearch = getTitleSpan(0, true);
		CharSequence titleExplore = getTitleSpan(1, false);
		CharSequence titleTheme = getTitleSpan(2, false);
		CharSequence titleAccount = getTitleSpan(3, false);
		mTitleArray = new CharSequence[] { 
				titleSearch,
				titleExplore,
				titleTheme,
				titleAccount,
		};

	}

	@Override
	protected void initPivotHome() {
		// Every array gets one extra slot: slot 0 repeats the last title so the strip wraps
		// around, and slots 1..n hold the titles in order.
		arraylength = mActivitySubArray.length;
		layTitle = (LinearLayout) findViewById(R.id.lay_title);
		mSwitcher = (ViewSwitcher) findViewById(R.id.vs_switcher);

		mTxtWidthArray = new int[arraylength + 1];
		mTxtWidthArrayCurrent = new int[arraylength + 1];
		mTxtWidthArrayTemp = new int[arraylength + 1];
		mTitleArrayCurrent = new CharSequence[arraylength + 1];
		mTitleArrayTemp = new CharSequence[arraylength + 1];
		mTxtTitleArray = new TextView[arraylength + 1];

		for (int i = 0; i <= arraylength; i++) {
			if (i == 0) {
				// Width is 30 dip per character, converted to pixels; for ' ~ 特色' (5 characters)
				// that is 150 dip.
				mTxtWidthArray[i] = mTitleArray[arraylength - 1].length() * 30;
				mTxtWidthArray[i] = BriveZoApp.dip2px(mTxtWidthArray[i]);
				mTxtWidthArrayCurrent[i] = mTxtWidthArray[i];
				mTitleArrayCurrent[i] = mTitleArray[arraylength - 1];
			} else {
				mTxtWidthArray[i] = mTitleArray[i - 1].length() * 30;
				mTxtWidthArray[i] = BriveZoApp.dip2px(mTxtWidthArray[i]);
				mTxtWidthArrayCurrent[i] = mTxtWidthArray[i];
				mTitleArrayCurrent[i] = mTitleArray[i - 1];
			}
		}

		for (int i = 0; i < arraylength + 1; i++) {
			TextView tv = new TextView(Instance);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			tv.setMaxLines(1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTxtWidthArray[i],
					LinearLayout.LayoutParams.WRAP_CONTENT);

			tv.setText(mTitleArrayCurrent[i]);
			tv.setLayoutParams(lp);
			mTxtTitleArray[i] = tv;

			// Slot 1 holds the current tab, so only it gets the highlight blue; the wrap slot 0
			// and the rest are grey.
			if (i == 1) {
				tv.setTextColor(Color.rgb(0, 163, 231));
			} else {
				tv.setTextColor(Color.rgb(136, 136, 136));
			}

			layTitle.addView(tv);
		}

		// Padding takes the pixel widths of the wrap slot and the current slot.
		padLeft = mTxtWidthArray[0];
		padRight = mTxtWidthArray[1];
		adjustTitleSlideResistance();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_location_tip:{
			Intent intentCity = new Intent(Instance, ActivitySubChooseCity.class);
			ActivityMain.showActivityNext(intentCity);
			// Records the open tab so this pivot returns to it on its next onCreate and onResume
			// after the chooser.
			sJump = mCurrentIndex;
			break;
		}
		}

	}
	/**
	 * Replaces the '~' of a caption with the tab's normal or highlight icon. For ' ~ 查找', start is
	 * 1, so the image covers [1, 2). The icon spans x 0 to sp2px(37)-5 and y 5 to sp2px(37).
	 */
	private CharSequence getTitleSpan(int index, boolean isSelected){
		String str = TITLE_TEXT_ARRAY[index];
		int drawableId = isSelected ? TITLE_DRAWABLE_HIGHLIGHT[index] : TITLE_DRAWABLE_NORMAL[index];
		
		SpannableString spanStr = new SpannableString(str);
		int start=str.indexOf("~");
		Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 5, BriveZoApp.sp2px(37) - 5, BriveZoApp.sp2px(37));  //设置边界
        ImageSpan imgSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE); 
        spanStr.setSpan(imgSpan, start, start+"~".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanStr;
	}
	
	@Override
	public void updateTitleSpan(){
		// -1 means no tab chosen yet; it is treated as tab 0.
		if(mCurrentIndex == -1){
			mCurrentIndex = 0;
		}
		
		// Rebuilds all four captions so that only mCurrentIndex carries the highlight icon.
		CharSequence[] title = new CharSequence[TITLE_TEXT_ARRAY.length];
		int len = title.length;
		for(int i=0; i< len; i++){
			boolean isSelected = false;
			if(mCurrentIndex == i){
				isSelected = true;
			}
			title[i] = getTitleSpan(i, isSelected);
		}
		Log.e("currentIndex: " + mCurrentIndex);
		// 更新Title显示
		mTxtTitleArray[0].setText(title[(mCurrentIndex + len - 1) % len]);
		mTxtTitleArray[1].setText(title[mCurrentIndex]);
		mTxtTitleArray[2].setText(title[(mCurrentIndex + 1) % len]);
		mTxtTitleArray[3].setText(title[(mCurrentIndex + 2) % len]);
		mTxtTitleArray[4].setText(title[(mCurrentIndex + 3) % len]);

		// 预加载显示
		mTitleArrayCurrent[0] = title[(mCurrentIndex + len - 1) % len];
		mTitleArrayCurrent[1] = title[mCurrentIndex];
		mTitleArrayCurrent[2] = title[(mCurrentIndex + 1) % len];
		mTitleArrayCurrent[3] = title[(mCurrentIndex + 2) % len];
		mTitleArrayCurrent[4] = title[(mCurrentIndex + 3) % len];
	}
	
	public void showExitDialog() {
		// getParent() is the dialog's context, so a parent activity must exist when this is
		// called.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getParent());

		dialog.setTitle("退出抠酒店");
		dialog.setMessage("确定退出抠酒店吗？");

		// 确认按钮以及监听
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						// Sets showActivityInfo before ending the process; nothing runs after
						// killProcess.
						BriveZoApp.showActivityInfo = true;
						Process.killProcess(Process.myPid());
					}
				});

		// 否定按钮以及监听
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						// Cancel does nothing beyond the dialog's own dismissal.
						return;
					}
				});

		dialog.create();
		dialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to ActivityMain's previous screen instead of finishing this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
