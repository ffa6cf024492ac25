/*
 * Builds a vertical digit wheel: a ScrollView from the inflated layout is moved only by scrollTo
 * calls, driven by a touch listener that tracks drags, clamps them and snaps to a row on release.
 * The methods share lastPad, a zero-or-negative offset whose negation is the scroll position, and
 * nodeHeight, the height of one row; the selected digit is their quotient. setRange limits which
 * digits can be reached and hides those above max. setSelectNum jumps to a digit, and
 * setLowPriceWarning recolors digits 0 to 2.
 */
package com.brivezo.hotel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivezo.hotel.R;

public class BrivezoNumberPicker extends LinearLayout {

	private Context context;
	private RelativeLayout layRoot;

	private TextView txtNum0;
	private TextView txtNum1;
	private TextView txtNum2;
	private TextView txtNum3;
	private TextView txtNum4;
	private TextView txtNum5;
	private TextView txtNum6;
	private TextView txtNum7;
	private TextView txtNum8;
	private TextView txtNum9;

	private ScrollView sv;
	// 实际高度
	private int inHeight;
	/**
	 * One digit row is a twelfth of the measured content height, with the remainder dropped by
	 * integer division. It must be nonzero because release snapping and getSelectNum divide by it,
	 * so the content must measure at least 12 pixels.
	 */
	private int nodeHeight;
	// 最大滚动距离（9个数字的高度）
	private int layHeight;

	/**
	 * Touch y of the previous event, in the ScrollView's coordinates, used as the base for each
	 * move delta.
	 */
	private float lastY;
	/**
	 * Offset reached by the last step: 0 at digit 0 and -n*nodeHeight at digit n. Each move adds
	 * to it, so it carries over from one gesture to the next.
	 */
	private int lastPad = 0;

	private int min;
	private int max;

	public BrivezoNumberPicker(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BrivezoNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	void init() {
		layRoot = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.number_picker, null);
		this.addView(layRoot);

		sv = (ScrollView) layRoot.findViewById(R.id.scrollview);
		// Measures before layout so the row height is known at construction; measureView lets the
		// height grow to fit the content.
		measureView(sv);
		inHeight = sv.getMeasuredHeight();
		nodeHeight = inHeight / 12;
		layHeight = nodeHeight * 9;

		min = 0;
		max = 9;

		txtNum0 = (TextView) findViewById(R.id.txt_num0);
		txtNum1 = (TextView) findViewById(R.id.txt_num1);
		txtNum2 = (TextView) findViewById(R.id.txt_num2);
		txtNum3 = (TextView) findViewById(R.id.txt_num3);
		txtNum4 = (TextView) findViewById(R.id.txt_num4);
		txtNum5 = (TextView) findViewById(R.id.txt_num5);
		txtNum6 = (TextView) findViewById(R.id.txt_num6);
		txtNum7 = (TextView) findViewById(R.id.txt_num7);
		txtNum8 = (TextView) findViewById(R.id.txt_num8);
		txtNum9 = (TextView) findViewById(R.id.txt_num9);

		// Returns true for every event, so the ScrollView's own touch scrolling never runs and its
		// position changes only through these scrollTo calls.
		sv.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastY = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float y = event.getY();
					// A drag moves the wheel twice as far as the finger: moving down 15 pixels
					// raises pad by 30, which scrolls 30 pixels toward digit 0.
					int pad = lastPad + (int) ((y - lastY) * 2);

					// Clamps pad to [-layHeight, 0], which covers digits 0 to 9. It then narrows
					// to [-max*nodeHeight, -min*nodeHeight], but only on the side where the range
					// is narrower than 0 to 9.
					if (pad < -layHeight) {
						pad = -layHeight;
					}
					if (pad > 0) {
						pad = 0;
					}
					if (min > 0 && pad > -min * nodeHeight) {
						pad = -min * nodeHeight;
					}
					if (max < 9 && pad < -max * nodeHeight) {
						pad = -max * nodeHeight;
					}

					sv.scrollTo(0, -pad);
					lastPad = pad;
					lastY = y;
				}
				// Release repeats the move clamps on the final position, then snaps to the nearest
				// row before the smooth scroll.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					int pad = lastPad + (int) ((y - lastY) * 2);

