/*
 * Login and register pivot page hosted inside ActivityMain. setPivotInfo supplies the layout, the
 * title and the two tab classes, and onResume opens the tab whose index is held in static sJump,
 * then sets sJump to -1 so that later resumes keep the current tab. Both the back key and the back
 * button return through ActivityMain.showActivityPre.
 */
package com.brivezo.hotel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.log.Log;

/**
 * 用户账户Activity
 */

public class ActivityPivotHomeAccountLogin extends ActivityPivotHome implements
        View.OnClickListener {
    /**
     * Tab index into mActivitySubArray: 0 is login, 1 is register, and -1 means no pending switch.
     * Its default of 0 opens login the first time.
     */
    public static int sJump;
    public static ActivityPivotHomeAccountLogin Instance;
    private RelativeLayout layBack;
    private TextView txtTitleSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that Instance is ready for setPivotInfo, which reads it.
        Instance = this;
        super.onCreate(savedInstanceState);
        txtTitleSub = (TextView) findViewById(R.id.txt_sub_title);
        layBack = (RelativeLayout) findViewById(R.id.lay_back);
        layBack.setOnClickListener(this);
    }

    /*
     * 会员返回之后会调到原来的Tab
     */
    @Override
    protected void onResume() {
        super.onResume();
        txtTitleSub.setText("用户");
        // 此页面的用户登录控制 jump token标示出自哪个界面
        if (sJump != -1) {
            instantlyShowActivity(mActivitySubArray[sJump]);
            sJump = -1;
        }
    }

    @Override
    protected void setPivotInfo() {
        // init ui
        setContentView(R.layout.activity_pivot_home_account_login);

        // setting title
        register(Instance.getResources().getString(
                R.string.parent_account_login), Instance);

        // setting Array
        mTitleArray = new CharSequence[] {
                "登录",
                "注册" };
        // The order of this array defines the indexes that sJump uses.
        mActivitySubArray = new Class[] { ActivitySubAccountLogin.class,
                ActivitySubAccountRegister.class };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                ActivityMain.showActivityPre();
                // Reset to 0 after leaving, so the next visit opens the login tab.
                ActivityPivotHomeAccountLogin.sJump = 0;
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
            ActivityMain.showActivityPre();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
