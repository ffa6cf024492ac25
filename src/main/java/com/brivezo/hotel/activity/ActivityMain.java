/*
 * Hosts every page of the app inside one ActivityGroup. Each page is started through the
 * LocalActivityManager, its window's decor view goes into the hidden frame of a two-frame
 * ViewSwitcher, and the switcher then flips to it. A static stack of intents records the path:
 * showActivityNext pushes, showActivityPre pops and restarts the new top, and popTilActivity
 * unwinds to a chosen class. The switcher, manager, stack, header views and dialog are static
 * fields set in onCreate, so the static helpers work only after onCreate has run, and they act on
 * the most recently created instance. It also owns the header bar, a tap-to-dismiss help overlay,
 * the options menu, the progress dialog and a log request whose reply is ignored.
 */
package com.brivezo.hotel.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;

import java.util.Stack;

/**
 * 此Activity主要作为一个容器，作为全部Activity的父类
 */
public class ActivityMain extends ActivityGroup implements
        View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener {
    /**
     * Shown when no message is given, put back after each dismissal, and used by onPrepareDialog
     * when message is null.
     */
    private static final String MSG_PROGRESS_DIALOG_DEFAULT = "请稍候...";
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog and
     * onPrepareDialog.
     */
    public static final int PROGRESS_DIALOG = 0;
    /**
     * Item ids are offsets from Menu.FIRST; onOptionsItemSelected switches on them.
     */
    public static final int MENU_ITEM_REFRESH = Menu.FIRST;
    public static final int MENU_ITEM_ABOUT = Menu.FIRST + 1;
    public static final int MENU_ITEM_HELP = Menu.FIRST + 2;
    public static final int MENU_ITEM_CHANGE_POSITION = Menu.FIRST + 3;
    public static final int MENU_ITEM_FEEDBACK = Menu.FIRST + 5;
    /**
     * Handed to the async task and returned as the token in AsyncUpdateUI.
     */
    private static final int TOKEN_LOG_OPERATION = 0;
    private static final int STACK_CAPASITY = 20;

    // Activity管理实例对象
    private static LocalActivityManager sManager;
    /**
     * Holds two frames; getNextView is the hidden one, which receives each new page before
     * showNext flips to it.
     */
    private static ViewSwitcher sSwitcher;

    // 私有静态变量
    // 点击后会消失的蒙版帮助图片
    private static ImageView imgMask;
    /**
     * Recycled in hideMaskHelp, so it must be decoded again before the overlay is shown again.
     */
    private static Bitmap maskBitmap;
    private static RelativeLayout layBack;
    private static TextView txtHeadTitle;
    private static LinearLayout layHeadTitle;
    /**
     * Created once by onCreateDialog and kept so that onPrepareDialog and dismissProgressDialog
     * can reach it.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Read by onPrepareDialog on every showDialog, so it must be set before showDialog is called.
     */
    private static String message;
    private static boolean MaskHelpShowned = false;
    private static TextView txtTopTitle;
    /**
     * Set at the start of onCreate; the static helpers use it as their Context.
     */
    public static ActivityMain Instance = null;
    /**
     * The bottom entry is the home page, and the top entry is the intent of the page on screen;
     * pivot pages read their extras from this top entry.
     */
    public static Stack<Intent> sStack;
    /**
     * Records which page asked for the overlay, so that hideMaskHelp can notify that page.
     */
    private static Class<?> maskClass;
    /**
     * The intent of the page on screen; showActivityNext compares class names against it to skip
     * reopening the same page.
     */
    private static Intent lastIntent;

    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Assigned before anything else, because showActivityNext loads its animations with
		// Instance.
		Instance = this;
        // Each main screen starts with a stack of its own: the pages an earlier one pushed are
        // not in this one's activity manager, and would hide home from the duplicate check.
        sStack = new Stack<Intent>();
        // Header views are kept in static fields so that pages can change them through the static
        // setters.
        layHeadTitle = (LinearLayout) findViewById(R.id.lay_head_title);
        layBack = (RelativeLayout) findViewById(R.id.lay_back);
        txtHeadTitle = (TextView) findViewById(R.id.txt_head_title);
        // 分配ViewSwitcher类的实例对象
        sSwitcher = (ViewSwitcher) findViewById(R.id.vs_switcher);
        // 调用getLocalActivityManager方法取得LocalActivityManager的实例对象
        sManager = getLocalActivityManager();
        // City entry: home is pushed without being shown and the city chooser is started on top of
        // it, so going back from the chooser pops down to home.
        if (this.getIntent().hasExtra("city")) {
            // city切换入口
            Intent itMain = new Intent(Instance, ActivityPivotHomeMain.class);
            sStack.push(itMain);
            // Because the stack is now non-empty, showActivityNext dereferences lastIntent.
            // Pointing it at home makes the chooser compare against home.
            lastIntent = itMain;
            Intent it = new Intent(Instance, ActivitySubChooseCity.class);
            it.putExtra("navigate_to_activity_main", true);
            // 跳转到新的Activity
            showActivityNext(it);
        } else {
            // Normal launch: the stack is empty, so the duplicate check passes and home becomes
            // the bottom entry.
            Intent it = new Intent(Instance, ActivityPivotHomeMain.class);
            // 跳转到新的Activity
            showActivityNext(it);
        }

        // mask提示部分
        imgMask = (ImageView) findViewById(R.id.img_mask);
        // Both taps are handled in onClick.
        imgMask.setOnClickListener(this);
        // 顶部Title
        txtTopTitle = (TextView) findViewById(R.id.txt_title);
        layBack.setOnClickListener(this);
    }

    /**
     * 下一个Activity跳转
     *
     * @param intent
     */
    public static void showActivityNext(Intent intent) {
        // Zooms the new page in. The null out-animation hides the old frame without animating it.
        Animation animIn = AnimationUtils.loadAnimation(Instance,
                R.anim.anim_zoom_center_enter);
        Animation animOut = null;
        showActivityNext(intent, animIn, animOut);
    }

    /**
     * 下一个Activity跳转
     *
     * @param intent
     * @param inAnim
     * @param outAnim
     */
	public static void showActivityNext(Intent intent,
                                        Animation inAnim, Animation outAnim) {
        // A page is skipped only when the stack is non-empty and its class name equals the class
        // name of the page on screen; extras are not compared. Example: asking for
        // ActivitySubAbout while About is showing does nothing. Every intent needs an explicit
        // component.
        if (sStack.isEmpty()
                || !intent
                .getComponent()
                .getClassName()
                .equals(
                        lastIntent.getComponent()
                                .getClassName())) {
            lastIntent = intent;
            sSwitcher.setInAnimation(inAnim);
            sSwitcher.setOutAnimation(outAnim);
            sStack.push(intent);
            final ViewGroup nextFrame = (ViewGroup) sSwitcher.getNextView();
            // The class name is used as the manager's id, so each page class has at most one
            // embedded activity in this manager.
            android.view.Window win = sManager.startActivity(intent
                    .getComponent().getClassName(), intent);
            // Clears the page left in this frame from two switches ago before the new decor view
            // is added.
            nextFrame.removeAllViews();
            nextFrame.addView(win.getDecorView());
            sSwitcher.showNext();
        }
    }

    /**
     * @param inAnim
     * @param outAnim
     */
	public static void showActivityPre(Animation inAnim, Animation outAnim) {
        // A size above 1 means there is a page above the bottom entry. At the bottom, back asks
        // home to show its exit dialog instead, which needs ActivityPivotHomeMain.Instance to be
        // set.
        if (sStack.size() > 1) {
            sSwitcher.setInAnimation(inAnim);
            sSwitcher.setOutAnimation(outAnim);
            // The current page is popped; the one below it stays on the stack as the page being
            // returned to.
            sStack.pop();
            final Intent intent = sStack.peek();
            lastIntent = intent;
            final ViewGroup nextFrame = (ViewGroup) sSwitcher.getNextView();
            // 返回首页时清除其上的Activity
            if (intent.getComponent().getClassName()
                    .equals("com.brivezo.hotel.activity.ActivityPivotHomeMain")) {
                // The class is matched by a literal string, so renaming or moving
                // ActivityPivotHomeMain stops this match. The flag is set on the stored intent
                // itself, so it stays with that stack entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            android.view.Window win = sManager.startActivity(intent
                    .getComponent().getClassName(), intent);
            nextFrame.removeAllViews();
            nextFrame.addView(win.getDecorView());
            sSwitcher.showNext();
        } else {
            ActivityPivotHomeMain.Instance.showExitDialog();
        }
    }

    /**
     * 前のActivityに戻る
     */
    public static void showActivityPre() {
        // Fades the returning page in while the leaving page zooms out.
        Animation animIn = AnimationUtils.loadAnimation(Instance,
                R.anim.anim_alpha_out);
        Animation animOut = AnimationUtils.loadAnimation(Instance,
                R.anim.anim_zoom_center_out);
        showActivityPre(animIn, animOut);
    }

    /**
     * 弹出栈直到指定类型的Activity,并重新显示该Activity
     *
     * @param activityClass 要跳到指定的类
     */
    public static void popTilActivity(Class<?> activityClass) {
        // Example with the stack [Home, Hotel, Room] and the target Home. Room and Hotel are
        // popped, then Home is popped too, so the stack is empty and showActivityNext pushes and
        // restarts Home. If no entry matches, the loop empties the stack and no page is started.
        while (sStack.size() > 0) {
            final Intent it = sStack.peek();
            if (!it.getComponent().getClassName()
                    .equals(activityClass.getName())) {
                sStack.pop();
            } else {
                Animation animIn = null;
                Animation animOut = AnimationUtils.loadAnimation(Instance,
                        R.anim.slide_top_out);
                // The target is popped before the call because showActivityNext pushes it again.
                sStack.pop();
                showActivityNext(it, animIn, animOut);
                break;
            }
        }
    }

    /**
     * 跳转到登录画面
     */
    public static void navigateToAccountLogin(Context context) {
        Intent intent = new Intent(context, ActivityPivotHomeAccountLogin.class);
        // Index 0 makes the login page open its first tab, the login form, on resume.
        ActivityPivotHomeAccountLogin.sJump = 0;
        showActivityNext(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and never reaches super.
        boolean result = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // 返回按钮
            if (BriveZoApp.ActivityType == ActivitySubHotelInfo.class
                    && ActivitySubHotelInfo.Instance != null
                    && ActivitySubHotelInfo.Instance.layPosterOriginal
                    .getVisibility() == View.VISIBLE) {
                // 关闭图片详情
                ActivitySubHotelInfo.Instance.closelayPosterOriginal();
            } else {
                // Both branches return before showActivityPre, so the stack stays as it is while
                // the chooser handles back.
                if (BriveZoApp.ActivityType == ActivitySubChooseCity.class
                        && ActivitySubChooseCity.instance != null) {
                    // Until a city is chosen, back keeps the city list open.
                    if (!ActivitySubChooseCity.instance.navigateToActivityMain) {
                        ActivitySubChooseCity.instance.backToActivityMain();
                        return result;
                    } else {
                        Toast.makeText(ActivitySubChooseCity.instance,
                                "必须选择城市", Toast.LENGTH_SHORT).show();
                        return result;
                    }
                }
                // Before popping, these branches write a value into ActivityPivotHomeMain.sJump: 2
                // after a bid-success page, 1 after a region page. For any other page it is left
                // unchanged.
                if (BriveZoApp.ActivityType == ActivityPivotHomeBidSuccess.class
                        || BriveZoApp.ActivityType == ActivitySubBidSuccess.class
                        || BriveZoApp.ActivityType == ActivitySubHotelInfoBidSuccess.class
                        || BriveZoApp.ActivityType == ActivitySubHotelLocationBidSuccess.class) {
                    ActivityPivotHomeMain.sJump = 2;
                }
                if (BriveZoApp.ActivityType == ActivitySubRegionDistrict.class
                        || BriveZoApp.ActivityType == ActivitySubRegionArea.class
                        || BriveZoApp.ActivityType == ActivitySubRegionParent.class) {
                    ActivityPivotHomeMain.sJump = 1;
                }
                showActivityPre();
            }
        } else {
            // Keys other than back fall through to the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 发送Log操作记录
     */
    public void sendLogOperationRequest() {
        ServiceParameters param = new ServiceParameters();
        TelephonyManager tm = (TelephonyManager) BriveZoApp.Instance.getSystemService(Context.TELEPHONY_SERVICE);

        param.add("action", "app_log_operation");
        param.add("channel", BriveZoApp.CHANNEL_NAME);
        // getDeviceId needs the phone-state permission.
        param.add("mobile_id", tm.getDeviceId());
        // System version
        param.add("mobile_os", android.os.Build.VERSION.SDK_INT);
        // Platform(1.android 2.iphone 3.ipad)
        param.add("app_type", 1);
        // 用户ID
        if (BriveZoApp.userId != -1) {
            // The uid is omitted when userId is -1.
            param.add("uid", BriveZoApp.userId);
        }
        // 地理位置信息
        if (BriveZoApp.latitudeGcj != null && BriveZoApp.longitudeGcj != null && BriveZoApp.latitudeGcj.length() > 0 && BriveZoApp.longitudeGcj.length() > 0) {
            param.add("latitude", BriveZoApp.latitudeGcj);
            param.add("longitude", BriveZoApp.longitudeGcj);
        }
        BrivezoService service = new BrivezoService(BriveZoApp.Instance, HttpUtil.DEFAULT_HOST, param);
        // The reply comes back to AsyncUpdateUI under TOKEN_LOG_OPERATION.
        BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_LOG_OPERATION, service, this);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back:
                // The overlay is closed first so that it does not stay over the previous page.
                hideMaskHelp();
                showActivityPre();
                break;
            case R.id.img_mask:
                hideMaskHelp();
                break;
            default:
                break;
        }
    }

    // 隐藏蒙版帮助图片
    private static void hideMaskHelp() {
        // Only ActivitySubThemeHotel is told when its overlay closes.
        if (maskClass == ActivitySubThemeHotel.class) {
            ActivitySubThemeHotel.hideMaskHelp();
        }
        imgMask.setVisibility(View.GONE);
        // The guard avoids recycling a bitmap twice. After recycle the bitmap can no longer be
        // drawn.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        MaskHelpShowned = false;
    }

    public static void showMaskHelp(Class<?> from) {
        // The overlay image is decoded only for ActivitySubThemeHotel.
        if (from == ActivitySubThemeHotel.class) {
            maskBitmap = BitmapFactory.decodeResource(
                    Instance.getResources(), R.drawable.mask_explore);
        }
        maskClass = from;
        imgMask.setImageBitmap(maskBitmap);
        imgMask.setVisibility(View.VISIBLE);
        MaskHelpShowned = true;
    }

    /**
     * 构造选项菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are in group 1; the order values 4 and 5 list About before Feedback.
        menu.add(1, MENU_ITEM_ABOUT, 4, "关于");
        menu.add(1, MENU_ITEM_FEEDBACK, 5, "反馈");
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // Both items push their page onto the stack; the result is still passed to super.
        switch (item.getItemId()) {
            case MENU_ITEM_ABOUT:
                // 关于
                intent = new Intent(this, ActivitySubAbout.class);
                // 跳转到新的Activity
                showActivityNext(intent);
                break;
            case MENU_ITEM_FEEDBACK:
                // 反馈
                Intent intentFeed = new Intent(this, ActivitySubFeedback.class);
                // 跳转到新的Activity
                showActivityNext(intentFeed);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void setTopTitle(String str) {
        // Like the other header setters, this works only after onCreate has found the views.
        txtTopTitle.setText(str);
    }

    public static void setLayBackVisible(boolean visible) {
        if (visible) {
            layBack.setVisibility(View.VISIBLE);
        } else {
            layBack.setVisibility(View.GONE);
        }
    }

    public static void setLayHeadTitleVisible(boolean visible) {
        if (visible) {
            layHeadTitle.setVisibility(View.VISIBLE);
        } else {
            layHeadTitle.setVisibility(View.GONE);
        }
    }

    public static void setHeadTitle(String str) {
        txtHeadTitle.setText(str);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Under the managed-dialog API onCreateDialog runs once per id, so one ProgressDialog is
        // reused, and onPrepareDialog applies the current message on each show.
        if (id == PROGRESS_DIALOG) {
            mProgressDialog = new ProgressDialog(Instance);
            return mProgressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == PROGRESS_DIALOG) {
            // A null message, for example from showProgressDialog(null), falls back to the
            // default.
            if (message == null)
                message = MSG_PROGRESS_DIALOG_DEFAULT;
            mProgressDialog.setMessage(message);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * 显示ProgressDialog带参数
     *
     * @param msg
     */
    public static void showProgressDialog(String msg) {
        // The message is set before showDialog because onPrepareDialog reads it.
        message = msg;
        Instance.showDialog(PROGRESS_DIALOG);
    }

    /**
     * 显示ProgressDialog
     */
    public static void showProgressDialog() {
        message = MSG_PROGRESS_DIALOG_DEFAULT;
        Instance.showDialog(PROGRESS_DIALOG);
    }

    /**
     * 关闭ProgressDialog
     */
    public static void dismissProgressDialog() {
        try {
        	// Dismisses only a dialog that is showing. Any exception from dismissDialog is printed
        	// and swallowed, and the message is reset only after a dismissal that succeeds.
        	if (mProgressDialog != null && mProgressDialog.isShowing()) {
        		Instance.dismissDialog(PROGRESS_DIALOG);
        		message = MSG_PROGRESS_DIALOG_DEFAULT;
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * 判断是否已选择城市
     *
     * @return
     */
    public static boolean checkCityIdAvaliable() {
        // A city id of "-1" counts as no city chosen. getCityId must not return null here.
        if (BriveZoApp.getCityId().equals("-1")) {
            Toast.makeText(Instance, "请您先选择城市", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    @Override
    public void AsyncUpdateUI(int token, String queryId,
                              BrivezoServiceResult result) {
        // The log reply is received but not acted on.
        switch (token) {
            case TOKEN_LOG_OPERATION:
                break;
        }
    }
}
