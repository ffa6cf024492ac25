/*
 * A LinearLayout that intercepts a mostly horizontal drag over its children and forwards the touch
 * stream to the ActivityPivotHome found by key. Events pass first through onInterceptTouchEvent
 * into an interrupt GestureDetector, whose onScroll turns interception on once the distance from
 * the down point passes the thresholds. The remaining events reach onTouchEvent, which runs them
 * through a second detector that marks the drag flags and then hands them to the pivot stored
 * under the parent key in BriveZoApp's pivot map. setSlideEnable switches the takeover off so
 * children keep horizontal drags.
 */
package com.brivezo.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.brivezo.hotel.R;
import com.brivezo.hotel.activity.ActivityPivotHome;
import com.brivezo.hotel.app.BriveZoApp;

public class BrivezoLinearLayoutForPivot extends LinearLayout {

	private Context mContext;

	private boolean mIsTouched = false;
	private boolean mIsDragging = false;
	/**
	 * Distances are taken from the down event: x must exceed 20 and y must stay under 10 pixels. A
	 * drag from x=40,y=80 to x=65,y=84 gives 25 and 4 and is intercepted, but reaching y=91 gives
	 * 11 and leaves it with the child.
	 */
	private int mDetectScrollX = 20;
	private int mDetectScrollY = 10;
	private Interpolator mDecelerateInterpolater;
	private ActivityPivotHome pivot;
	private String parent;
	private boolean slideEnable = true;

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
			// The down is never claimed here, so children receive it, and interception depends
			// only on the later onScroll check.
			mIsTouched = true;
			return false;
		}
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				 float currentScrollDelta = e1.getX() - e2.getX();
				 float currentScrollYDelta = e1.getY() - e2.getY();
				// intercept only a mostly horizontal drag while sliding is enabled
				if (Math.abs(currentScrollDelta) > mDetectScrollX
						&& Math.abs(currentScrollYDelta) < mDetectScrollY&&slideEnable) {
					mGestureDetectorListener.setDownEvent(e1);
					return true;
				}
			}
			return false;
		}

	}

	public BrivezoLinearLayoutForPivot(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Attribute index 0 of BrivezoLayoutForPivot holds the pivot key. If it is absent, parent
		// stays null and touches are not forwarded.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BrivezoLayoutForPivot);
		String value = a.getString(0);
		if(value!=null)
		parent = value;
		a.recycle();
	}
	
	public BrivezoLinearLayoutForPivot(Context context,String parent) {
		super(context);
		this.mContext = context;
		this.parent = parent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mInterruptDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onGalleryTouchEvent(event);
		if(this.parent!=null){
			if(pivot == null){
				// The pivot is fetched on the first touch with a key and then kept, so later
				// events skip the map lookup.
				pivot = BriveZoApp.getPivotMap().get(parent);
			}
			pivot.onInnerContentTouch(event);
		}
		// Always returning true makes this layout own every remaining event of the gesture it
		// receives.
		return true;
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		boolean retValue = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP) && !mIsTouched) {
		}
		return retValue;
	}
	
	public void setSlideEnable(boolean slideEnable){
		// The interrupt detector reads the flag on every scroll, so the change applies from the
		// next move, even within a gesture that has not yet been taken over.
		this.slideEnable = slideEnable;
	}
}
