/*
 * Shows the splash screen, stores the screen size in the app-wide fields and checks connectivity
 * once in onCreate. With a network, or when the user cancels the no-network dialog, navacateToMain
 * fades the front image. It then opens the main screen through mHandler 3000 ms later, passing
 * city=true on a first launch. The retry and settings buttons repeat the same check after a
 * one-second pause.
 */
package com.brivezo.hotel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.net.NetworkRequest;

/**
 * Splash activity whose only exit paths are the no-network dialog's buttons and the delayed launch
 * posted by navacateToMain.
 */
public class ActivityLoading extends Activity {

    /** activity动画执行的时间 */
    private static final int DURATION = 2500;
    
    private ImageView imgFront;
    private ImageView imgGrayBack;
    
    private Bitmap bitmapGrayBack;
    private Bitmap bitmapLoadingFront;
    
    /**
     * Set in onCreate from the screen height bucket; for example a 480-pixel-high screen falls in
     * (320, 480] and gives 240.
     */
    private float expandLength;
    /**
     * Created in onCreate on the main thread, so the delayed launch posted by navacateToMain also
     * runs there.
     */
    private Handler mHandler;
    
    private AlertDialog.Builder builder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registers the analytics agent's error reporting for this activity before the layout is
        // built.
        com.mobclick.android.MobclickAgent.onError(this);
        
        this.setContentView(R.layout.activity_loading);
        mHandler = new Handler(); 
        
        imgFront = (ImageView) findViewById(R.id.img_front);
        imgGrayBack = (ImageView) findViewById(R.id.img_gray_back);
        
        bitmapGrayBack = BitmapFactory.decodeResource(getResources(), R.drawable.loading_splash);
        bitmapLoadingFront = BitmapFactory.decodeResource(getResources(), R.drawable.loading_normal);
       
        imgGrayBack.setImageBitmap(bitmapGrayBack);
        imgFront.setImageBitmap(bitmapLoadingFront);
        
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // Written into static fields on the app class so other screens can read the size without
        // measuring again.
        BriveZoApp.ScreenHeight = dm.heightPixels;  
        BriveZoApp.ScreenWidth = dm.widthPixels;  
        // This first test is separate from the chain below, whose branches all need a larger
        // height, so 120 stays in place. For example, 240 gives 120, 320 gives 160 and 1080 gives
        // 500.
        if (BriveZoApp.ScreenHeight <= 240) {
            expandLength = 120;
        }
        if (240 < BriveZoApp.ScreenHeight && BriveZoApp.ScreenHeight <= 320) {
            expandLength = 160;
        } else if (320 < BriveZoApp.ScreenHeight && BriveZoApp.ScreenHeight <= 480)  {
            expandLength = 240;
        } else if (480 < BriveZoApp.ScreenHeight && BriveZoApp.ScreenHeight <= 800) {
            expandLength = 400;
        } else if (BriveZoApp.ScreenHeight > 800) {
            expandLength = 500;
        }
        
        // 开始的时候检查网络类型的状态
        checkNetworkAvailable();       
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        com.mobclick.android.MobclickAgent.onResume(this);    
        // Every resume records both an active event and a launch event under the channel name.
        com.mobclick.android.MobclickAgent.onEvent(this, "active", BriveZoApp.CHANNEL_NAME);
        com.mobclick.android.MobclickAgent.onEvent(this, "launch", BriveZoApp.CHANNEL_NAME);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the splash leaves the app: the main screen is not started after all.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * 跳转到下一个页面
     */
    private void navacateToMain() {
        // Fades the front image from fully opaque to fully transparent over DURATION (2500 ms).
        AlphaAnimation taTop = new AlphaAnimation(1.0f, 0.0f);
        
        taTop.setDuration(DURATION);
        // Fill-after keeps the image transparent once the fade ends instead of snapping it back.
        taTop.setFillAfter(true);
        imgFront.startAnimation(taTop);
        
        // The 3000 ms delay outlasts the 2500 ms fade, so the main screen appears only after the
        // front image has gone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BriveZoApp.locateGPS();
                
                BriveZoApp.sIsFirstPreference = getSharedPreferences(BriveZoApp.IsFirst, MODE_PRIVATE);
                // The flag defaults to true, so a missing preference file counts as a first
                // launch.
                boolean isfirst = BriveZoApp.sIsFirstPreference.getBoolean("isfirst", true);
                
                // First launch: the flag is set to false and committed before the main screen
                // starts, so the next start takes the else branch.
                if (isfirst) {
                    BriveZoApp.sIsFirstPreference = getSharedPreferences(BriveZoApp.IsFirst, MODE_PRIVATE);
                    BriveZoApp.sEditor = BriveZoApp.sIsFirstPreference.edit();
                    BriveZoApp.sEditor.putBoolean("isfirst", false);
                    BriveZoApp.sEditor.commit();
                    
                    Intent it = new Intent(ActivityLoading.this, ActivityMain.class);
                    
                    // Only the first-launch intent carries city=true for the main screen.
                    it.putExtra("city", true);
                    startActivity(it);
                    
                    // Finishing the splash removes it from the back stack, so Back from the main
                    // screen does not return here.
                    ActivityLoading.this.finish();
                } else {
                    Intent it = new Intent(ActivityLoading.this, ActivityMain.class);
                    startActivity(it);

                    ActivityLoading.this.finish();
                }
            }
        }, 3000);
    }
    
    /**
     * 检查网络是否可用, 如果不可用则弹出一个对话框, 选择重新连接、取消或设置
     */
    private void checkNetworkAvailable() {
        // 如果没网络链接
        if(!NetworkRequest.isNetworkAvailable(getApplicationContext())) {
            // Built afresh on every failed check; each retry or settings press that still finds no
            // network shows a new dialog.
            builder = new AlertDialog.Builder(this);
            builder.setTitle("小提示");
            builder.setMessage("此程序需要网络接入, 请启动移动网络或无线网络下载数据。");
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system wireless settings with request code 0.
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(intent, 0);
                    try {
                        // Waits one second, then repeats the whole check, which either shows
                        // another dialog or starts the fade and delayed launch.
                        Thread.sleep(1000);
                        checkNetworkAvailable();  // 重新检查网络可用性
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cancel still runs the fade and the delayed launch, so the app opens even without a
            // network.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navacateToMain();  // 取消则直接进入应用
                }
            });
            builder.setNeutralButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Same one-second wait and re-check as the settings button, without
                        // leaving the app.
                        Thread.sleep(1000);
                        checkNetworkAvailable();  // 重新检查网络可用性
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });            
            builder.setCancelable(false); // 设为不可以被返回键撤销
            builder.show();
        } 
        // 网络可用则进入应用
        else { 
            // With a network the dialog is never built and navigation starts straight away.
            navacateToMain();
        }  
    }
    
}
