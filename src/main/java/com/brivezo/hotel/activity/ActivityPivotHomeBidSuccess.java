/*
 * Pivot page shown after a successful bid, with three tabs: the bid result, hotel details and
 * location. On resume it hides ActivityMain's back bar and header, reads the room from the intent
 * on top of ActivityMain.sStack and titles the page with the hotel name. It then applies a pending
 * tab index from static sJump once and sets it to -1. Both the back key and the back button return
 * through showActivityPre, and the button also leaves 2 in ActivityPivotHomeMain.sJump.
 */
package com.brivezo.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.entity.BrivezoRoom;
import com.brivezo.hotel.log.Log;

import java.util.Stack;

public class ActivityPivotHomeBidSuccess extends ActivityPivotHome implements
        View.OnClickListener {
    public static int sJump;
    public static ActivityPivotHomeBidSuccess Instance;
    private RelativeLayout layBack;
    private TextView txtSubTitle; //二级页面的标题
    private BrivezoRoom mRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because setPivotInfo reads Instance.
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
        // This page uses its own sub-title and back layout, so the shared header is hidden.
        ActivityMain.setLayBackVisible(false);
        ActivityMain.setLayHeadTitleVisible(false);
        Stack<Intent> stackIntent = ActivityMain.sStack;
        // This reads the top of ActivityMain's stack, so this page's intent must be on top and
        // carry a BrivezoRoom under "extra_room". A missing extra leaves mRoom null.
        mRoom = (BrivezoRoom) stackIntent.get(stackIntent.size() - 1).getSerializableExtra("extra_room");
        txtSubTitle.setText(mRoom.getHotelName());
        // Index into mActivitySubArray (0 to 2); -1 means no pending switch.
        if (sJump != -1) {
            instantlyShowActivity(mActivitySubArray[sJump]);
            sJump = -1;
        }
    }

    @Override
    protected void setPivotInfo() {
        // 内容布局
        setContentView(R.layout.activity_pivot_home_bid_success);

        // 设置标题
        register(Instance.getResources().getString(R.string.parent_bid_success), Instance);

        // 子页面数组
        mActivitySubArray = new Class[] { ActivitySubBidSuccess.class,
                ActivitySubHotelInfoBidSuccess.class, ActivitySubHotelLocationBidSuccess.class };
        // title
        mTitleArray = new CharSequence[] {
                "竞价成功",
                "详情",
                "位置" };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                // Title中，BackButton的点击事件
                ActivityPivotHomeMain.sJump = 2;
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
            // Only the title button sets ActivityPivotHomeMain.sJump; this key path goes straight
            // back.
            ActivityMain.showActivityPre();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
