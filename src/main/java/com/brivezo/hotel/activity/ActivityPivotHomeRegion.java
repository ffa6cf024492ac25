/*
 * Two-tab pivot for picking a region by business area or by district, with a back control and a
 * bottom bar. The back control, the back key and the bottom bar each set
 * ActivityPivotHomeMain.sJump to 1 before returning, so the home pivot reopens on its search tab.
 * The bottom bar also switches the region type to the whole city.
 */
package com.brivezo.hotel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;

public class ActivityPivotHomeRegion extends ActivityPivotHome implements
		View.OnClickListener {
	public static ActivityPivotHomeRegion Instance;

	public static int sJump;

	private TextView txtTitleSub;

	private RelativeLayout layBack;
	private RelativeLayout layBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Instance = this;
		super.onCreate(savedInstanceState);

		txtTitleSub = (TextView) findViewById(R.id.txt_sub_title);

		layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(this);
		layBottom = (RelativeLayout) findViewById(R.id.lay_bottom);
		layBottom.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void setPivotInfo() {
		setContentView(R.layout.activity_pivot_home_region);

		register(Instance.getResources().getString(R.string.parent_region),
				Instance);

		// Titles and classes pair by index: 0 business area, 1 district.
		mTitleArray = new CharSequence[] { "商圈", "行政区" };

		mActivitySubArray = new Class[] { ActivitySubRegionArea.class,
				ActivitySubRegionDistrict.class, };

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_back:
			// 记录上一次点击的返回按钮
			ActivityPivotHomeMain.sJump = 1;
			ActivityMain.showActivityPre();

			break;

		case R.id.lay_bottom:
		{	
			// Selecting the whole city replaces any area or district choice before returning to
			// the search tab.
			BriveZoApp.sRegionType = BriveZoApp.RegionType.WholeCity;
			ActivityPivotHomeMain.sJump = 1;
			ActivityMain.showActivityPre();
		}
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the back control, so the home pivot also lands on search when the hardware key
		// is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityPivotHomeMain.sJump = 1;
			ActivityMain.showActivityPre();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
