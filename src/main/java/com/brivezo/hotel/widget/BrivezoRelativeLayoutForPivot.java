/*
 * Relative layout that takes over a horizontal swipe from its children and passes the touches it
 * handles to an ActivityPivotHome found by a string key. One GestureDetector decides interception:
 * once a move has gone more than 20 pixels sideways and less than 10 vertically from its down
 * point, with sliding enabled, the layout claims the gesture. From then on onTouchEvent feeds each
 * event to a second detector, which records the drag, and forwards the event to the activity
 * mapped to parent in BriveZoApp's pivot map.
 */
package com.brivezo.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityPivotHome;
import com.brivezo.hotel.app.BriveZoApp;

public class BrivezoRelativeLayoutForPivot extends RelativeLayout {
	/** layout context */
	private Context mContext;

	/** is touched by users */
	private boolean mIsTouched = false;

	/** is currently dragging */
	private boolean mIsDragging = false;

	/** slideEnable */
	private boolean slideEnable = true;

	/** gesture detector */
	private GestureDetector mInterruptDetector;

	private GestureDetector mGestureDetector;

	private FlingGestureDetectorListener mGestureDetectorListener;

	/**
	 * Horizontal and vertical thresholds, in pixels measured from the down event, for claiming a
	 * swipe.
	 */
	private int mDetectScrollX = 20;
	private int mDetectScrollY = 10;

	private Interpolator mDecelerateInterpolater;

	private ActivityPivotHome pivot;

	private String parent;

	private float x = -1;

	public BrivezoRelativeLayoutForPivot(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetectorListener = new FlingGestureDetectorListener();
		mGestureDetector = new GestureDetector(mGestureDetectorListener);
		mInterruptDetector = new GestureDetector(
				new InterruptGestureDetectorListener());
		mContext = context;

		// Reads the parent key from the first BrivezoLayoutForPivot attribute. Without it, parent
		// stays null and touches are forwarded to no activity. The array is recycled once it has
		// been read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BrivezoLayoutForPivot);

		// parent attribute
		String tmpParnet = a.getString(0);
		if (tmpParnet != null) {
			parent = tmpParnet;
		}
		a.recycle();
	}

	/**
	 * For layouts built in code, with the key passed directly.
	 */
	public BrivezoRelativeLayoutForPivot(Context context, String parent) {
		super(context);
		mGestureDetectorListener = new FlingGestureDetectorListener();
		mGestureDetector = new GestureDetector(mGestureDetectorListener);
		mInterruptDetector = new GestureDetector(
				new InterruptGestureDetectorListener());
		mContext = context;
		this.parent = parent;
	}

	/**
	 * Class for interrupt gesture detection
	 */
	private class InterruptGestureDetectorListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Returns false so a bare down is not intercepted and children still receive taps.
		 */
		public boolean onDown(MotionEvent e) {
			mIsTouched = true;
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				float currentScrollDelta = e1.getX() - e2.getX();
				float currentScrollYDelta = e1.getY() - e2.getY();

				// Example: after a down at (100, 50), a move to (70, 55) has deltas 30 and -5, so
				// it is claimed. A move to (70, 62) is not, because 12 pixels of vertical travel
				// is over 10.
				if (Math.abs(currentScrollDelta) > mDetectScrollX
						&& Math.abs(currentScrollYDelta) < mDetectScrollY
						&& slideEnable) {
					// Hands the gesture's starting down event to the fling listener before the
					// takeover.
					mGestureDetectorListener.setDownEvent(e1); // initialize
					// gesture
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A true result cancels the child's touch and sends the rest of the gesture to
		// onTouchEvent.
		return mInterruptDetector.onTouchEvent(ev);
	}

	/**
	 * Always returns true, so the layout keeps receiving the gesture even when nothing else
	 * consumes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onGalleryTouchEvent(event);
		if (parent != null) {
			// The activity is looked up by key on the first event and cached for later ones.
			if(pivot == null)
			 pivot = BriveZoApp.getPivotMap().get(
					parent);

			pivot.onInnerContentTouch(event);
		}
		return true;
	}

	/**
	 * Process touch event
	 * 
	 * @param event the touch event
	 * @return whether the fling detector consumed the event
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		boolean retValue = mGestureDetector.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (!mIsTouched) {

			}
		}
		return retValue;
	}

	/**
	 * Disabling only stops new swipes from being claimed; onTouchEvent still forwards the events
	 * it receives.
	 */
	public void setSlideEnable(boolean slideEnable) {
		this.slideEnable = slideEnable;
	}

	/**
	 * Fling gesture detector
	 *
	 */
	private class FlingGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		private MotionEvent mDownEvent;

		public void setDownEvent(MotionEvent downEvent) {
			mDownEvent = downEvent;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// Sets both flags on the first move of a drag.
			if (e2.getAction() == MotionEvent.ACTION_MOVE && !mIsDragging) {
				mIsTouched = true;
				mIsDragging = true;
			}
			return false;
		}

		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public void onLongPress(MotionEvent e) {

		}
	}
}
