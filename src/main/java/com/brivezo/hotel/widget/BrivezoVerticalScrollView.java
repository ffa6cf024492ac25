/*
 * ScrollView that by default never intercepts touches aimed at its children, so they keep their
 * gestures; setNotIntercept(false) restores normal ScrollView interception.
 */
package com.brivezo.hotel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class BrivezoVerticalScrollView  extends ScrollView {
	
	private boolean notIntercept = true;
	
	public BrivezoVerticalScrollView(Context context) {
		super(context);
	}
	
	public BrivezoVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While notIntercept is true this returns false without calling super, so a drag that
		// starts on a child is never taken over for scrolling here.
		return notIntercept ? false : super.onInterceptTouchEvent(ev); 
	}
	
	public boolean isNotIntercept() {
		return notIntercept;
	}
	
	public void setNotIntercept(boolean notIntercept) {
		this.notIntercept = notIntercept;
	}
}