					if (pad < -layHeight) {
						pad = -layHeight;
					}
					if (pad > 0) {
						pad = 0;
					}
					if (min > 0 && pad > -min * nodeHeight) {
						pad = -min * nodeHeight;
					}
					if (max < 9 && pad < -max * nodeHeight) {
						pad = -max * nodeHeight;
					}

					// 选中某一值
					int rest = (-pad) % nodeHeight;
					// Example with nodeHeight 40: pad -130 gives rest 10, which is not over 20, so
					// pad becomes -120 (digit 3). Pad -150 gives rest 30, so pad becomes -160
					// (digit 4).
					if (rest > nodeHeight / 2) {
						pad += (rest - nodeHeight);
					} else {
						pad += rest;
					}

					sv.smoothScrollTo(0, -pad);
					lastPad = pad;
					lastY = y;
				}

				return true;
			}
		});
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A zero parent spec leaves the width unconstrained unless the params give a fixed
		// positive width.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0 + 0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; wrap or match heights are measured
		// unconstrained, which yields the content's full height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;

		// the wheel starts on min: the offset kept is negative, the scroll position positive
		lastPad = -min * nodeHeight;
		sv.scrollTo(0, -lastPad);

		// 隐藏多余的view
		setTxtNumAllVisible();

		// The cases fall through, so max k hides every row above k: max 5 hides 6 through 9. Max
		// 9, or any value without a case, hides none.
		switch (max) {
		case 0:
			this.txtNum1.setVisibility(View.GONE);
		case 1:
			this.txtNum2.setVisibility(View.GONE);
		case 2:
			this.txtNum3.setVisibility(View.GONE);
		case 3:
			this.txtNum4.setVisibility(View.GONE);
		case 4:
			this.txtNum5.setVisibility(View.GONE);
		case 5:
			this.txtNum6.setVisibility(View.GONE);
		case 6:
			this.txtNum7.setVisibility(View.GONE);
		case 7:
			this.txtNum8.setVisibility(View.GONE);
		case 8:
			this.txtNum9.setVisibility(View.GONE);
			break;
		}
	}

	public int getSelectNum() {
		// This is exact after a release, since snapping leaves lastPad a multiple of nodeHeight.
		// In the middle of a drag the division truncates toward the lower digit.
		return (-lastPad) / nodeHeight;
	}

	public void setSelectNum(int num) {
		// Unlike touch input, this value is not clamped to min and max; the clamps apply at the
		// next drag.
		this.lastPad = -num * nodeHeight;
		sv.smoothScrollTo(0, -lastPad);
	}

	// 设置低价警告 红颜色
	public void setLowPriceWarning(boolean warn) {
		if (warn) {
			this.txtNum0.setTextColor(Color.RED);
			this.txtNum1.setTextColor(Color.RED);
			this.txtNum2.setTextColor(Color.RED);
		} else {
			this.txtNum0.setTextColor(Color.BLACK);
			this.txtNum1.setTextColor(Color.BLACK);
			this.txtNum2.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Undoes earlier hiding so that each setRange call starts from all ten rows.
	 */
	private void setTxtNumAllVisible() {
		this.txtNum0.setVisibility(View.VISIBLE);
		this.txtNum1.setVisibility(View.VISIBLE);
		this.txtNum2.setVisibility(View.VISIBLE);
		this.txtNum3.setVisibility(View.VISIBLE);
		this.txtNum4.setVisibility(View.VISIBLE);
		this.txtNum5.setVisibility(View.VISIBLE);
		this.txtNum6.setVisibility(View.VISIBLE);
		this.txtNum7.setVisibility(View.VISIBLE);
		this.txtNum8.setVisibility(View.VISIBLE);
		this.txtNum9.setVisibility(View.VISIBLE);
	}
}
