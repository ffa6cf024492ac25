/*
 * Runs the hotel search form: the check-in date, number of nights, price band, region and an
 * optional hotel name are validated, then passed as extras to the hotel list screen. Shortly after
 * creation it asks the server, at most once per process, for the latest version. If that version
 * is newer, an upgrade dialog offers a download. The APK is fetched on a worker thread, with
 * progress reported to the UI through mHandler, and is handed to the installer only if it carries
 * this app's package name and signatures. Dialogs are built on getParent(), so the screen runs
 * inside a host activity.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.TimeUtil;
import com.brivezo.hotel.widget.BrivezoLoadingProgressDialog;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubSearch extends ActivitySub 
		implements BrivezoAsyncServiceTask.IAsyncUpdateListener, View.OnClickListener {
	/**
	 * Set in onCreate to the most recently created instance; sendQueryVersionRequest uses it as
	 * the service context.
	 */
	public static ActivitySubSearch Instance;
	/**
	 * Tokens tell AsyncUpdateUI which request a result belongs to; only TOKEN_QUERY_VERSION is
	 * acted on there.
	 */
	private static final int TOKEN_QUERY_VERSION 	= 1;	//查询版本
	private static final int TOKEN_LOG_OPERATION 	= 2;	//操作日志上报
	/**
	 * Static, so it survives re-creation of the activity; it is set before the request goes out
	 * and is never reset, even when the query fails.
	 */
	public static boolean hadQueryVersion = false;
	/**
	 * Compared numerically with the server's "version" string: "1.1" raises the upgrade dialog,
	 * "1.0" does not.
	 */
	private static final double VERSION					= 1.0;
	public static final String IMAGE_TYPE_HOTEL_THUMB	= "hotel_thumb";	//酒店头图

	private EditText edtHotelName;
	private Button btnSearch;
	private TextView edtHotelPrice;
	private TextView txtStartTime;
	private EditText edtStayDay;
	private TextView txtArea;

	/**
	 * lowPrice and highPrice bound the price band sent to the list screen; 0 and 999999 stand for
	 * "no limit", matching option 0 of showPriceDialog.
	 */
	private int highPrice;
	private int lowPrice;
	/**
	 * startTime and endTime hold "yyyy-MM-dd" strings; endTime is computed only in
	 * checkTimeAvailable.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Today's date as "yyyy-MM-dd", refreshed in onResume and used as the earliest allowed
	 * check-in day.
	 */
	private String strNow;
	
	/**
	 * Tells dateSetListener which field to fill; only TYPE_START is ever assigned.
	 */
	private TIME_TYPE timeType;
	private enum TIME_TYPE {
		TYPE_START, TYPE_END
	}
	
	private Context mContext;
    private BrivezoLoadingProgressDialog mLoadingProgress;
    /** 文件大小 */
	private double fileSize;
    /** 当前下载文件大小 */
	private double fileDownSize;
	/** 是否取消安装 */
	private boolean cancelInstall;
	/**
	 * Read once at class load from the system property, with a built-in default when the property
	 * is absent.
	 */
	private static final String URL_DOWNLOAD_KOHOTEL	= System.getProperty("brivezo.update.url", "http://download.example/d/a");//下载新版本
    /**
     * Both message codes carry no payload; mHandler reads the current values from fileSize and
     * fileDownSize.
     */
    private static final int MSG_SETMAX_PROGRESS 	= 1;
    private static final int MSG_UPDATE_PROGRESS	= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(" -----> onCreate begin.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_search);
		
		Instance = this;
		mContext = ActivitySubSearch.this;

		edtHotelName = (EditText) findViewById(R.id.edt_hotel_name);
		btnSearch = (Button) findViewById(R.id.btn_search);
		edtHotelPrice = (TextView) findViewById(R.id.txt_hotel_price);
		btnSearch.setOnClickListener(this);
		
		txtStartTime = (TextView) findViewById(R.id.txt_start_time);
		txtStartTime.setOnClickListener(this);
		
		edtStayDay = (EditText) findViewById(R.id.edt_stay_day);
		// Start with option 0 of the price dialog and a one-night stay.
		lowPrice = 0;
		highPrice = 999999;
		edtStayDay.setText(String.valueOf(1));
		edtHotelPrice.setText("价格不限");
		
		edtHotelPrice.setOnClickListener(this);

		txtArea = (TextView) findViewById(R.id.txt_region);
		txtArea.setOnClickListener(this);
		
		// The query is posted with a 100 ms delay, so it runs on the main thread after onCreate
		// has returned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendQueryVersionRequest();
			}
		}, 100);
		
		Log.e(" -----> onCreate end.");
	}
	
    /**
     * Used only for delayed runnables; download progress goes through mHandler instead.
     */
    private Handler handler = new Handler();
    
	/**
	 * Created on the main thread, so handleMessage runs there; the download thread sends messages
	 * here so the dialog is only touched on the UI thread.
	 */
	private Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case MSG_SETMAX_PROGRESS:
            	// mLoadingProgress exists only after the user has accepted an upgrade.
            	if (mLoadingProgress != null) {
                	mLoadingProgress.setDMax(fileSize);
            	}
                break;
            case MSG_UPDATE_PROGRESS:
            	if (mLoadingProgress != null) {
                	mLoadingProgress.setDProgress(fileDownSize);
            	}
                break;
            } 
        }  
    };  
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Recomputed on every resume, so the check-in field goes back to today after returning
		// from another screen, replacing any date picked earlier.
		strNow = TimeUtil.formatTimeUsingPattern(new Date().getTime(), "yyyy-MM-dd");
		txtStartTime.setText(strNow);
		startTime = strNow;

		// Region is read from app-wide state each time, so a change made elsewhere shows when the
		// user returns.
		if(BriveZoApp.sRegionType == BriveZoApp.RegionType.WholeCity) {
			txtArea.setText("全市范围");
		} else {
			txtArea.setText(BriveZoApp.sRegionName);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInputWindow();
	}

	/**
	 * Callback from BrivezoAsyncServiceTask. Status 0 counts as success; results for
	 * TOKEN_LOG_OPERATION fall through untouched. A missing "version" or "forceUpdate" key throws
	 * JSONException, which is logged.
	 */
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		if (token == TOKEN_QUERY_VERSION) {
			if (result != null && result.getStatus() == 0) {
				try {
					JSONObject json = result.getJsonObject();
					String strVersion = json.getString("version");
					double version = Double.parseDouble(strVersion.trim());
					String bForceUpdate = json.getString("forceUpdate");
					if (version > VERSION) {
						// Without a host activity no dialog can be shown; because hadQueryVersion
						// is already set, the prompt will not come again in this process.
						if (getParent() == null) {
							return;
						} 
						
                        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
                        builder.setTitle("版本提示");
                        builder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downloadAppNewVersion();
							}
						});
                        // With forceUpdate "1", declining kills the whole process and back does not
                        // close the dialog, so the old version cannot keep running. Any other value
                        // only dismisses the dialog.
                        if ("1".equals(bForceUpdate)){
                            builder.setCancelable(false);
                            builder.setMessage("抠酒店需要升级, 我们加入了更多便捷功能, 马上下载体验吧！");
                            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            	@Override
                				public void onClick(DialogInterface dialog, int which) {
                            		// 结束当前程序
                                	android.os.Process.killProcess(android.os.Process.myPid());
                				}
                            });

                        } else {
                            builder.setMessage("抠酒店发布新版本啦, 您现在是用的版本可能无法正常使用, 是否更新到最新版？");
                            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
                        }
                        builder.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The counters and the cancel flag are reset before a new attempt so stale values from an
	 * earlier one are not reused; the network work runs on its own thread.
	 */
	private void downloadAppNewVersion() {
		// 显示下载进度
    	showLoadingProgress();
    	
    	fileSize = 0;
    	fileDownSize = 0;
    	cancelInstall = false;
    	
    	new Thread(new Runnable() {
			@Override
			public void run() {
                downFile(URL_DOWNLOAD_KOHOTEL);
			}
    	}).start();
	}
	
	/**
	 * Cancelling the dialog only sets cancelInstall; the download loop notices it before writing
	 * the next chunk.
	 */
	private void showLoadingProgress () {
        mLoadingProgress = new BrivezoLoadingProgressDialog(getParent(), R.style.DialogLoadingStyle);
        mLoadingProgress.setMessage("正在下载抠酒店, 请稍候...");
        mLoadingProgress.setOnCancelProgressListener(new BrivezoLoadingProgressDialog.CancelProgressListener() {
            @Override
            public void onCancelProgress() {
            	// 放弃安装
            	cancelInstall = true;
            }
        });
        mLoadingProgress.show();
    }
    
    /**
     * Any exception from dismissing, such as the window already being gone, is logged and ignored.
     */
    private void closeLoadingProgress() {
    	try {
    	    if(mLoadingProgress != null && mLoadingProgress.isShowing()) {
        		mLoadingProgress.dismiss();
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Runs on the worker thread. It issues a GET, takes the size from Content-Length, streams the
     * body into cacheDir/kohotel.apk in 1 KiB chunks while posting progress, checks the signature,
     * and then installs.
     */
    private void downFile(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response;
        FileOutputStream fos = null;
        try {
        	File cacheDir = mContext.getCacheDir();
            String filePath = cacheDir.getAbsolutePath() + "/kohotel.apk";
            response = client.execute(get);
            HttpEntity entity = response.getEntity();  
            InputStream is = entity.getContent(); 
            
            // HttpEntity reports a negative length when the server sends none, and that value
            // becomes the dialog maximum.
            fileSize = entity.getContentLength();
            sendMsg(MSG_SETMAX_PROGRESS);
            if (is != null) {
                File file = new File(filePath);
                file.createNewFile();
                fos = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                	// Checked after each read and before the write, so at most one extra chunk is
                	// read after cancelling; the partial file stays in the cache until the next
                	// download truncates it.
                	if (cancelInstall) {
                		return;
                	}
                    fos.write(buf, 0, len);
                    
                    // A 3,145,728-byte file gives at least 3072 iterations and as many progress
                    // messages, since a read may return fewer than 1024 bytes.
                    fileDownSize += len;
                    sendMsg(MSG_UPDATE_PROGRESS);
                }
                fos.flush();
                fos.close();
            }
            
            // A mismatched archive is deleted, and the method returns without telling the user;
            // the finally block still closes the dialog.
            if (!isSignedAsThisApp(filePath)) {
                new File(filePath).delete();
                return;
            }
            installKhotelApp(filePath);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
	    } finally {
	    	// a cancel or a failed read leaves the file and the connection open: close both
	    	try {
	    		if (fos != null) {
	    			fos.close();
	    		}
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	    	client.getConnectionManager().shutdown();
	    	// The finally block runs on the worker thread on success, cancel and failure alike, so
	    	// the dismissal is posted to the UI thread.
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeLoadingProgress();
				}
	    	});
	    }
    }
	
	/**
	 * Returns true only if the archive parses, has at least one signature and has this app's
	 * package name, and if the installed app's signature array equals it element by element, in
	 * the same order.
	 */
	private boolean isSignedAsThisApp(String archivePath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * A fresh Message per call with only "what" set; the receiver reads the shared fields.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();  
        msg.what = flag;
        mHandler.sendMessage(msg);
	}
    
    private void installKhotelApp(String fileName) {
        chmod("644", fileName);  
        Intent i = new Intent(Intent.ACTION_VIEW);  
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        i.setDataAndType(Uri.parse("file://" + fileName),  
                "application/vnd.android.package-archive");
        startActivityDirectly(i);
    }
    
    private void chmod(String permission, String path) {  
        try {  
            String command = "chmod " + permission + " " + path;  
            Runtime runtime = Runtime.getRuntime();  
            runtime.exec(command);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }
    
    /**
     * Collects device, channel and OS data; uid is added only when userId is not -1, and
     * coordinates only when both are non-null. The result arrives in AsyncUpdateUI under
     * TOKEN_LOG_OPERATION and is not acted on.
     */
    private void sendLogOperationRequest() {
		ServiceParameters params = new ServiceParameters();
		TelephonyManager tm = (TelephonyManager) BriveZoApp.Instance .getSystemService(Context.TELEPHONY_SERVICE);
		params.add("action", "app_log_operation");
		params.add("channel", BriveZoApp.CHANNEL_NAME);//渠道
		params.add("mobile_id", tm.getDeviceId());//设备号
		params.add("mobile_os", Build.VERSION.SDK_INT);//手机OS版本
		params.add("app_type", 1);//app类型
		if(BriveZoApp.userId != -1) {//设置了用户id就上传用户id
			params.add("uid", BriveZoApp.userId);
		}
		if (BriveZoApp.latitudeGcj != null && BriveZoApp.longitudeGcj != null) {
			params.add("latitude", BriveZoApp.latitudeGcj);//纬度
			params.add("longitude", BriveZoApp.longitudeGcj);//经度
		}
		
		BrivezoService service = new BrivezoService(BriveZoApp.Instance, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_LOG_OPERATION, service, this);
		task.execute();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_start_time:
			timeType = TIME_TYPE.TYPE_START;
			showDatePicker();
			break;
		case R.id.txt_hotel_price:
			showPriceDialog();
			break;
		case R.id.btn_search:
			// The search runs only when ActivityMain accepts the current city id; sJump is set
			// before navigating away.
			if(ActivityMain.checkCityIdAvaliable()){
				ActivityPivotHomeMain.sJump = 1;
				performSearchHotel();
			}
			break;
		case R.id.txt_region:
			// An analytics event tagged with the channel name is logged before the region picker
			// opens.
			MobclickAgent.onEvent(this, "location", BriveZoApp.CHANNEL_NAME);
			ActivityPivotHomeMain.sJump = 1;
			showSelectArea();
			break;
		default:
			break;
		}
	}
	
	private void showSelectArea() {
		Intent intent = new Intent(mContext, ActivityPivotHomeRegion.class);
		ActivityMain.showActivityNext(intent);
	}
	
	/**
	 * Checks the rules in order (start date present, nights entered, 1 to 20 nights, no more than
	 * 180 days ahead, not before today); the first failure shows a toast and returns false. On
	 * success it sets endTime as a side effect.
	 */
	private boolean checkTimeAvailable() {
		/** 时间戳 */
		long startTimeStamp, endTimeStamp;
		if (null == startTime || startTime.length() == 0) {
			Toast.makeText(mContext, "请填写入住时间", 1000).show();
			return false;
		} else {
			String stayDayStr = edtStayDay.getText().toString();
			int stayDay;
			if (stayDayStr.trim().length() == 0) {
				Toast.makeText(mContext, "请输入入住天数", 1000).show();
				return false;
			} else {
				stayDay = Integer.parseInt(stayDayStr.trim());
			}
			
			if (stayDay <= 0 || stayDay > 20) {
				Toast.makeText(mContext, "入住天数只能是1~20天", 1000).show();
				return false;
			}
			
			startTimeStamp = TimeUtil.formatTime(startTime, "yyyy-MM-dd");
			
			// 180 days is 15,552,000,000 ms, beyond int range, hence the 180L that makes the
			// product long.
			long interval = 180L*24*60*60*1000;
			long nowTime = new Date().getTime();
			// Measured from the current instant rather than from today's midnight.
			long delta = startTimeStamp - nowTime;
			if (delta > interval) {
				Toast.makeText(mContext, "预定时间离现在不能超过180天", 1000).show();
				return false;
			}
			
			// Both dates are parsed from day strings, so today passes even though its midnight is
			// earlier than the current time.
			long nowTilDay = TimeUtil.formatTime(strNow, "yyyy-MM-dd");
			long strTilDay = TimeUtil.formatTime(startTime, "yyyy-MM-dd");
			if (strTilDay < nowTilDay) {
				Toast.makeText(mContext, "入住时间不能早于今天", 1000).show();
				return false;
			}
			
			// Three nights add 3*86,400,000 = 259,200,000 ms to the check-in midnight, which gives
			// the date three days later; 1000L keeps the product in long.
			endTimeStamp = startTimeStamp + stayDay*1000L*60*60*24;
			endTime = TimeUtil.formatTimeUsingPattern(endTimeStamp, "yyyy-MM-dd");
		}
		
		return true;
	}

	/**
	 * The hotel name is sent only when it is non-empty; the list screen is flagged for
	 * initialisation before it is shown.
	 */
	private void performSearchHotel() {
		if (checkTimeAvailable()) {
			Intent intent = new Intent(mContext, ActivitySubSearchHotelList.class);
			intent.putExtra("extra_high_price", highPrice);
			intent.putExtra("extra_low_price",	lowPrice);
			intent.putExtra("extra_start_time", startTime);
			intent.putExtra("extra_end_time", endTime);
			if(!edtHotelName.getText().toString().equals("")) {
				intent.putExtra("extra_hotel_name", edtHotelName.getText().toString());
			}
			ActivitySubSearchHotelList.setNeedInit(true);
			ActivityMain.showActivityNext(intent);
		}
	}
	
	/**
	 * monthOfYear comes from DatePicker as received and is passed unchanged to buildTimeStr.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Log.w("year: " + year + ", month: " + monthOfYear + ", day: " + dayOfMonth);
			if (timeType == TIME_TYPE.TYPE_START) {
				startTime = TimeUtil.buildTimeStr(year, monthOfYear, dayOfMonth);
				txtStartTime.setText(startTime);
			} 
		}
	};

	/**
	 * The picker opens on today's date, using Calendar's zero-based month, and is shown on the
	 * host activity.
	 */
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		Log.d(y+"");
		new DatePickerDialog(getParent(), dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Each item index sets the label and the bounds together; for example, index 3 ("300~500")
	 * gives lowPrice 300 and highPrice 500, and 999999 stands for no upper limit.
	 */
	private void showPriceDialog() {
		final String[] moneyArray = { "价格不限", "低于200", "200~300", "300~500", "500以上" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("设置价格");
		builder.setItems(moneyArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					edtHotelPrice.setText("价格不限");
					lowPrice = 0;
					highPrice = 999999;
					break;
				case 1:
					edtHotelPrice.setText("低于200");
					lowPrice = 0;
					highPrice = 200;
					break;
				case 2:
					edtHotelPrice.setText("200~300");
					lowPrice = 200;
					highPrice = 300;
					break;
				case 3:
					edtHotelPrice.setText("300~500");
					lowPrice = 300;
					highPrice = 500;
					break;
				case 4:
					edtHotelPrice.setText("500以上");
					lowPrice = 500;
					highPrice = 999999;
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Hides the keyboard only when an input method is active and a view has focus; errors are
	 * logged and ignored.
	 */
	private void hideSoftInputWindow() {
		try {
			InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (m.isActive() && this.getCurrentFocus() != null) {
				m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * The flag is set before the request is built, so overlapping calls cannot send a second
	 * query.
	 */
	private void sendQueryVersionRequest() {
		if (!hadQueryVersion) {
			hadQueryVersion = true;

			ServiceParameters params = new ServiceParameters();
			params.add("action", "app_query_version");
			params.add("type", "android");
			BrivezoService service = new BrivezoService(Instance, HttpUtil.DEFAULT_HOST, params);
			BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_VERSION, service, this);
			task.execute();
		}
	}
	
	/**
	 * Back is handed to ActivityMain.showActivityPre and consumed; all other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bPerformed = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			bPerformed = true;
			break;
		default:
			bPerformed = super.onKeyDown(keyCode, event);
			break;
		}

		return bPerformed;
	}
}
