package com.brivezo.hotel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityLoading;
import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.activity.ActivityPivotHomeMain;
import com.brivezo.hotel.activity.ActivitySubAccount;
import com.brivezo.hotel.activity.ActivitySubSearch;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.entity.BrivezoArea;
import com.brivezo.hotel.entity.BrivezoGeoPoint;
import com.brivezo.hotel.util.BMapUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.HotelServer;

/**
 * The host's part of running the app under Robolectric, shared by the tests and the start command:
 * the server replacement on loopback, the Android 15 flag that embedded activities need turned off,
 * starting the activities the app asks for, and driving its screens.
 */
public final class Host {

	public static HotelServer server;

	/**
	 * Starts the server replacement once per JVM and points the app at it. Must run before the app
	 * first reads HttpUtil; later calls only give the server its data back.
	 */
	public static void boot() throws Exception {
		if (server == null) {
			server = new HotelServer(new File("stubs/server"));
			String base = server.start(0);
			System.setProperty("brivezo.host", base + "/hotel");
			System.setProperty("brivezo.map.host", base + "/map");
			System.setProperty("brivezo.update.url", base + "/d/a");
			System.setProperty("brivezo.movie.url", base + "/download/android/movie.apk");
		} else {
			server.reset();
		}
		// ActivityGroup / LocalActivityManager fail on SDK 35 unless this host flag is off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// a finger, not a keypad, drives the app: views that only take focus from keys have none
		((Instrumentation) ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"))
				.setInTouchMode(true);
		// background work runs at once, so each step's results are there after idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Robolectric answers getParent() from its shadow, which only tests set: give an embedded
		// activity the ActivityGroup it really has
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new EmbeddedParents());
	}

