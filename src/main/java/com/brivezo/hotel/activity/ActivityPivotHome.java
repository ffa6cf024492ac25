/*
 * Hosts a row of embedded sub-activities under a horizontally scrolling title strip, pairing each
 * class in mActivitySubArray with a title in mTitleArray; a subclass must supply both before
 * initPivotHome runs. showActivity starts the chosen class through the LocalActivityManager and
 * swaps its window's decor view into the ViewSwitcher. The title strip is a LinearLayout of
 * arraylength+1 TextViews whose texts and widths are rotated so the current title sits in slot 1,
 * while slot 0 repeats the last slot. Drags on the content or the title scroll both, and on
 * release either animate back with SlideAnimation or call moveNext/movePrevious, which switch the
 * page, animate the title, then rotate the slot arrays and reset the title offset to 0.
 * deltaContent, deltaTitle, padLeft and padRight are shared by the touch handlers, the animations
 * and the rotation code, and lockSwitchEnable blocks switches and drags for 500 ms after each
 * switch.
 */
package com.brivezo.hotel.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;

public abstract class ActivityPivotHome extends ActivityGroup {
	
	/**
	 * Set to this in onCreate and used as the Context for intents, animations and title TextViews;
	 * it is null before that.
	 */
	public ActivityPivotHome Instance;
	/**
	 * Title-bar movement, in pixels, below which a touch still counts as a tap rather than a drag.
	 */
	private static final int DISTANCE_CLICK = 20;
	
	/**
	 * Divisor for release thresholds: a content drag must pass a quarter of the screen width, and
	 * a title drag a quarter of the edge slot width, to switch pages.
	 */
	public static final int SLIDE_PASS = 4;
	private static final int DURATION_SLIDE_BACK = 300;
	private static final long DURATION_SLIDE_TITLE = 300;
	
	public boolean slideEnable = true;
	
	/**
	 * -1 marks that no ACTION_DOWN position is recorded for the current content gesture.
	 */
	private float downXContent = -1;
	private float downXTitle;
	
	/**
	 * Divisors applied to title drag offsets, to positive and negative offsets respectively; they
	 * stay 1 until adjustTitleSlideResistance runs.
	 */
	private float titleLeftSlideResistance = 1;
	private float titleRightSlideResistance = 1;
	
	/**
	 * Last drag offsets of content and title; release handling and SlideAnimation start from them,
	 * so they must be read before being reset.
	 */
	private float deltaContent;
	private float deltaTitle;
	
	public enum AnimTarget { title, content }
	public enum AnimDirection { left, right, none }
	public enum TouchMode { drag, click }
	private TouchMode titleTouchMode;
	
	/**
	 * Guards slideTitleLeft/Right; lockSwitchEnable clears both this flag and slideEnable for 500
	 * ms.
	 */
	private boolean switchEnable = true;
	/**
	 * When true, the delayed start in onCreate skips showing the first sub-activity once and then
	 * clears the flag.
	 */
	protected boolean notShowActivity = false;
	
	protected LinearLayout layTitle;
	protected ViewGroup layRoot;
	protected ViewSwitcher mSwitcher;
	
	/**
	 * Number of sub-activities; the title arrays have one extra slot, slot 0, which mirrors slot
	 * arraylength after every update.
	 */
	protected int arraylength;
	/**
	 * Base widths in pixels: index 0 is the width of the last title, and index k is that of
	 * mTitleArray[k-1]; they do not change after initPivotHome.
	 */
	protected int[] mTxtWidthArray;
	/**
	 * Widths and texts the title TextViews show now, rotated after each switch so slot 1 holds the
	 * current page's title.
	 */
	protected int[] mTxtWidthArrayCurrent;
	protected int[] mTxtWidthArrayTemp;
	/**
	 * Not allocated here; a subclass fills it with one title per entry of mActivitySubArray, in
	 * the same order.
	 */
	protected CharSequence[] mTitleArray;
	protected CharSequence[] mTitleArrayCurrent;
	protected CharSequence[] mTitleArrayTemp;
	protected TextView[] mTxtTitleArray;
	/**
	 * Index into mActivitySubArray of the shown page, or -1 before the first showActivity.
	 */
	protected int mCurrentIndex;
	/**
	 * Widths of slot 0 and slot 1; they bound how far the title may be dragged and set the
	 * resistance.
	 */
	protected int padLeft;
	protected int padRight;
	
