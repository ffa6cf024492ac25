/*
 * Hotel pivot page with four tabs: rooms, details, location and comments. On resume it hides
 * ActivityMain's header, reads the hotel from the EXTRA_HOTEL extra of the intent on top of
 * ActivityMain.sStack into static sHotel, and titles the page with its name. It then applies a
 * pending tab index from sJump once and sets sJump to -1. initHotelDataInfo sets sJump to 0 and
 * calls ActivitySubHotelRoom.initCheckInfo.
 */
package com.brivezo.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.entity.BrivezoHotel;
import com.brivezo.hotel.log.Log;

import java.util.Stack;

public class ActivityPivotHomeHotel extends ActivityPivotHome implements
        View.OnClickListener {
    public static final String EXTRA_HOTEL = "extra_hotel";
    public static int sJump;
    public static ActivityPivotHomeHotel Instance;
    /**
     * Static, so it holds the hotel of the most recently resumed hotel page and can be read from
     * elsewhere.
     */
    public static BrivezoHotel sHotel;
    private RelativeLayout layBack;
    private TextView txtSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A pending tab index sets the inherited notShowActivity flag before super.onCreate runs;
        // onResume then opens that tab.
        if (sJump != -1) {
            notShowActivity = true;
        }
        Instance = this;
        super.onCreate(savedInstanceState);
        txtSubTitle = (TextView) findViewById(R.id.txt_sub_title);
        layBack = (RelativeLayout) findViewById(R.id.lay_back);
        layBack.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onResume() {
        super.onResume();
        ActivityMain.setLayBackVisible(false);
        ActivityMain.setLayHeadTitleVisible(false);
        Stack<Intent> stackIntent = ActivityMain.sStack;
        // The top intent on the stack must be this page's and must carry a BrivezoHotel under
        // EXTRA_HOTEL; otherwise sHotel is null and getHotelName throws.
        sHotel = (BrivezoHotel) stackIntent.get(stackIntent.size() - 1).getSerializableExtra(EXTRA_HOTEL);
        txtSubTitle.setText(sHotel.getHotelName());
        // Index 0 to 3 into mActivitySubArray; -1 means no pending switch.
        if (sJump != -1) {
            instantlyShowActivity(mActivitySubArray[sJump]);
            sJump = -1;
        }
    }

    @Override
    protected void setPivotInfo() {
        // content view
        setContentView(R.layout.activity_pivot_home_hotel);
        // title
        register(Instance.getResources().getString(R.string.parent_hotel), Instance);
        // subClass
        mActivitySubArray = new Class[] { ActivitySubHotelRoom.class,
                ActivitySubHotelInfo.class, ActivitySubHotelLocation.class,
                ActivitySubHotelComment.class };
        // subClass title
        mTitleArray = new CharSequence[] {
                "房型",
                "详情",
                "位置",
                "评论" };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                // Title中，BackButton的点击事件
                ActivityMain.showActivityPre();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Log.w("onKeyDown Back.");
            // Returns through ActivityMain's stack like the title button does.
            ActivityMain.showActivityPre();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 初始化酒店信息
     */
    public static void initHotelDataInfo() {
        // Index 0 opens the rooms tab when the page is next created and resumed.
        sJump = 0;
        ActivitySubHotelRoom.initCheckInfo();
    }
    
}
