/*
 * Shows five theme tiles, each with a hotel count, and opens the theme hotel pivot screen for the
 * tile tapped. On every resume it blanks the counts, asks ActivityMain for the help mask until
 * hideMaskHelp has stored the flag, and sends one count query whose reply fills the tiles through
 * AsyncUpdateUI. Each tile has its own ThemeAnimThread that, at random intervals, posts
 * startThemeAnim to the UI thread. That call slides the tile's image and count between three
 * vertical offsets and records the new AnimState. Per-tile state and busy flags live in five
 * parallel fields, reached through switch helpers keyed by num 1 to 5.
 */
package com.brivezo.hotel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubThemeHotel extends ActivitySub implements View.OnClickListener,
		BrivezoAsyncServiceTask.IAsyncUpdateListener {

	/**
	 * Set in onCreate, which then reads this activity's own preferences through it.
	 */
	public static ActivitySubThemeHotel Instance;

	/**
	 * Passed to the async task and checked in AsyncUpdateUI, so only the count reply is handled
	 * there.
	 */
	private final static int TOKEN_QUERY_THEME_HOTEL_COUNT = 1;

	public final static String EXTRA_THEME = "extra_theme";

	private static final String ANIMATING = "anim";
	/**
	 * Tile numbers 1..5, used as Message.what, as the thread's num and as switch keys in the
	 * helpers; a number outside this range gets the helpers' defaults of null or false.
	 */
	private final static int THEME_1 = 1;
	private final static int THEME_2 = 2;
	private final static int THEME_3 = 3;
	private final static int THEME_4 = 4;
	private final static int THEME_5 = 5;

	/**
	 * Theme display names, in tile order.
	 */
	public final static String[] HOTEL_THEME = { "情侣必备", "别具一格", "品味奢华", "地方特色", "世外桃源" };

	private RelativeLayout layTheme1;
	private RelativeLayout layTheme2;
	private RelativeLayout layTheme3;
	private RelativeLayout layTheme4;
	private RelativeLayout layTheme5;

	private TextView txtTheme1Count;
	private TextView txtTheme2Count;
	private TextView txtTheme3Count;
	private TextView txtTheme4Count;
	private TextView txtTheme5Count;

	private Handler mHandler;

	private ThemeAnimThread thread1;
	private ThemeAnimThread thread2;
	private ThemeAnimThread thread3;
	private ThemeAnimThread thread4;
	private ThemeAnimThread thread5;

	private static final long DURATION = 2000;

	/**
	 * Six moves between the three offsets; each is built once in initAnim and shared by all five
	 * tiles.
	 */
	private TranslateAnimation taT2M; // top-middle
	private TranslateAnimation taT2B; // top-bottom
	private TranslateAnimation taM2T; // middle-top
	private TranslateAnimation taM2B; // middle-bottom
	private TranslateAnimation taB2T; // bottom-top
	private TranslateAnimation taB2M; // bottom-middle

	/**
	 * Tile heights in dp; onCreate uses 120 when BriveZoApp.ScreenHeight is 600 or more and 108
	 * below that.
	 */
	private static final int THEME_HEIGHT_HDPI = 120;
	private static final int THEME_HEIGHT_MDPI = 108;
	private int theme_height;
	private int theme_title_height;
	/**
	 * Where a tile's image and count sit: top at offset 0, middle raised by theme_title_height,
	 * bottom raised by theme_height. Every tile starts at top.
	 */
	private enum AnimState {
		top, middle, bottom
	}

	private AnimState state1 = AnimState.top;
	private AnimState state2 = AnimState.top;
	private AnimState state3 = AnimState.top;
	private AnimState state4 = AnimState.top;
	private AnimState state5 = AnimState.top;
	
	private boolean animLock = false;

	/**
	 * Busy flags, true for about DURATION after a ThemeAnimThread posts a move; while true,
	 * startThemeAnim ignores starts for that tile. They are written on the worker thread and read
	 * on the UI thread.
	 */
	private boolean theme1Anim = false;
	private boolean theme2Anim = false;
	private boolean theme3Anim = false;
	private boolean theme4Anim = false;
	private boolean theme5Anim = false;
	
	/**
	 * Copy of the stored KEY_FIRST flag, refreshed on each resume.
	 */
	private boolean showMaskHelp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_theme_hotel);
		Instance = this;

		// getPreferences gives a file private to this activity class; the field is static so
		// hideMaskHelp can write to it.
		sPreferenceFirst = Instance.getPreferences(MODE_PRIVATE);

		layTheme1 = (RelativeLayout) findViewById(R.id.lay_theme1);
		layTheme1.setOnClickListener(this);
		layTheme2 = (RelativeLayout) findViewById(R.id.lay_theme2);
		layTheme2.setOnClickListener(this);
		layTheme3 = (RelativeLayout) findViewById(R.id.lay_theme3);
		layTheme3.setOnClickListener(this);
		layTheme4 = (RelativeLayout) findViewById(R.id.lay_theme4);
		layTheme4.setOnClickListener(this);
		layTheme5 = (RelativeLayout) findViewById(R.id.lay_theme5);
		layTheme5.setOnClickListener(this);

		txtTheme1Count = (TextView) findViewById(R.id.txt_theme1_count);
		txtTheme2Count = (TextView) findViewById(R.id.txt_theme2_count);
		txtTheme3Count = (TextView) findViewById(R.id.txt_theme3_count);
		txtTheme4Count = (TextView) findViewById(R.id.txt_theme4_count);
		txtTheme5Count = (TextView) findViewById(R.id.txt_theme5_count);

		// Example: ScreenHeight 480 picks 108 and 54 dp, while 800 picks 120 and 60 dp. This must
		// run before initAnim, which bakes these pixel values into the animations.
		if (BriveZoApp.ScreenHeight < 600) {
			theme_height = BriveZoApp.dip2px(THEME_HEIGHT_MDPI);
			theme_title_height = BriveZoApp.dip2px(54);
		} else {
			theme_height = BriveZoApp.dip2px(THEME_HEIGHT_HDPI);
			theme_title_height = BriveZoApp.dip2px(60);
		}
		
		initAnim();

		// Maps msg.what 1..5 to startThemeAnim with that tile's stored state; other values are
		// ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case THEME_1:
					startThemeAnim(THEME_1, state1);
					break;
				case THEME_2:
					startThemeAnim(THEME_2, state2);
					break;
				case THEME_3:
					startThemeAnim(THEME_3, state3);
					break;
				case THEME_4:
					startThemeAnim(THEME_4, state4);
					break;
				case THEME_5:
					startThemeAnim(THEME_5, state5);
					break;
				}
			}
		};

		// One thread per tile, all started at once; each waits its own random delay before its
		// first move.
		thread1 = new ThemeAnimThread(THEME_1, mHandler);
		thread2 = new ThemeAnimThread(THEME_2, mHandler);
		thread3 = new ThemeAnimThread(THEME_3, mHandler);
		thread4 = new ThemeAnimThread(THEME_4, mHandler);
		thread5 = new ThemeAnimThread(THEME_5, mHandler);

		thread1.start();
		thread2.start();
		thread3.start();
		thread4.start();
		thread5.start();
	}
	
	/**
	 * Starts one move for tile num from the given state, unless the tile is marked busy. A coin
	 * flip picks one of the two other positions, so a tile never stays put: from top, 0 goes to
	 * bottom and 1 to middle. The image and the count share the same animation object. changeState
	 * records the target, so the next call begins where fillAfter left the views.
	 */
	private void startThemeAnim(int num, AnimState state) {
		if(!getThemeAnimating(num)){
			View layTheme = getLayTheme(num);
			ImageView img = (ImageView) layTheme.findViewById(R.id.img_theme);
			TextView txtView = getTextTheme(num);
			
			layTheme.clearAnimation();
			img.clearAnimation();
			
			int i = new Random().nextInt(2);
			if (state == AnimState.top) {
				if (i == 0) {
					img.startAnimation(taT2B);
					txtView.startAnimation(taT2B);
					changeState(num, AnimState.bottom);
				} else {
					img.startAnimation(taT2M);
					txtView.startAnimation(taT2M);
					changeState(num, AnimState.middle);
				}
			} else if (state == AnimState.middle) {
				if (i == 0) {
					img.startAnimation(taM2B);
					txtView.startAnimation(taM2B);
					changeState(num, AnimState.bottom);
				} else {
					img.startAnimation(taM2T);
					txtView.startAnimation(taM2T);
					changeState(num, AnimState.top);
				}
			} else if (state == AnimState.bottom) {
				if (i == 0) {
					img.startAnimation(taB2M);
					txtView.startAnimation(taB2M);
					changeState(num, AnimState.middle);
				} else {
					img.startAnimation(taB2T);
					txtView.startAnimation(taB2T);
					changeState(num, AnimState.top);
				}
			}
		}
		
	}
	
	/**
	 * Builds the six moves as vertical deltas between offsets 0, -theme_title_height and
	 * -theme_height. Each lasts DURATION ms and uses fillAfter, so the view stays at its end
	 * point. Example: on a tall screen taM2B runs from the pixel value of -60 dp to that of -120
	 * dp.
	 */
	private void initAnim(){
		taT2M = new TranslateAnimation(0, 0, 0, -theme_title_height);
		taT2M.setDuration(DURATION);
		taT2M.setFillAfter(true);
		taT2B = new TranslateAnimation(0, 0, 0, -theme_height);
		taT2B.setDuration(DURATION);
		taT2B.setFillAfter(true);

		taM2T = new TranslateAnimation(0, 0, -theme_title_height, 0);
		taM2T.setDuration(DURATION);
		taM2T.setFillAfter(true);
		taM2B = new TranslateAnimation(0, 0, -theme_title_height, -theme_height);
		taM2B.setDuration(DURATION);
		taM2B.setFillAfter(true);

		taB2M = new TranslateAnimation(0, 0, -theme_height, -theme_title_height);
		taB2M.setDuration(DURATION);
		taB2M.setFillAfter(true);
		taB2T = new TranslateAnimation(0, 0, -theme_height, 0);
		taB2T.setDuration(DURATION);
		taB2T.setFillAfter(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Blank the counts so values from an earlier visit do not show before the new reply
		// arrives.
		txtTheme1Count.setText("");
		txtTheme2Count.setText("");
		txtTheme3Count.setText("");
		txtTheme4Count.setText("");
		txtTheme5Count.setText("");

		// Defaults to false, so the help mask is asked for on every resume until hideMaskHelp has
		// stored true.
		showMaskHelp = sPreferenceFirst.getBoolean(KEY_FIRST, false);
		if (!showMaskHelp) {
			ActivityMain.showMaskHelp(ActivitySubThemeHotel.class);
		}

		// One query per resume; the reply arrives in AsyncUpdateUI with
		// TOKEN_QUERY_THEME_HOTEL_COUNT.
		sendQueryThemeHotelCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tiles' threads end with this screen.
		for (ThemeAnimThread thread : new ThemeAnimThread[] { thread1, thread2, thread3, thread4, thread5 }) {
			thread.run = false;
			thread.interrupt();
		}
	}

	@Override
	public void onClick(View v) {
		// Tiles map to 0-based indexes 0..4 for the pivot screen, one less than their tile number;
		// theme stays -1 for any other view id.
		int theme = -1;

		switch (v.getId()) {
		case R.id.lay_theme1:
			theme = 0;
			break;
		case R.id.lay_theme2:
			theme = 1;
			break;
		case R.id.lay_theme3:
			theme = 2;
			break;
		case R.id.lay_theme4:
			theme = 3;
			break;
		case R.id.lay_theme5:
			theme = 4;
			break;
		}

		navigateToPivotThemeHotel(theme);
	}

	private void sendQueryThemeHotelCount() {
		ServiceParameters params = new ServiceParameters();
		params.add("action", "app_query_theme_hotel_count");
		params.add("city_id", BriveZoApp.getCityId());

		BrivezoService service = new BrivezoService(this, HttpUtil.DEFAULT_HOST, params);
		BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(TOKEN_QUERY_THEME_HOTEL_COUNT, service, this);
		task.execute();
	}

	private void navigateToPivotThemeHotel(int theme) {
		// Nothing opens unless ActivityMain reports a usable city id.
		if (ActivityMain.checkCityIdAvaliable()) {
			ActivityPivotHomeMain.sJump = 0;
			Intent intent = new Intent(this, ActivityPivotHomeThemeHotel.class);
			// a new pivot each time, so its lists query the city now chosen; back to it from a
			// hotel keeps it, as the flag is gone from the intent kept on the stack
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Static hand-off of the chosen index, set before showActivityNext opens the screen.
			ActivityPivotHomeThemeHotel.sJump = theme;
			ActivityMain.showActivityNext(intent);
			intent.setFlags(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bDown = false;

		// Back is consumed and routed to ActivityMain.showActivityPre, so the default handling
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.w("onKeyDown Back.");
			ActivityMain.showActivityPre();
			bDown = true;
		} else {
			bDown = super.onKeyDown(keyCode, event);
		}

		return bDown;
	}

	/**
	 * Writes tile num's busy flag; it is called only from ThemeAnimThread.
	 */
	private void changeThemeAnimating(int num, boolean anim) {
		switch (num) {
		case THEME_1:
			theme1Anim = anim;
			break;
		case THEME_2:
			theme2Anim = anim;
			break;
		case THEME_3:
			theme3Anim = anim;
			break;
		case THEME_4:
			theme4Anim = anim;
			break;
		case THEME_5:
			theme5Anim = anim;
			break;
		}
	}

	/**
	 * Records a tile's position once startThemeAnim has started a move; numbers outside 1..5
	 * change nothing.
	 */
	private void changeState(int num, AnimState state) {
		switch (num) {
		case THEME_1:
			state1 = state;
			break;
		case THEME_2:
			state2 = state;
			break;
		case THEME_3:
			state3 = state;
			break;
		case THEME_4:
			state4 = state;
			break;
		case THEME_5:
			state5 = state;
			break;
		}
	}

	/**
	 * This and the lookups below return null, or false, for numbers outside 1..5.
	 */
	private View getLayTheme(int num) {
		RelativeLayout layTheme = null;

		switch (num) {
		case THEME_1:
			layTheme = layTheme1;
			break;
		case THEME_2:
			layTheme = layTheme2;
			break;
		case THEME_3:
			layTheme = layTheme3;
			break;
		case THEME_4:
			layTheme = layTheme4;
			break;
		case THEME_5:
			layTheme = layTheme5;
			break;
		}

		return layTheme;
	}

	private TextView getTextTheme(int num) {
		TextView txtTheme = null;

		switch (num) {
		case THEME_1:
			txtTheme = txtTheme1Count;
			break;
		case THEME_2:
			txtTheme = txtTheme2Count;
			break;
		case THEME_3:
			txtTheme = txtTheme3Count;
			break;
		case THEME_4:
			txtTheme = txtTheme4Count;
			break;
		case THEME_5:
			txtTheme = txtTheme5Count;
			break;
		}

		return txtTheme;
	}

	/**
	 * Called inside the worker's posted Runnable, so the state is read on the UI thread when the
	 * move starts, not when it is posted.
	 */
	private AnimState getLayState(int num) {
		AnimState state = null;

		switch (num) {
		case THEME_1:
			state = state1;
			break;
		case THEME_2:
			state = state2;
			break;
		case THEME_3:
			state = state3;
			break;
		case THEME_4:
			state = state4;
			break;
		case THEME_5:
			state = state5;
			break;
		}

		return state;
	}

	private boolean getThemeAnimating(int num) {
		boolean animating = false;

		switch (num) {
		case THEME_1:
			animating = theme1Anim;
			break;
		case THEME_2:
			animating = theme2Anim;
			break;
		case THEME_3:
			animating = theme3Anim;
			break;
		case THEME_4:
			animating = theme4Anim;
			break;
		case THEME_5:
			animating = theme5Anim;
			break;
		}

		return animating;
	}

	@Override
	public void AsyncUpdateUI(int token, String queryId, BrivezoServiceResult result) {
		if (token == TOKEN_QUERY_THEME_HOTEL_COUNT) {
			if (result != null) {
				int status = result.getStatus();

				try {
					if (status == 0) {
						JSONObject object = result.getJsonObject();

						if (object.has("theme_hotel_count")) {
							JSONArray array = object.getJSONArray("theme_hotel_count");

							// All five tiles are reset to zero first, so any theme missing from
							// the array shows zero. Entries then overwrite by theme number 1..5;
							// other numbers are skipped, and a repeated theme keeps its last
							// count. Example: [{"theme":2,"count":"14"}] puts 14 on tile 2 and 0
							// on the rest.
							txtTheme1Count.setText("0家");
							txtTheme2Count.setText("0家");
							txtTheme3Count.setText("0家");
							txtTheme4Count.setText("0家");
							txtTheme5Count.setText("0家");

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								int theme = obj.getInt("theme");
								String count = obj.getString("count");

								if (theme == 1) {
									txtTheme1Count.setText(count + "家");
								} else if (theme == 2) {
									txtTheme2Count.setText(count + "家");
								} else if (theme == 3) {
									txtTheme3Count.setText(count + "家");
								} else if (theme == 4) {
									txtTheme4Count.setText(count + "家");
								} else if (theme == 5) {
									txtTheme5Count.setText(count + "家");
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Static, so it holds the preferences of the last created instance; it stays null until
	 * onCreate runs.
	 */
	private static SharedPreferences sPreferenceFirst;

	private static final String KEY_FIRST = "first";

	/**
	 * 隐藏引导面板
	 */
	public static void hideMaskHelp() {
		// Needs onCreate to have set sPreferenceFirst. It stores true under KEY_FIRST so later
		// resumes stop asking for the help mask, and commit writes synchronously.
		final SharedPreferences.Editor editor = sPreferenceFirst.edit();
		editor.putBoolean(KEY_FIRST, true);
		editor.commit();
	}

	/**
	 * Per-tile timer. It is an inner class so it can call the activity's startThemeAnim,
	 * getLayState and runOnUiThread, and run is volatile so the loop sees onDestroy's false.
	 */
	class ThemeAnimThread extends Thread {

		private volatile boolean run = true;
		private int num;
		private Handler mHandler;

		private Random random;

		public ThemeAnimThread(int num, Handler mHandler) {
			this.num = num;
			this.mHandler = mHandler;

			Date now = new Date();
			// Seeding with num plus the current time gives the five threads, created within the
			// same moment, different sequences.
			random = new Random(num + now.getTime());
		}

		@Override
		public void run() {

			// First delay: nextInt(7) gives 0..6, so time is 100..700 and the sleep below lasts
			// 1000..7000 ms. For example, 2 gives 300, a 3 s wait.
			int time = (random.nextInt(7) * 100 + 100);

			while (run) {
				try {
					sleep(time * 10);

					// Later waits: time is 300..1200, so 3000..12000 ms pass between moves, plus
					// the 2000 ms busy span below.
					time = (random.nextInt(10) * 100 + 300);

					Message msg = new Message();
					msg.what = num;

					// The move itself runs on the UI thread, which looks up the state when the
					// Runnable runs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startThemeAnim(num, getLayState(num));
						}
					});

					// startThemeAnim returns at once for a busy tile, so the flag is set only
					// after this short pause, giving the posted move time to start first.
					sleep(10);

					// mark the theme busy for the rest of the animation
					changeThemeAnimating(num, true);

					// With the 10 ms above, the busy span equals DURATION, the length of every
					// move.
					sleep(DURATION - 10);

					changeThemeAnimating(num, false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
