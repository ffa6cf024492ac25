/*
 * Shows the user's point balance and lets them redeem it, open a companion movie app, or download
 * and install that app. Each resume sends an account query through an asynchronous service task.
 * The reply arrives in AsyncUpdateUI, which stores the parsed point count; that count decides
 * whether redemption is offered. A redemption request uses the same callback under another token
 * and queries the balance again on success. The download runs on a background thread that writes
 * to the cache directory, reports size and progress to the UI thread through a Handler, checks a
 * cancel flag set by the progress dialog, and passes the finished file to the package installer.
 */
package com.brivezo.hotel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.net.NetworkRequest;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.TextUtil;
import com.brivezo.hotel.widget.BrivezoLoadingProgressDialog;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ActivitySubAccountIntegral extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener{
	/**
	 * Static and public; onCreate points it at the most recently created instance.
	 */
	public static ActivitySubAccountIntegral Instance;
	
	/**
	 * Tokens go to each BrivezoAsyncServiceTask and come back in AsyncUpdateUI, which uses them to
	 * tell which request a reply belongs to.
	 */
	private static final int  TOKEN_QUERY_ACCOUNT_INFO = 1;
	private static final int  TOKEN_REDEM = 2;
	/**
	 * Message.what values; downFile sends them as the literals 0 and 1 through sendMsg, so these
	 * numbers must not change.
	 */
	private static final int  MSG_SETMAX_PROGRESS = 0;
	private static final int  MSG_UPDATE_PROGRESS = 1;
	
	/**
	 * Read from a system property once, at class load, with a built-in fallback.
	 */
	private static final String  URL_LOAD_KOMOVIE = System.getProperty("brivezo.movie.url", "http://www.moviedownload.example/download/android/movie.apk");
	/**
	 * Matched case-insensitively against installed packages, and used to fetch the launch intent.
	 */
	private static final String  PACKAGE_NAME_KOMOVIE = "com.brivezo.android";
	
	private TextView  txtIntegral;
	private RelativeLayout  layRedemIntegral;
	private RelativeLayout  layLoad;
	private RelativeLayout  layUseIntegral;
	private TextView  txtIntegralTip;
	
	private Context mContext;
	
	/**
	 * Last parsed balance. It stays zero until a query succeeds, and zero blocks redemption in
	 * onClick.
	 */
	private int  integral;
	
	private BrivezoLoadingProgressDialog  mLoadingProgress;
	/**
	 * Set from getContentLength, which is negative when the response gives no length. The download
	 * thread writes both sizes and the UI-thread handler reads them.
	 */
	private double  fileSize;
	private double  fileDownSize;
	/**
	 * Set by the dialog's cancel listener on the UI thread and polled by the download loop once
	 * per chunk.
	 */
	private boolean  cancelInstall;
	
	/**
	 * Messages carry no payload, so the handler reads the size fields when it runs, which may be
	 * later than when the message was sent.
	 */
	private Handler  mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MSG_SETMAX_PROGRESS:
					if(mLoadingProgress != null)
						mLoadingProgress.setDMax(fileSize);
					break;
				case MSG_UPDATE_PROGRESS:
					if(mLoadingProgress != null)
						mLoadingProgress.setDProgress(fileDownSize);
					break;
				default:
					break;
			}
		}
	};
	
	public ActivitySubAccountIntegral()
	{
		integral = 0;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_integral);
		
		mContext = this;
		Instance = this;
		
		txtIntegral = (TextView)findViewById(R.id.txt_integral);
		
		txtIntegralTip = (TextView)findViewById(R.id.txt_tip);
		
		layLoad = (RelativeLayout)findViewById(R.id.lay_load_komovie);
		layLoad.setOnClickListener(this);
		
		layUseIntegral = (RelativeLayout)findViewById(R.id.lay_use_integral);
		layUseIntegral.setOnClickListener(this);
		
		// Prefixes the tip text with a label coloured rgb(202,0,0) through TextUtil.
		SpannableString span = TextUtil.genColorSpanString(Color.rgb(202, 0, 0), "积分说明: ", "入住并结账后3个工作日内我们会将积分冲入到您的拾拾族账户中。积分将以1:1自动兑换成拾拾族余额，目前可以在拾电影客户端中用来买电影票，拾时尚与拾美食也将近期推出，届时您还可以用积分购买时尚商品和餐饮哦");
		txtIntegralTip.setText(span);
		
		layRedemIntegral = (RelativeLayout)findViewById(R.id.lay_redem_integral);
		layRedemIntegral.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityMain.setHeadTitle("我的积分");
		ActivityMain.setLayHeadTitleVisible(true);
		ActivityMain.setLayBackVisible(true);
		// Querying on every resume refreshes the balance each time the screen returns to the
		// foreground.
		sendQueryAccountInfoRequest();
	}
	private void sendQueryAccountInfoRequest()
	{
		MobclickAgent.onEvent(mContext, "view_point", BriveZoApp.CHANNEL_NAME);
		ServiceParameters  params = new ServiceParameters();
		params.add("action", "user_query_account_info");
		params.add("session_id", ActivitySubAccountLogin.getSessionId());
		BrivezoService service = new BrivezoService(this, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask  task = new BrivezoAsyncServiceTask(TOKEN_QUERY_ACCOUNT_INFO, service, this);
		task.execute();
	}
	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result) {
		JSONObject jsonObj;
		String sIntegral;
		
		// A null result is dropped without any message, for both tokens.
		if(result==null)
			return;
		jsonObj = result.getJsonObject();
		if(token == TOKEN_QUERY_ACCOUNT_INFO)
		{
			if(result.getStatus() == 0)
			{
				try
				{
					// If the key is absent, both integral and the label keep their previous
					// values.
					if(jsonObj.has("acount"))
					{
						sIntegral = jsonObj.getString("acount");
						// The label is set only after parsing succeeds. For the string " 120 ",
						// integral becomes 120 while the label shows the untrimmed text; input
						// that is not a number is caught below and leaves both unchanged.
						integral = Integer.parseInt(sIntegral.trim());
						txtIntegral.setText(sIntegral);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// A separate if rather than else-if; the tokens differ, so at most one branch runs.
		if(token == TOKEN_REDEM)
		{
			if(result.getStatus() == 0)
			{
				Toast.makeText(mContext,"兑换成功",1000).show();
				// Querying again after a successful redemption makes the label show the new
				// balance.
				sendQueryAccountInfoRequest();
			}
			else
			{
				Toast.makeText(mContext,"兑换失败，请稍后再试",1000).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch(v.getId())
		{
			case R.id.lay_redem_integral:
				// Zero covers a balance never loaded, a failed parse, or a real zero; each of
				// these shows the toast instead of the dialog.
				if(integral == 0)
					Toast.makeText(mContext,"您还没有可用的积分",1000).show();
				else
					showConfirmRedemDialog();
				break;
			case R.id.lay_load_komovie:
				// Only this path checks connectivity; the download offered by
				// showLoadKomovieDialog starts without the check.
				if(!NetworkRequest.isNetworkAvailable(mContext))
					Toast.makeText(mContext,getResources().getText(R.string.network_unavaliable),Toast.LENGTH_SHORT).show();
				else
					loadKomovieApp();
				break;
			case R.id.lay_use_integral:
				if(isMovieAppExist())
				{
					intent = this.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_KOMOVIE);
					// A package with no launchable activity yields null, and the click then does
					// nothing.
					if(intent != null)
						startActivityDirectly(intent);
				}
				else
				{
					showLoadKomovieDialog();	
				}
				break;
		}
	}
	private void requestRedemIntegral()
	{
		ServiceParameters param = new ServiceParameters();
		param.add("action","user_turn_point_to_account");
		param.add("session_id", BriveZoApp.Session_id);
		// Requests conversion of the whole balance as last loaded.
		param.add("point", integral);
		BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_REDEM,service,this);
		task.execute();
	}
	private void showLoadKomovieDialog()
	{
		AlertDialog.Builder  builder;
		
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("您未安装拾电影, 请下载安装!");
		builder.setPositiveButton("下载安装", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadKomovieApp();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.show();
	}
	private boolean isMovieAppExist()
	{
		PackageManager  manager;
		List<PackageInfo>  pkgList;
		PackageInfo  packageInfo;
		
		manager = mContext.getPackageManager();
		// Flag 0 asks for basic package info only; the list is scanned in order until the first
		// match.
		pkgList = manager.getInstalledPackages(0);
		for( int i=0; i<pkgList.size(); i++)
		{
			packageInfo = pkgList.get(i);
			if(packageInfo.packageName.equalsIgnoreCase(PACKAGE_NAME_KOMOVIE))
				return true;
		}
		
		return false;
	}
	private void loadKomovieApp()
	{
		// The dialog and its cancel listener exist before the thread starts, so cancelling works
		// from the first chunk.
		showLoadingProgress();
		// Reset on each attempt so a new download starts from zero and an earlier cancel does not
		// stop it.
		fileSize = 0;
		fileDownSize = 0;
		cancelInstall = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				downFile(URL_LOAD_KOMOVIE);
			}
		}).start();
	}
	private void downFile(String strurl)
	{
		HttpClient  client;
		HttpGet  get;
		HttpResponse  response;
		HttpEntity  entity;
		File  file;
		File  cacheDir;
		String  filePath;
		InputStream  is;
		FileOutputStream  fileOutputStream = null;
		byte[]  buf;
		int  ch;
		
		client = new DefaultHttpClient();
		get = new HttpGet(strurl);
		try {
			cacheDir = mContext.getCacheDir();
			// A fixed name, so each download replaces the previous file.
			filePath = cacheDir.getAbsolutePath() + "/komovie.apk";
			response = client.execute(get);
			// an error page is no package: nothing is saved or installed
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return;
			entity = response.getEntity();
			is = entity.getContent();
			fileSize = entity.getContentLength();
			// Posts the total size so the dialog can set its maximum before progress arrives.
			sendMsg(0);
			if(is != null)
			{
				file = new File(filePath);
				// createNewFile does nothing if the file exists; FileOutputStream then truncates
				// it.
				file.createNewFile();
				fileOutputStream = new FileOutputStream(file);
				buf = new byte[1024];
				while((ch = is.read(buf)) != -1)
				{
					// Checked after each read, so at most one more chunk is read after a cancel.
					// The return runs the finally block, which dismisses the dialog, and the
					// installer is never started.
					if(cancelInstall)
						return;
					fileOutputStream.write(buf, 0, ch);
					fileDownSize += ch;
					// One message per chunk of up to 1024 bytes, so a 2 MB body posts at least
					// 2048 updates.
					sendMsg(1);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				installKomovieApp(filePath);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// a cancel or a failed read leaves the file and the connection open: close both
			try {
				if(fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
			// The dialog belongs to the UI thread, so its dismissal is posted there. This runs on
			// every exit, including the non-200 return and caught exceptions.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					closeLoadingProgress();
				}
			});
		}
	}
	private void sendMsg(int flag){
		Message msg = new Message();
		// flag becomes what; only 0 and 1 have cases in the handler.
		msg.what = flag;
		mHandler.sendMessage(msg);
	}
	private void installKomovieApp(String path)
	{
		Intent  intent;
		
		// the cached apk must be readable by the package installer, and writable by this app alone
		chmod("644",path);
		intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://"+path), "application/vnd.android.package-archive");
		startActivityDirectly(intent);
	}
	private void chmod(String permission, String path) {  
        try {  
            // Runs the system chmod as a separate process; the only failure handled is an
            // IOException when starting it.
            String command = "chmod " + permission + " " + path;  
            Runtime runtime = Runtime.getRuntime();  
            runtime.exec(command);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }  
	private void showLoadingProgress()
	{
		// A new dialog for each download; the field always refers to the latest one, which the
		// handler and closeLoadingProgress use.
		mLoadingProgress = new BrivezoLoadingProgressDialog(mContext,R.style.DialogLoadingStyle);
		mLoadingProgress.setMessage("正在下载拾电影, 请稍候...");
		mLoadingProgress.setOnCancelProgressListener(new BrivezoLoadingProgressDialog.CancelProgressListener() {	
			@Override
			public void onCancelProgress() {
				cancelInstall = true;
			}
		});
		mLoadingProgress.show();
	}
	private void closeLoadingProgress()
	{
		// Any exception from dismiss is logged rather than thrown, since this runs whenever the
		// download thread finishes.
		try{
            if (mLoadingProgress != null && mLoadingProgress.isShowing())
            	mLoadingProgress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is passed to ActivityMain's navigation and consumed, so default handling does not
		// close this screen.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    private void showConfirmRedemDialog()
    {
    	AlertDialog.Builder  builder;
    	
    	// Built on getParent() rather than mContext, unlike the install prompt and the progress
    	// dialog.
    	builder = new AlertDialog.Builder(getParent());
    	builder.setTitle("积分兑换余额");
    	builder.setMessage("您的积分将以1:1的比例冲入到拾拾族账户余额中");
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestRedemIntegral();
			}
		});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.show();
    }
}