	private Handler mHandler;
	private LocalActivityManager mManager;
	
	/**
	 * Class last shown; asking for the same class again does nothing.
	 */
	private Class<?> lastType;

	protected Class<?>[] mActivitySubArray;
	
	/**
	 * setPivotInfo must set the layout before initPivotHome looks up the title and switcher views.
	 * Both touch listeners return true, so every event of a gesture reaches the handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		setPivotInfo();
		mManager = getLocalActivityManager();
		mHandler = new Handler();
		initPivotHome();
		
		mCurrentIndex = -1;
		
		layTitle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTitleBarTouch(event);
				return true;
			}
		});
		mSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onContentTouch(event);
				return true;
			}
		});
		// Runs 100 ms later; the screen size is read here if still 0, and resistance is recomputed
		// because the call in initPivotHome may have used a zero width.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActivityPivotHome.this.setTitleOffset(0);
				if(!notShowActivity)
					showActivity(mActivitySubArray[0], AnimDirection.none);
				else {
					notShowActivity = false;
				}
				if(BriveZoApp.ScreenWidth == 0) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率
					BriveZoApp.ScreenHeight = dm.heightPixels;  
					BriveZoApp.ScreenWidth = dm.widthPixels; 
				}
				adjustTitleSlideResistance();
			}
			
		}, 100);
	}
	
	/**
	 * Default layout; an overriding subclass must still provide lay_title and vs_switcher.
	 */
	protected void setPivotInfo() {
		setContentView(R.layout.activity_pivot_home);
	}
	
	@Override protected void onResume() {
		super.onResume();
	}
	
	protected void register(String parent, ActivityPivotHome pivot) {
		BriveZoApp.registerPivot(parent, pivot);
	}
	