	private static class EmbeddedParents implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle state) {
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) {
				shadowOf(activity).setParent(parent);
			}
		}

		public void onActivityCreated(Activity a, Bundle b) { }
		public void onActivityStarted(Activity a) { }
		public void onActivityResumed(Activity a) { }
		public void onActivityPaused(Activity a) { }
		public void onActivityStopped(Activity a) { }
		public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		public void onActivityDestroyed(Activity a) { }
	}

	/** Starts the app from its launcher activity and returns the main screen. */
	public static ActivityMain launch() {
		splash();
		return enter();
	}

	/** The launcher activity, started as the device's launcher starts it. */
	public static Activity splash() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(ActivityLoading.class, launcher).setup().get();
	}

	/** Waits out the splash and follows it to the main screen. */
	public static ActivityMain enter() {
		wait(3500);
		follow();
		wait(500);
		return ActivityMain.Instance;
	}

	/**
	 * Leaves the preferences as a finished first run that chose the given city leaves them, and
	 * creates the app's process state from them again, as the next start would.
	 */
	public static void pastFirstRun(String cityId, String cityName, double latitude, double longitude) {
		BriveZoApp app = (BriveZoApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences(BriveZoApp.IsFirst, 0).edit().putBoolean("isfirst", false).commit();
		BrivezoArea area = BMapUtil.getInitAppSelectedArea();
		area.setCityId(cityId);
		area.setCityName(cityName);
		area.setCityPoint(new BrivezoGeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
		area.setDistrictId("0");
		area.setAreaId("0");
		BMapUtil.saveMySelectedArea(area);
		app.onCreate();
	}

	/** A later start of the app in 北京, where the data has most hotels: home in front. */
	public static ActivityMain startInBeijing() {
		pastFirstRun("1", "北京", 39.9042, 116.4074);
		return launch();
	}

	/** Finds a hotel by its name through 查找 and opens it, on its rooms tab. */
	public static void openHotel(String name) {
		tab(ActivitySubSearch.class);
		type(R.id.edt_hotel_name, name);
		click(R.id.btn_search);
		tapRow((ListView) view(R.id.lv), R.id.txt_hotel_name, name, R.id.lay_root);
	}

	/**
	 * A new start of the app's process: what the process held in memory is gone (the main screen's
	 * page stack), the application object is created again from the saved preferences, and the app
	 * is started from its launcher.
	 */
	public static ActivityMain restart() {
		ActivityMain.sStack = null;
		RuntimeEnvironment.getApplication().onCreate();
		return launch();
	}

	/**
	 * Taps the row of a list whose text view shows the given text, at the view it listens on (0: the
	 * row itself).
	 */
	public static void tapRow(ListView lv, int textId, String text, int clickId) {
		for (View row : rows(lv)) {
			if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
				click(clickId == 0 ? row : row.findViewById(clickId));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Shows the home tab of the given screen by tapping the next tab's title, as often as it takes. */
	public static void tab(Class<? extends Activity> screen) {
		for (int i = 0; i < 4 && !screen.isInstance(top()); i++) {
			tap(ActivityPivotHomeMain.Instance.findViewById(R.id.lay_title), 200);
		}
		if (!screen.isInstance(top())) {
			throw new AssertionError("no tab " + screen.getSimpleName());
		}
	}

	/** Changes the city through 更改城市 on the screen in front, picking it from the city list. */
	public static void changeCity(String name) {
		click(R.id.txt_location_tip);
		tapRow((ListView) view(R.id.lv), R.id.txt_city_name, name, R.id.lay_city);
		wait(100);
	}

	/** Logs in through 账户 → 登录/注册, from home, and comes back to 账户. */
	public static void logIn(String mobile, String password) {
		tab(ActivitySubAccount.class);
		click(R.id.btn_account_login_register);
		wait(200);
		type(R.id.edit_phone, mobile);
		type(R.id.edit_password, password);
		click(R.id.btn_login);
		if (!"登录成功".equals(toast())) {
			throw new AssertionError("not logged in: " + toast());
		}
	}

	/** Back, as the device key sends it to the main screen. */
	public static void back() {
		ActivityMain.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ActivityMain.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** A tap at x on a view, as a finger gives it: down, then up. */
	public static void tap(View v, float x) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
		wait(600);
	}

	/** Starts each activity that the app has asked the system for since the last call. */
	public static Activity follow() {
		Activity last = null;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				last = Robolectric.buildActivity(type, next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
		return last;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the background work held from index from up to index to, each step's results taken in. */
	public static void finishHeld(List<Runnable> held, int from, int to) {
		for (int i = from; i < to; i++) {
			held.get(i).run();
			idle();
		}
	}

	/** Lets the app's clock run on by the given milliseconds, running what falls due. */
	public static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The screen in front: the innermost embedded activity of the main screen. */
	public static Activity top() {
		Activity a = ActivityMain.Instance;
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	/** A view of the screen in front, or else of the screens that hold it. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(int id) {
		for (Activity a = top(); a != null; a = a.getParent()) {
			View v = a.findViewById(id);
			if (v != null) {
				return (T) v;
			}
		}
		throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
	}

	public static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public static void click(int id) {
		click(view(id));
	}

	public static void click(View v) {
		v.performClick();
		idle();
	}

	public static void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog in front. */
	public static void answer(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		idle();
	}

	/**
	 * Waits, in real time as the app's own download thread takes it, until the download shown by the
	 * progress dialog in front has ended and the dialog is closed.
	 */
	public static void downloaded() throws InterruptedException {
		Dialog progress = dialog();
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (progress.isShowing()) {
			throw new AssertionError("the download has not ended");
		}
	}

	/** Picks an item of the list dialog in front. */
	public static void pick(int index) {
		shadowOf((AlertDialog) dialog()).clickOnItem(index);
		idle();
	}

	/** The rows of a list as its adapter builds them, headers and footers left out. */
	public static List<View> rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, lv));
		}
		return rows;
	}

	/** The list's "load more" footer when it is shown, else null. */
	public static View loadMore(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		for (int i = adapter.getCount() - lv.getFooterViewsCount(); i < adapter.getCount(); i++) {
			View footer = adapter.getView(i, null, lv);
			View more = footer.findViewById(R.id.foot_txt_load_more);
			if (more != null && footer.getVisibility() == View.VISIBLE && more.getVisibility() == View.VISIBLE) {
				return more;
			}
		}
		return null;
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(texts(g.getChildAt(i)));
			}
		}
		return out;
	}
}
