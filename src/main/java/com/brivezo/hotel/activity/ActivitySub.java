/*
 * Base activity for sub-pages. On create it hooks error analytics and a process-wide crash
 * reporter; on pause and resume it reports to analytics, and on pause it also dismisses the
 * progress dialog. It routes the back key to ActivityMain's previous screen. The crash handler
 * logs the SDK level, device model, exception and stack trace, posts them as a
 * send_error_suggestion request to the default host and then kills the process.
 */
package com.brivezo.hotel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.mobclick.android.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ActivitySub extends Activity {
	public static final int NO_SESSION_ID = -99;
	public static final int LOGIN_EXPIRED = -22;
/**
 * 
 * 父类ActivitySub的功能:
 * 	1. 异常信息上报
 *  2. Activity过程函数
 * 	
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	
		
		// 友盟错误分析
		MobclickAgent.onError(this);
		// 创建异常处理器，捕获异常信息
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				// 建立日志信息
				String versionCode = Build.VERSION.SDK_INT + "\t";
				String model = Build.MODEL + "\t";
				String error = ex.toString() + "\t";
				
				StringWriter sw = new StringWriter(); 
				PrintWriter pw = new PrintWriter(sw); 
				ex.printStackTrace(pw); 
				
				// Fields are tab-separated; with SDK 19 the text starts 'Version code is 19\tModel
				// is ' and then has the model, the exception string and the trace.
				String msg = "Version code is " + versionCode + 
						   	  "Model is " + model +  
						   	  error + 
						   	  sw.toString();
				
				// 打印日志
				Log.w(msg);
				
				// 上报错误信息
				ServiceParameters param = new ServiceParameters();
				param.add("action", "send_error_suggestion");
				param.add("system", "android");
				param.add("mobile", Build.MODEL);
				param.add("system_version", Build.VERSION.SDK_INT);
				param.add("app_version", BriveZoApp.getApplicationVersionName());
				param.add("message_type", "1");
				param.add("message", msg);
				// -1 means no logged-in user, in which case user_id is left out.
				if (BriveZoApp.userId != -1) {
					param.add("user_id", BriveZoApp.userId);
				}
				
				BrivezoService service = new BrivezoService(ActivitySub.this, HttpUtil.DEFAULT_HOST, param);
				try {
					// The request runs on the crashing thread before the process is killed.
					BrivezoServiceResult result = service.makeRequest();
					@SuppressWarnings("unused")
					String action = result.getAction().toString();
				} catch (Exception e) {
					// no reply, or one without an action: the report is lost
					Log.w("crash report not sent: " + e);
				}
				
				// The default handler has been replaced, so the process is ended here explicitly,
				// whether or not the report got through.
				Process.killProcess(Process.myPid());
				
			}
		});
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		
		// 取消显示进度对话框
		ActivityMain.dismissProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 友盟统计
		MobclickAgent.onResume(this);
		
		// Records the class of the sub-page now in front in BriveZoApp.ActivityType.
		BriveZoApp.ActivityType = this.getClass();
	}
	
	/**
	 * 功能说明: 
	 *  不调用LocalActivityManager相关函数直接启动Activity
	 * 		
	 * 参数及返回值说明:
	 *  @param Intent intent 待启动Activity的Intent
	 */
	public void startActivityDirectly(Intent intent){
		// super resolves to Activity.startActivity, so any startActivity override in subclasses is
		// bypassed.
		super.startActivity(intent);
	}

	// 返回键处理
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