	/**
	 * A title's width is (characters × 40 + 15) dp converted to pixels, so a 4-character title is
	 * 175 dp. Slot 0 gets the last title, so a rightward drag reveals it; slots 1..arraylength
	 * take the titles in order.
	 */
	protected void initPivotHome() {
		arraylength = mActivitySubArray.length;
		
		layTitle = (LinearLayout) findViewById(R.id.lay_title);
		mSwitcher = (ViewSwitcher) findViewById(R.id.vs_switcher);
		mTxtWidthArray = new int[arraylength+1];
		mTxtWidthArrayCurrent = new int[arraylength+1];
		mTxtWidthArrayTemp = new int[arraylength+1];
		mTitleArrayCurrent = new CharSequence[arraylength+1];
		mTitleArrayTemp = new CharSequence[arraylength+1];
		mTxtTitleArray = new TextView[arraylength+1];
		for(int i = 0; i <= arraylength; i++) {
			if(i == 0) {
				mTxtWidthArray[i] = (mTitleArray[arraylength - 1].length()) * 40 + 15;
				mTxtWidthArray[i] = BriveZoApp.dip2px(mTxtWidthArray[i]);
				mTxtWidthArrayCurrent[i] = mTxtWidthArray[i];
				mTitleArrayCurrent[i] = mTitleArray[arraylength-1];
			}else{
				mTxtWidthArray[i] = (mTitleArray[i-1].length()) * 40 + 15;
				mTxtWidthArray[i] = BriveZoApp.dip2px(mTxtWidthArray[i]);
				mTxtWidthArrayCurrent[i] = mTxtWidthArray[i];
				mTitleArrayCurrent[i] = mTitleArray[i-1];
			}
		}

		for(int i = 0; i < arraylength+1; i++) {
			TextView tv = new TextView(Instance);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
			tv.setMaxLines(1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTxtWidthArray[i], LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setText(mTitleArrayCurrent[i]);
			tv.setLayoutParams(lp);
			mTxtTitleArray[i] = tv;
			// Slot 1 is highlighted; colors are set only here, so the rotation moves texts into
			// slot 1 instead of recoloring.
			if(i == 1)
				tv.setTextColor(Color.rgb(0, 163, 231));
			else
				tv.setTextColor(Color.rgb(136, 136, 136));
			layTitle.addView(tv);
		}

		padLeft = mTxtWidthArray[0];
		padRight = mTxtWidthArray[1];
		
		adjustTitleSlideResistance();
	}
	
	/**
	 * clickX counts from the strip's left edge, where slot 1 begins at title offset 0. With slot
	 * widths 200 and 300, a tap at 350 falls in slot 2 and slides left by 1; a tap in slot 1 asks
	 * for a move of 0, which slideTitleLeft ignores.
	 */
	private void performClick(float clickX) {
		int init=0;
		for(int i = 0; i < arraylength; i++) {
			if(clickX >= init && clickX < (init + mTxtWidthArrayCurrent[i+1])) {
				slideTitleLeft(i);
				break;
			}else{
				init += mTxtWidthArrayCurrent[i+1];
			}
		}
	}
	
	/**
	 * 
	 * @param type: the next activity
	 * @param direct： animiations
	 */
	public void showActivity(Class<?> type, AnimDirection direct) {
		// Does nothing when type equals lastType, so mCurrentIndex is also left untouched then.
		if(lastType == null || lastType != type) {
			lastType = type;
			Intent inte = new Intent(Instance, type);
			// 之前已经设过为 如果已经等于 跳转后面就不再设置了
			if (!(inte.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
				inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);				
			}
			if(type == ActivitySubHotelLocation.class)
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(type == ActivitySubHotelLocationBidSuccess.class)
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(type == ActivitySubExplore.class)
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// AnimDirection.none leaves both animations null, so the switch is instant.
			Animation outAnim=null;
			Animation inAnim=null;
			if(direct == AnimDirection.left){
				outAnim = AnimationUtils.loadAnimation(Instance, R.anim.slide_left_out);
				inAnim = AnimationUtils.loadAnimation(Instance, R.anim.slide_left_in);
			}
			else if(direct == AnimDirection.right){
				outAnim = AnimationUtils.loadAnimation(Instance, R.anim.slide_right_out);
				inAnim = AnimationUtils.loadAnimation(Instance, R.anim.slide_right_in);
			}
			
			Instance.mSwitcher.setInAnimation(inAnim);
			Instance.mSwitcher.setOutAnimation(outAnim);
			
			// The class name is the LocalActivityManager id, so repeated calls for a class refer
			// to the same embedded activity. Its decor view replaces the hidden frame's contents,
			// and is scrolled to 0 so no drag offset carries over, before showNext plays the
			// animations.
			ViewGroup nextFrame = (ViewGroup) Instance.mSwitcher.getNextView();
			Window window = mManager.startActivity(inte.getComponent().getClassName(),
					inte);
			nextFrame.removeAllViews();
			layRoot = (ViewGroup) window.getDecorView();
			nextFrame.addView(layRoot);
			layRoot.scrollTo(0, 0);
			Instance.mSwitcher.showNext();
			setCurrentindex(type);
		}
	}
	
	/**
	 * 
	 * @param type: the next activity
	 */
	public void instantlyShowActivity(Class<?> type) {
		// Like showActivity, but without animation or the SINGLE_TOP default, and it first jumps
		// the title strip to the class's slot; type must be listed in mActivitySubArray.
		if(lastType == null || lastType != type) {
			lastType = type;
			int index = getIndexByClass(type);
			setTitleToIndex(index);
			
			Intent inte = new Intent(Instance, type);
			if(type == ActivitySubHotelLocation.class)
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(type == ActivitySubHotelLocationBidSuccess.class)
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(type == ActivitySubExplore.class)
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Instance.mSwitcher.setInAnimation(null);
			Instance.mSwitcher.setOutAnimation(null);
			
			ViewGroup nextFrame = (ViewGroup) Instance.mSwitcher.getNextView();
			Window window = mManager.startActivity(inte.getComponent().getClassName(),
					inte);
			nextFrame.removeAllViews();
			layRoot = (ViewGroup) window.getDecorView();
			nextFrame.addView(layRoot);
			layRoot.scrollTo(0, 0);
			Instance.mSwitcher.showNext();
			setCurrentindex(type);
		}
	}
	
	/**
	 * Rotates the strip so slot 1 shows mTitleArray[index]. Width index is shifted by one because
	 * mTxtWidthArray[k+1] belongs to title k. With arraylength 3 and index 1, slots 1..3 get
	 * titles 1, 2, 0, and slot 0 copies title 0.
	 */
	private void setTitleToIndex(int index) {
		int i;
		for(i = 0; i < (arraylength - index); i++){
			mTitleArrayCurrent[i+1] = mTitleArray[i+index];
			mTxtWidthArrayCurrent[i+1] = mTxtWidthArray[i+1+index];
		}
		for(i = (arraylength - index); i < arraylength; i++){
			mTitleArrayCurrent[i+1] = mTitleArray[i-(arraylength - index)];
			mTxtWidthArrayCurrent[i+1] = mTxtWidthArray[i-(arraylength - index)+1];
		}

		mTitleArrayCurrent[0] = mTitleArrayCurrent[arraylength];
		mTxtWidthArrayCurrent[0] = mTxtWidthArrayCurrent[arraylength];
		
		// The TextViews are updated 10 ms later, followed by the pad, resistance and offset
		// resets.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i <= arraylength; i++) {
					mTxtTitleArray[i].setText(mTitleArrayCurrent[i]);
					setTitleWidth(mTxtTitleArray[i], mTxtWidthArrayCurrent[i]);
					Log.d("No." + "i, txt: " + mTitleArrayCurrent[i]);
				}
				padLeft = mTxtWidthArrayCurrent[0];
				padRight = mTxtWidthArrayCurrent[1];

				adjustTitleSlideResistance();
				Log.d("padLeft: " + padLeft);
				setTitleOffset(0);
			}
		}, 10);
	}
	
	/**
	 * Leaves mCurrentIndex unchanged when the class is not listed.
	 */
	protected void setCurrentindex(Class<?> type) {
		for(int i = 0; i < arraylength; i++) {
			if(mActivitySubArray[i] == type) {
				mCurrentIndex = i;
				break;
			}
		}
	}
	
	/**
	 * Matches by class identity and returns -1 when absent.
	 */
	private int getIndexByClass(Class<?> type) {
		for(int i = 0; i < arraylength; i++) {
			if(mActivitySubArray[i] == type)
				return i;
		}
		Log.w("pivot不包含此类型");
		return -1;
	}
	
	// 相对
	private void setContentOffset(int offset) {
		// Scrolling to a negative x draws the content shifted right, so a positive offset moves
		// the page right.
		layRoot.scrollTo(-offset, 0);
	}
	
	// 绝对
	private void setTitleOffset(int offset) {
		// At offset 0, scrollX equals padLeft, hiding slot 0 so slot 1 starts at the left edge;
		// offset padLeft shows slot 0 fully, and offset -padRight scrolls slot 1 out.
		layTitle.scrollTo(-offset + padLeft, 0);
	}
	
	/**
	 * Reassigning the params makes the view lay itself out again with the new width.
	 */
	private void setTitleWidth(View view, int width) {
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
		p.width = width;
		view.setLayoutParams(p);
	}
	
	protected void adjustTitleSlideResistance() {
		// Screen width over edge slot width, times 1.2: with a 1200 px screen and padLeft 300 the
		// factor is 4.8, so a 480 px positive drag moves the title 100 px.
		titleLeftSlideResistance = (float) (BriveZoApp.ScreenWidth / padLeft * 1.2);
		titleRightSlideResistance = (float) (BriveZoApp.ScreenWidth / padRight *  1.2);
	}
	
	/**
	 * Rotates one slot right; the index decreases with wraparound, so index 0 becomes
	 * arraylength-1.
	 */
	public void moveNext() {
		slideTitleRight(1);
	}
	
	/**
	 * Rotates one slot left; the index increases with wraparound, so the last index becomes 0.
	 */
	public void movePrevious() {
		slideTitleLeft(1);
	}
	
	public void slideTitleRight(int move) {
		// Accepts move from 1 to length-1, and only while no switch is locked.
		if (move >= mActivitySubArray.length || move <= 0 || !switchEnable)
			return;
		lockSwitchEnable();
		// index after
		int index1 = mCurrentIndex + 1;
		// index before
		if (mCurrentIndex >= move) {
			int index2 = mCurrentIndex - move;
		}
		// Sum of the widths of the last move slots, which the rotation brings to the front.
		int moveLength = 0;
		for(int i = arraylength; i > (arraylength - move); i--) {
			moveLength += mTxtWidthArrayCurrent[i];
		}
		
		// With arraylength 4, index 1 and move 2, the index wraps to 4 - (2 - 1) = 3.
		if (mCurrentIndex >= move) {
			mCurrentIndex -= move;
		} else {
			mCurrentIndex = arraylength - (move - mCurrentIndex);
		}
		
		showActivity(mActivitySubArray[mCurrentIndex], AnimDirection.right);
		// Animates from the current drag offset to moveLength. With move 1, moveLength equals
		// padLeft, so the strip ends with scrollX 0 and slot 0 in view, the same picture the
		// rotation then shows at offset 0.
		SlideAnimation anim = new SlideAnimation(AnimTarget.title, (int) deltaTitle, moveLength);
		anim.setDuration(DURATION_SLIDE_TITLE);
		layTitle.startAnimation(anim);
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd(Animation animation) {
				// Posted 10 ms after the end callback, so the rotation runs after the animation's
				// final frame handling returns.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Rotates the slots right by move: the last move slots wrap to the front, in
						// their order. With move 1, as moveNext passes, slot 1 takes the last title
						// and the rest shift right by one.
						for(int i = 1; i <= move; i++) {
							mTxtWidthArrayTemp[i] = mTxtWidthArrayCurrent[arraylength-move+i];
							mTitleArrayTemp[i] = mTitleArrayCurrent[arraylength-move+i];
						}
						for(int i = move+1; i <= arraylength; i++) {
							mTxtWidthArrayTemp[i] = mTxtWidthArrayCurrent[i-move];
							mTitleArrayTemp[i] = mTitleArrayCurrent[i-move];
						}
						for(int i = 1; i <= arraylength; i++) {
							mTxtWidthArrayCurrent[i] = mTxtWidthArrayTemp[i];
							mTitleArrayCurrent[i] = mTitleArrayTemp[i];
						}
						
						// Slot 0 must keep mirroring the new last slot for the next rightward
						// reveal.
						mTxtWidthArrayCurrent[0] = mTxtWidthArrayCurrent[arraylength];
						mTitleArrayCurrent[0] = mTitleArrayCurrent[arraylength];
						
						for(int i = 0; i <= arraylength; i++) {
							mTxtTitleArray[i].setText(mTitleArrayCurrent[i]);
							setTitleWidth(mTxtTitleArray[i], mTxtWidthArrayCurrent[i]);
							Log.d("left, txt: " + i+mTitleArrayCurrent[i] + ", length: " + mTxtWidthArrayCurrent[i]);
						}
						padLeft = mTxtWidthArrayCurrent[0];
						padRight = mTxtWidthArrayCurrent[1];
						Log.d("padLeft: " + padLeft);
						
						updateTitleSpan();
						adjustTitleSlideResistance();
						// 把偏移置为0 
						setTitleOffset(0);
					}
				}, 10);
				
			}
		});
	}
	
	/**
	 * Accepts move up to the full length; move equal to arraylength leaves the index and the slot
	 * order unchanged.
	 */
	public void slideTitleLeft(int move) {
		if (move > mActivitySubArray.length || move <= 0 || !switchEnable)
			return;
		lockSwitchEnable();
		// Sum of the widths of slots 1..move, which scroll off to the left.
		int moveLength = 0;
		for(int i = 0; i < move; i++)
			moveLength += mTxtWidthArrayCurrent[i+1];
		// Wraps past the end: with arraylength 4, index 3 and move 1, the index becomes 1 - 0 - 1
		// = 0.
		if ((arraylength - 1) - mCurrentIndex >= move) {
			mCurrentIndex += move;
		} else {
			mCurrentIndex = (move - ((arraylength - 1) - mCurrentIndex)) - 1;
		}
		showActivity(mActivitySubArray[mCurrentIndex], AnimDirection.left);
		
		// With move 1, the end offset is minus the width of slot 1, so scrollX becomes padLeft
		// plus that width and slot 2 reaches the left edge, matching the strip after rotation.
		SlideAnimation anim = new SlideAnimation(AnimTarget.title, (int) deltaTitle, -moveLength);
		anim.setDuration(DURATION_SLIDE_TITLE);
		layTitle.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Rotates left by move: slots after move shift to the front and the first
						// move slots wrap to the end, so with arraylength 3 and move 1, [A,B,C]
						// becomes [B,C,A].
						for(int i = 1; i < arraylength+1-move; i++) {
							mTxtWidthArrayTemp[i] = mTxtWidthArrayCurrent[move+i];
							mTitleArrayTemp[i] = mTitleArrayCurrent[move+i];
						}
						for(int i = arraylength+1-move; i <= arraylength; i++) {
							mTxtWidthArrayTemp[i] = mTxtWidthArrayCurrent[i-(arraylength-move)];
							mTitleArrayTemp[i] = mTitleArrayCurrent[i-(arraylength-move)];
						}
						
						for(int i = 1; i <= arraylength; i++) {
							mTxtWidthArrayCurrent[i] = mTxtWidthArrayTemp[i];
							mTitleArrayCurrent[i] = mTitleArrayTemp[i];
						}
						
						mTxtWidthArrayCurrent[0] = mTxtWidthArrayCurrent[arraylength];
						mTitleArrayCurrent[0] = mTitleArrayCurrent[arraylength];
						
						for(int i = 0; i <= arraylength; i++) {
							mTxtTitleArray[i].setText(mTitleArrayCurrent[i]);
							setTitleWidth(mTxtTitleArray[i], mTxtWidthArrayCurrent[i]);
							Log.d("left, txt: " + i+mTitleArrayCurrent[i] + ", length: " + mTxtWidthArrayCurrent[i]);
						}
						padLeft = mTxtWidthArrayCurrent[0];
						padRight = mTxtWidthArrayCurrent[1];
						updateTitleSpan();
						adjustTitleSlideResistance();
						Log.d("padLeft: " + padLeft);
						setTitleOffset(0);
					}
				}, 10);
			}
		});
	}
	
	/**
	 * Hook called after each rotation, once the texts and widths are updated; empty here.
	 */
	protected void updateTitleSpan() { }
	
	public void onContentTouch(MotionEvent event) {
		if (!slideEnable || layRoot == null)
			return;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downXContent = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A move with no recorded down takes this point as the start and draws nothing.
			if (downXContent == -1) {
				downXContent = event.getX();
				return;
			}
			// Content follows the finger at 1/1.2: a 120 px drag to the right gives offset 100.
			// The title gets the same offset divided by the side's resistance and clamped to
			// [-padRight, padLeft].
			deltaContent = (float) (-(downXContent - event.getX()) / 1.2);
			setContentOffset((int) deltaContent);
			deltaTitle = deltaContent;
			if (deltaTitle > 0) {
				deltaTitle /= titleLeftSlideResistance;
			}
			if (deltaTitle < 0) {
				deltaTitle /= titleRightSlideResistance;
			}
			if (deltaTitle > padLeft) {
				deltaTitle = padLeft;
			}
			if (deltaTitle < -padRight) {
				deltaTitle = -padRight;
			}
			setTitleOffset((int) deltaTitle);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean slideBack = false;
			// With a 1080 px screen the threshold is 270, so a 360 px rightward drag (offset 300)
			// calls moveNext, which lowers the index; shorter drags slide back.
			if (deltaContent > BriveZoApp.ScreenWidth / SLIDE_PASS) {
				moveNext();
			} else if (deltaContent > 0) {
				slideBack = true;
			}
			if (deltaContent < -BriveZoApp.ScreenWidth / SLIDE_PASS) {
				movePrevious();
			} else if (deltaContent < 0) {
				slideBack = true;
			}
			// Content and title are animated back to 0 from their drag offsets.
			if (slideBack) {
				layRoot.clearAnimation();
				contentSlideBack();
				SlideAnimation anim = new SlideAnimation(AnimTarget.title,
						(int) deltaTitle, 0);
				anim.setDuration(DURATION_SLIDE_TITLE);
				layTitle.startAnimation(anim);
			}
			// deltaTitle is not reset here.
			downXContent = -1;
			deltaContent = 0;
		}
	}
	
	/**
	 * For gestures reported from inside the content; same flow as onContentTouch, except the
	 * offset is added to the content's current scroll.
	 */
	public void onInnerContentTouch(MotionEvent event) {
		if (!slideEnable || layRoot == null)
			return;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downXContent = event.getX();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (downXContent == -1) {
				downXContent = event.getX();
				return;
			}
			deltaContent = (float) ((downXContent - event.getX()) / 1.2);
			// scrollX is minus the last offset, so the new offset is the previous one plus (x -
			// downX)/1.2: previous 50, down 100 and x 130 give -round(-25 - 50) = 75.
			float xx = layRoot.getScrollX();
			deltaContent = - Math.round(deltaContent + xx);
			
			setContentOffset((int) deltaContent);
			deltaTitle = deltaContent;
			if (deltaTitle > 0) {
				deltaTitle /= titleLeftSlideResistance;
			}
			if (deltaTitle < 0) {
				deltaTitle /= titleRightSlideResistance;
			}
			if (deltaTitle > padLeft) {
				deltaTitle = padLeft;
			}
			if (deltaTitle < -padRight) {
				deltaTitle = -padRight;
			}
			setTitleOffset((int) deltaTitle);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean slideBack = false;
			if (deltaContent > BriveZoApp.ScreenWidth / SLIDE_PASS) {
				moveNext();
			} else if (deltaContent > 0) {
				slideBack = true;
			}
			if (deltaContent < -BriveZoApp.ScreenWidth / SLIDE_PASS) {
				movePrevious();
			} else if (deltaContent < 0) {
				slideBack = true;
			}
			if (slideBack) {
				layRoot.clearAnimation();
				contentSlideBack();
				SlideAnimation anim = new SlideAnimation(AnimTarget.title,
						(int) deltaTitle, 0);
				anim.setDuration(DURATION_SLIDE_TITLE);
				layTitle.startAnimation(anim);
			}
			downXContent = -1;
			deltaContent = 0;
		}
	}
	
	/**
	 * Every gesture starts as a tap and turns into a drag once the title moves 20 px.
	 */
	private void onTitleBarTouch(MotionEvent event) {
		if (!slideEnable)
			return;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downXTitle = event.getX();
			titleTouchMode = TouchMode.click;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			deltaTitle = event.getX() - downXTitle;
			
			if(titleTouchMode == TouchMode.click && Math.abs(deltaTitle) < DISTANCE_CLICK)//小于20的move才算点击
				return;
			// On entering drag mode the start point resets to the current x, so the drag begins
			// from 0 instead of jumping by 20 px.
			if(titleTouchMode == TouchMode.click) {
				titleTouchMode = TouchMode.drag;
				downXTitle = event.getX();
				deltaTitle = event.getX() - downXTitle;
			}
			if(deltaTitle > 0) {
				deltaTitle /= titleLeftSlideResistance;
			}
			if(deltaTitle < 0) {
				deltaTitle /= titleRightSlideResistance;
			}
			if(deltaTitle > padLeft) {
				deltaTitle = padLeft;
			}
			if(deltaTitle < -padRight) {
				deltaTitle = -padRight;
			}
			setTitleOffset((int) deltaTitle);
			// The content moves 1.5 times the raw finger distance, with no resistance or clamp.
			deltaContent = (float) ((event.getX() - downXTitle) * 1.5);
			setContentOffset((int) deltaContent);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(titleTouchMode == TouchMode.click) {
				performClick(event.getX());
			} else {
				// With padLeft 300 the rightward threshold is 75: ending a drag at 60 slides both
				// parts back, while 90 calls moveNext.
				if ((deltaTitle >= 0 && deltaTitle < padLeft / SLIDE_PASS) || (deltaTitle < 0 && deltaTitle > -padRight / SLIDE_PASS)) {
					SlideAnimation anim = new SlideAnimation(AnimTarget.title, (int) deltaTitle, 0);
					anim.setDuration(DURATION_SLIDE_TITLE);
					layTitle.startAnimation(anim);
					contentSlideBack();
				} else {
					if (deltaTitle > 0) {
						moveNext();
					}
					if (deltaTitle < 0) {
						movePrevious();
					}
				}
			}
			deltaTitle = -1;
			deltaContent = 0;
		}
	}
	
	/**
	 * Animates the content from deltaContent to 0, so it must run before deltaContent is reset.
	 */
	private void contentSlideBack() {
		SlideAnimation slideAnim = new SlideAnimation(AnimTarget.content, (int) deltaContent, 0);
		slideAnim.setDuration(DURATION_SLIDE_BACK);
		layRoot.startAnimation(slideAnim);
	}
	
	/**
	 * The 500 ms lock outlasts the 300 ms title animation and its 10 ms rotation post, so no new
	 * switch or drag starts before the slots are rotated.
	 */
	private void lockSwitchEnable() {
		switchEnable = false;
		slideEnable = false;
		mHandler.postDelayed(new Runnable() {
			@Override public void run() {
				// Logged when switching was re-enabled elsewhere before the timer fired.
				if (switchEnable) {
					Log.e("switchEnable error");
				}
				slideEnable = true;
				switchEnable = true;
			}
		}, 500);
	}
	
	/**
	 * Affects only drags; a pending lock timer will still set it back to true.
	 */
	public void setSlideEnable(boolean enable) {
		slideEnable = enable;
	}
	
	/**
	 * Drives scroll offsets rather than a transform: each frame calls setContentOffset or
	 * setTitleOffset, so the last position persists after the animation ends.
	 */
	class SlideAnimation extends Animation {
		private AnimTarget target;
		private int from, to, by;

		public SlideAnimation(AnimTarget animTarget, int fromXDelta, int toXDelta) {
			target = animTarget;
			from = fromXDelta;
			to = toXDelta;
			by = to - from;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Progress is capped at 1 so the offset never passes the target.
			float f = interpolatedTime > 1.0f ? 1.0f : interpolatedTime;
			// Integer truncation can stop short: from 0 to 301 at progress 0.999 gives 300.
			int offset = from + (int) (by * f);
			if (target == AnimTarget.content) {
				setContentOffset(offset);
			}
			if (target == AnimTarget.title) {
				setTitleOffset(offset);
			}
		}
		
		@Override
		public boolean getTransformation(long currentTime, Transformation outTransformation) {
			// When the animation is finished, the exact target is applied so truncation leaves no
			// leftover pixels.
			if (!super.getTransformation(currentTime, outTransformation)) {
				if (target == AnimTarget.content) {
					setContentOffset(to);
				}
				if (target == AnimTarget.title) {
					setTitleOffset(to);
				}
				return false;
			}
			return true;
		}
	}
}
