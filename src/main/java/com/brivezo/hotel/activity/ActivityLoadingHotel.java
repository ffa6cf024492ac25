/*
 * Shows the splash screen and checks connectivity on every resume; once a network is present, it
 * runs a one-time version query on a worker thread. The reply is parsed on the UI thread: a newer
 * server version sets needUpdate and opens an update dialog, otherwise the front image fades and,
 * DURATION later, the main screen opens. Choosing to upgrade shows a progress dialog and downloads
 * the package on another thread. The package is installed only if its signature matches this
 * app's, and message 1 to mHandler then closes the dialog. The static instance, set in onCreate,
 * lets showDownProgress and the static updateApp reach the activity.
 */
package com.brivezo.hotel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.net.NetworkConnectionException;
import com.brivezo.hotel.net.NetworkRequest;
import com.brivezo.hotel.protocol.BrivezoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ActivityLoadingHotel extends Activity {
    /**
     * Set in onCreate; updateApp and showDownProgress read it instead of this, so neither may run
     * before an instance exists.
     */
    private static ActivityLoadingHotel instance;
    /** activity动画执行的时间 */
    private static final int DURATION = 2500;
    /**
     * Compared as a double with the server's version string; a reply of 3.5 exceeds 3.0 and
     * triggers the update dialog, while 3.0 itself does not.
     */
    private static final double VERSION = 3.0; // 当前应用版本号
    
    private ImageView imgFront;
    private ImageView imgGrayBack;
    
    private Bitmap bitmapGrayBack;
    private Bitmap bitmapLoadingFront;
    
    /**
     * Derived from the screen height in onCreate; for example, 720 falls in (480, 800] and gives
     * 400.
     */
    private float expandLength;     
    /**
     * Written by the first UI-thread runnable of the version check and read by the second; true
     * stops the automatic move to the main screen, so the update dialog's buttons decide what
     * happens next.
     */
    private boolean needUpdate = false;
    /**
     * Refreshed on every checkNetworkAvailable call and also read by the worker thread that call
     * starts.
     */
    private boolean mNetworkConnected = false;  // 网络连接状态
    /**
     * Guards the version-check thread: the first call that finds a network sets it, so later
     * resumes and returns from settings never start a second query.
     */
    private boolean retryOk = false;  // 重试标志
    
    // 下载新版本apk相关参数：DOWN_URL: 服务器端文件地址 ; FILE_PATH: 本地文件保存路径
    private static final String DOWN_URL = "http://www.movieapp.example/download/android/koMovie.apk";
    /**
     * Relative to external storage: downFile writes the package here and then passes the same path
     * to the signature check and the installer.
     */
    private static final String FILE_PATH = "/temp/koMovie.apk";

    private AlertDialog.Builder builder;
    /**
     * Created by showDownProgress and closed through mHandler once the download thread finishes.
     */
    private ProgressDialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_loading_hotel);
        
        com.mobclick.android.MobclickAgent.onError(this);
        Log.w("Loading onCreate");
        // Stored before any dialog or download can need it.
        instance = this;
        
        imgFront = (ImageView) findViewById(R.id.img_front);
        imgGrayBack = (ImageView) findViewById(R.id.img_gray_back);
        
        bitmapGrayBack = BitmapFactory.decodeResource(getResources(), R.drawable.loading_splash);
        bitmapLoadingFront = BitmapFactory.decodeResource(getResources(), R.drawable.loading_normal);
       
        imgGrayBack.setImageBitmap(bitmapGrayBack);
        imgFront.setImageBitmap(bitmapLoadingFront);
        
        DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        BriveZoApp.ScreenHeight = dm.heightPixels;  
        BriveZoApp.ScreenWidth = dm.widthPixels;  
        // Uses the same height buckets as the plain splash screen: up to 240 gives 120, then 160,
        // 240 and 400, and 500 above 800.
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
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();  
        com.mobclick.android.MobclickAgent.onResume(this);
        com.mobclick.android.MobclickAgent.onEvent(this, "launch_2_3", BriveZoApp.CHANNEL_NAME);
        // Location lookup and the connectivity check run on every resume, including returns from
        // the settings screen; retryOk keeps the version query itself to a single run.
        BriveZoApp.locateGPS();
        
        checkNetworkAvailable();  // 开始时检查网络类型状态
    }
    
    /**
     * 检查网络是否可用, 如果不可用则弹出一个对话框, 选择重新连接、取消或设置
     */
    private void checkNetworkAvailable() {
        mNetworkConnected = NetworkRequest.isNetworkAvailable(getApplicationContext());
        
        if(!mNetworkConnected) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("小提示");
            builder.setMessage("此程序需要网络接入, 请启动移动网络或无线网络下载数据。");
            // Only opens wireless settings; the return arrives in onActivityResult with request
            // code 0, which runs this check again.
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            // Ends the whole process rather than just finishing this activity.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);  // 取消则退出应用
                }
            });
            builder.setNeutralButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Waits half a second, then either builds the dialog again if there is
                        // still no network or starts the version check if there is.
                        Thread.sleep(500);
                        checkNetworkAvailable();  // 重新检查网络可用性
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });            
            builder.setCancelable(false); // 设为不可以被返回键撤销
            builder.show();
            Log.d(" -----> Dialog.show.");
        } 

        else {
            // 网络可用时 开始检测新版本...
            if (!retryOk) {
                // Set before the thread starts, so a second call arriving while the query runs,
                // such as onResume right after onActivityResult, skips this block.
                retryOk = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);  
                            // 如果网络可用 则开始进行新版本检测
                            while (!mNetworkConnected) { Thread.sleep(1000); }
                            InputStream is = null;
                            byte[] reply = null;
                            NetworkRequest networkRequest = new NetworkRequest(ActivityLoadingHotel.this);
                            StringBuilder sbUrl = new StringBuilder();
                            sbUrl.append(HttpUtil.DEFAULT_HOST);
                            sbUrl.append("?action=");
                            sbUrl.append("app_query_version");
                            sbUrl.append("&type=");
                            sbUrl.append("android");
                                                                 
                            // 向后台请求新版本信息, 在本线程而不在UI线程
                            try {
                                // A failed status check throws with code 10; the catch below
                                // absorbs it and reply stays null.
                                if (!networkRequest.checkNetworkStatus()) {                      
                                    throw new NetworkConnectionException(10);
                                }
                                Log.d("make request in brivezo app_query_version service url: " + sbUrl);
                                is = networkRequest.buildRequestInputStream(sbUrl.toString(), "GET", null);                      
                                // Any exception during the request or read leaves reply null, and
                                // the UI step then shows the network-error toast.
                                reply = BrivezoService.readStream(is);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Copied into a final local so the anonymous runnable can capture it.
                            final byte[] data = reply;
                            // This runnable is queued before the one posted after the sleep, so
                            // needUpdate is already decided when the navigation step reads it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (data == null) {
                                        Toast.makeText(ActivityLoadingHotel.this, "网络连接错误, 请稍后再试...", Toast.LENGTH_SHORT).show();
                                    }
                                    
                                    try {
                                        // The reply bytes are decoded as GBK before JSON parsing;
                                        // any parse failure or missing key falls into the catch
                                        // below.
                                        String str = new String(data, "gbk");
                                        JSONObject object = new JSONObject(str);
                                        int status = object.getInt("status");
                                        
                                        // Only status 0 is treated as a usable reply; any other
                                        // status skips the update logic and leaves needUpdate
                                        // false.
                                        if(status == 0) {
                                            String version = object.getString("version"); // 当前最新版本号
                                            // trim lets a value with surrounding spaces, such as "
                                            // 3.5 ", still parse.
                                            double v = Double.parseDouble(version.trim());
                                            String force = object.getString("forceUpdate");       // 是否强制更新
                                            // 如果最新版本号大于程序当前版本号
                                            if(v > VERSION) {
                                                needUpdate = true;
                                                AlertDialog.Builder updateBuilder = new AlertDialog.Builder(ActivityLoadingHotel.this);
                                                updateBuilder.setTitle("您版本提示");
                                                // Upgrade shows the progress dialog first and then
                                                // starts the background download; this path never
                                                // moves on to the main screen.
                                                updateBuilder.setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        showDownProgress();
                                                        downFile(DOWN_URL);
                                                    }
                                                });
                                                
                                                // forceUpdate equal to the string 1 makes the
                                                // decline button end the process, so the app cannot
                                                // be used without upgrading; any other value lets
                                                // the user continue.
                                                if("1".equals(force)) {
                                                    updateBuilder.setMessage("抠电影需要升级, 我们加入了更多便捷功能, 马上下载体验吧！");
                                                    updateBuilder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 杀掉当前进程退出整个应用
                                                            android.os.Process.killProcess(android.os.Process.myPid());  
                                                        }
                                                    });
                                                } else {
                                                    updateBuilder.setMessage("抠电影发布新版本啦, 您现在是用的版本可能无法正常使用, 是否更新到最新版？");
                                                    updateBuilder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Declining an optional update repeats the
                                                            // first-launch handling of the normal path, because
                                                            // needUpdate has already blocked that path; the
                                                            // activity itself is not finished here.
                                                            BriveZoApp.sIsFirstPreference = getSharedPreferences(BriveZoApp.IsFirst, MODE_PRIVATE);
                                                            boolean isfirst = BriveZoApp.sIsFirstPreference.getBoolean("isfirst", true);
                                                            
                                                            if (isfirst) {
                                                                BriveZoApp.sIsFirstPreference = getSharedPreferences(BriveZoApp.IsFirst, MODE_PRIVATE);
                                                                BriveZoApp.sEditor = BriveZoApp.sIsFirstPreference.edit();
                                                                // Both flags go into one commit, so a first launch
                                                                // is recorded along with turning off
                                                                // show_manul_locate.
                                                                BriveZoApp.sEditor.putBoolean("show_manul_locate", false);
                                                                BriveZoApp.sEditor.putBoolean("isfirst", false);
                                                                BriveZoApp.sEditor.commit();
                                                                // Both splash bitmaps are passed to the app's
                                                                // addLargeImage only on the first launch.
                                                                BriveZoApp.addLargeImage(bitmapGrayBack);
                                                                BriveZoApp.addLargeImage(bitmapLoadingFront);
                                                                // 第一次启动: 进入主界面并选择城市
                                                                Intent intent = new Intent(ActivityLoadingHotel.this, ActivityMain.class);
                                                                intent.putExtra("city", true);
                                                                startActivity(intent);
                                                            } else {
                                                                Intent intent = new Intent(ActivityLoadingHotel.this, ActivityMain.class);
                                                                startActivity(intent);  
                                                            }
                                                        }
                                                    });
                                                }
                                            
                                                // Shown only when the server version is higher;
                                                // otherwise no dialog appears and the automatic
                                                // navigation goes ahead.
                                                updateBuilder.show();
                                            }
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                    // 执行loading 动画
                                    AlphaAnimation taTop = new AlphaAnimation(1.0f, 0.0f);
                                    // Runs after the try, so the fade starts whether or not the
                                    // reply parsed; fill-after leaves the front image hidden.
                                    taTop.setDuration(DURATION);
                                    taTop.setFillAfter(true);
                                    imgFront.startAnimation(taTop);                         
                                }
                            });
                            
                            Thread.sleep(DURATION); // 等待一段时间再进入mainPage
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Posted after DURATION has let the fade play out; it is also reached when
                        // the sleep is interrupted, because it sits after that catch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped whenever an update was offered, leaving navigation to
                                // the update dialog's buttons.
                                if (!needUpdate) {
                                    // finish is called first; the intents below are still started
                                    // from this activity's context.
                                    finish();
                                    BriveZoApp.sIsFirstPreference = getSharedPreferences(BriveZoApp.IsFirst, MODE_PRIVATE);
                                    // The flag defaults to true, so a missing preference file
                                    // counts as a first launch and sends city=true.
                                    boolean isfirst = BriveZoApp.sIsFirstPreference.getBoolean("isfirst", true);
                                    
                                    if (isfirst) {
                                        BriveZoApp.sIsFirstPreference = getSharedPreferences(BriveZoApp.IsFirst, MODE_PRIVATE);
                                        BriveZoApp.sEditor = BriveZoApp.sIsFirstPreference.edit();
                                        BriveZoApp.sEditor.putBoolean("show_manul_locate", false);
                                        BriveZoApp.sEditor.putBoolean("isfirst", false);
                                        BriveZoApp.sEditor.commit();
                                        BriveZoApp.addLargeImage(bitmapGrayBack);
                                        BriveZoApp.addLargeImage(bitmapLoadingFront);
                                        // 第一次启动: 进入主界面并选择城市
                                        Intent intent = new Intent(ActivityLoadingHotel.this, ActivityMain.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("city", true);
                                        startActivity(intent);
                                    } else {
                                        // 跳转到主界面
                                        Intent intent = new Intent(ActivityLoadingHotel.this, ActivityMain.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);  
                                    }
                                }
                            }
                        });
                    }
                }).start();
            }
        }  
    }
    
    @Override  
    protected void onPause() {
        super.onPause();  
        com.mobclick.android.MobclickAgent.onPause(this);
    }  
    
    /**
     * Request code 0 pairs with the settings launch in the no-network dialog; onResume also runs
     * after this returns, and retryOk keeps the version query to one thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0) {  // 从无线设置页面返回时 重新检测网络状态
            checkNetworkAvailable();
        } 
        Log.d(" ----------> onActivityResult execute.");
    }
    
    /**
     * Created as a field, so it is bound to the main looper on which activities are constructed;
     * the download thread sends message 1 here so the progress dialog closes on the UI thread, and
     * other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                dismissDownProgress();
                break;
            default:
                break;
            }
        }
    };
    
    
  //显示下载中的对话框
    private void showDownProgress() {
        // Uses the static instance rather than this; both refer to the same activity once onCreate
        // has run.
        mDialog = new ProgressDialog(instance);
        mDialog.setMessage("正在下载, 请稍候...");
        mDialog.show();
    }
    
    //隐藏下载中的对话框
    private void dismissDownProgress() {
        // Does nothing if no dialog was ever created or it is already closed.
        if (mDialog != null && mDialog.isShowing() ) {
            mDialog.dismiss();
        }
    }
    
    /**
     * Streams the response to external storage, verifies the saved package's signature and only
     * then opens the installer, all on a new thread.
     */
    private void downFile(final String url) {
        
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    // The GET runs synchronously on this worker thread, away from the UI thread.
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    @SuppressWarnings("unused")
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        
                        File file = new File(Environment.getExternalStorageDirectory(), FILE_PATH);
                        
                        /* 查看 temp 目录是否存在，如果不存在则创建 */
                        File dir = new File(Environment.getExternalStorageDirectory(), "/temp");
                        // Creates the temp directory and any parents first, since the file cannot
                        // be created in a missing directory.
                        if (!dir.exists())
                            dir.mkdirs();
                        
                        /* 查看 apk 文件是否存在，如果不存在则创建 */
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        
                        // Opening the stream truncates any earlier download at the same path, so a
                        // leftover file is overwritten rather than appended to.
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        @SuppressWarnings("unused")
                        int count = 0;
                        // Copies in 1024-byte chunks until read returns -1; ch holds how many
                        // bytes of buf are valid on each pass.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    
                    // the file as saved above, wherever this device keeps its external storage
                    String path = new File(Environment.getExternalStorageDirectory(), FILE_PATH).getPath();
                    // The installer opens only when the package name matches and the signer set
                    // equals this app's; otherwise the file stays in place and nothing is
                    // installed.
                    if (hasOwnSignature(path)) {
                        updateApp(path);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Sent after both catches, so the progress dialog closes after a successful
                // install launch, a rejected package, a ClientProtocolException or an IOException.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg); 
            }
        }.start();
    }
    
    /**
     * Returns true only if the archive parses, carries signatures, declares this app's package
     * name and has exactly the same set of signatures as the installed app. Sets ignore order and
     * duplicates, so [A, B] matches [B, A]; failure to read the installed package's own info also
     * returns false.
     */
    private boolean hasOwnSignature(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null
                    && new HashSet<Signature>(Arrays.asList(own.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file to the system viewer with the package-archive MIME type, which opens the
     * installer. It is static and reaches the activity through instance, so onCreate must have run
     * first; downFile calls it from its download thread.
     */
    public static void updateApp(String path) {
      File toInstall = new File(path);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(toInstall),
              "application/vnd.android.package-archive");
      instance.startActivity(intent);
  }

}
