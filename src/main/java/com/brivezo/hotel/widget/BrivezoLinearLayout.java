/*
 * A LinearLayout that takes over any gesture whose horizontal distance from the down point passes
 * 50 pixels, with no vertical limit and no forwarding to a pivot. Each event goes first through
 * onInterceptTouchEvent into an interrupt GestureDetector. When that detector's onScroll returns
 * true the layout intercepts, and the rest of the gesture arrives in onTouchEvent, where a second
 * detector sets the drag flags.
 */
package com.brivezo.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

public class BrivezoLinearLayout extends LinearLayout {

	private Context mContext;

	private boolean mIsTouched = false;
	private boolean mIsDragging = false;
	/**
	 * This is compared with the absolute x distance from the down event, whatever the vertical
	 * movement. A drag from x=200 to x=140 gives 60 and is intercepted, while one to x=160 gives
	 * 40 and stays with the child.
	 */
	private int mDetectScrollX = 50;
	private Interpolator mDecelerateInterpolater;
	private float x = -1;

	private FlingGestureDetectorListener mGestureDetectorListener = new FlingGestureDetectorListener();

	private GestureDetector mGestureDetector = new GestureDetector(
			mGestureDetectorListener);

	private GestureDetector mInterruptDetector = new GestureDetector(
			new InterruptGestureDetectorListener());

	private class FlingGestureDetectorListener extends
			GestureDetector.SimpleOnGestureListener {
		private MotionEvent mDownEvent;

		public void setDownEvent(MotionEvent downEvent) {
			mDownEvent = downEvent;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE
					&& !mIsDragging) {
				mIsTouched = true;
				mIsDragging = true;
			}
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			return false;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	private class InterruptGestureDetectorListener extends
			GestureDetector.SimpleOnGestureListener {

		public boolean onDown(MotionEvent e) {
			mIsTouched = true;
			// Returning false leaves the down event with the children, and only a later scroll can
			// start interception.
			return false;
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				final float currentScrollDelta = e1.getX() - e2.getX();
				// intercept once the horizontal drag passes the threshold
				if (Math.abs(currentScrollDelta) > mDetectScrollX) {
					mGestureDetectorListener.setDownEvent(e1);
					return true;
				}
			}
			return false;
		}

	}

	public BrivezoLinearLayout(Context context) {
		super(context);
		this.mContext = context;

	}

	public BrivezoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mInterruptDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onGalleryTouchEvent(event);
		// Returning true claims every event this layout receives, so none of them travels up to
		// the parent's onTouchEvent.
		return true;
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		boolean retValue = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP) && !mIsTouched) {
		}
		return retValue;
	}

}
