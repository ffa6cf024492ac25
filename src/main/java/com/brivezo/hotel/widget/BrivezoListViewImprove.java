/*
 * Wraps a list in a pull-to-refresh and load-more frame. When a downward drag starts with the list
 * scrolled to its very top, the touch listener copies the list's drawing cache into a bitmap,
 * hides the list and shows that still image under a header whose top margin follows half the
 * finger distance. On release below the threshold everything slides back and the listener is told
 * the click state is dirty. Past the threshold the header stays in view, releaseToRefresh fires,
 * and onRefreshComplete later slides it away. initWidget must run before any other method, and
 * setListener before the first drag or footer click, since the listener is used without a null
 * check.
 */
package com.brivezo.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;

/*
 * listveiw内增加下拉刷新提示功能
 */
public class BrivezoListViewImprove extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Height in pixels the header is pushed up out of view through a negative top margin.
	 */
	private static final int LAY_HEIGHT = 500;
	
	/**
	 * True once a drag has begun at the top of the list and a snapshot was taken; it blocks a
	 * second snapshot in the same gesture until up or cancel clears it.
	 */
	private boolean newTouch = false;
	RelativeLayout layHead;
	TextView txtHead;
	/**
	 * Finger Y the drag distance is measured from; -1 while no drag is active.
	 */
	private float topScroll = -1;
	/**
	 * Divisor applied to the finger distance, so the header moves half as far as the finger.
	 */
	private static float damp = 2f;
	/**
	 * Release threshold in finger pixels; it is static, so initWidget overwrites it for every
	 * instance. A screen height of 1920 gives 1920 / 10 * 2 = 384, so the header must travel 192
	 * pixels.
	 */
	private static float REFRESH_DELTA = 100 * damp;
	private ProgressBar progressBar;
	private FrameLayout layRoot;
	private LinearLayout layCatch;
	private ImageView imgCatch;
	private ImageView imgArrow;	
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private ListView lv;
	private Context context;
	/**
	 * Last drag distance; it is kept after release so onRefreshComplete can start its slide from
	 * where the held header stopped.
	 */
	private float delta;
	private FrameLayout layLoadMore;
	private LinearLayout layLoadMoreProgress;
	private TextView txtLoadMore;
	/**
	 * Set while a release animation runs; a release that arrives meanwhile starts no new
	 * animation.
	 */
	private boolean animProgress = false;
	/**
	 * Arrow state: 0 for the pull orientation, 1 for the flipped release orientation, so each flip
	 * animation starts only when the threshold is crossed.
	 */
	private int arrowDirect = 0;
	private boolean isLayCatchShow = false;
	/**
	 * Set by showLoadingProgress so onRefreshComplete tears the header down at once instead of
	 * animating it.
	 */
	private boolean showLoadingProgress = false;
	private ImproveOnRefreshListener mListener;
	/**
	 * Owned copy of the list snapshot; it is recycled before each replacement.
	 */
	private Bitmap bmCatch;
	private boolean showLayLoadMore; //default not show
	private boolean loadMoreProgressing = false;
	
	public BrivezoListViewImprove(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		showLayLoadMore = false;
	}
	
	public BrivezoListViewImprove(Context context) {
		super(context);
		this.context = context;
		showLayLoadMore = false;
	}	
	
	/*
	 * set listview show load more,default not show
	 */
	public void setShowLayLoadMore(boolean showLayLoadMore) {
		this.showLayLoadMore = showLayLoadMore;
	}

	/**
	 * The list, header and snapshot views are looked up in the given parent, not in this view, so
	 * the parent's layout must hold all these ids.
	 */
	public void initWidget(FrameLayout parent) {
		if (BriveZoApp.ScreenHeight > 0) {
			REFRESH_DELTA = BriveZoApp.ScreenHeight / 10 * damp;
		}
		
		mFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(200);
		mFlipAnimation.setFillAfter(true);
		
		mReverseFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(200);
		mReverseFlipAnimation.setFillAfter(true);		
		
		layRoot = parent;
		layCatch = (LinearLayout) layRoot.findViewById(R.id.lay_catch);
		imgCatch = (ImageView) layRoot.findViewById(R.id.img_catch);
		
		layHead = (RelativeLayout) layCatch.findViewById(R.id.lay_head);
		txtHead = (TextView) layCatch.findViewById(R.id.txt_head);
		progressBar = (ProgressBar) layRoot.findViewById(R.id.pull_to_refresh_progress);		
		imgArrow = (ImageView) layRoot.findViewById(R.id.pull_to_refresh_image);
		
		// Start with the header hidden above its normal place; drags then lower it by raising this
		// margin.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layHead.getLayoutParams();
		
		lp.setMargins(0, -LAY_HEIGHT, 0, 0);
		layHead.setLayoutParams(lp);
		
		// Zero-height transparent footer added after the load-more footer.
		TextView tvFoot = new TextView(context);
		tvFoot.setBackgroundColor(Color.TRANSPARENT);
		tvFoot.setHeight(0);

		lv = (ListView)layRoot.findViewById(R.id.lv);
		layLoadMore = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.brivezo_listview_footer, null);
		layLoadMoreProgress = (LinearLayout) layLoadMore.findViewById(R.id.lay_load_more_progress);
		layLoadMoreProgress.setOnClickListener(this);
		txtLoadMore = (TextView) layLoadMore.findViewById(R.id.foot_txt_load_more);	
		txtLoadMore.setOnClickListener(this);
		// showLayLoadMore is read only here, so setShowLayLoadMore must be called before
		// initWidget to change the initial footer state.
		if (showLayLoadMore) {
			showLayLoadMore();
		}else {
			hideLoadMore();
		}
		
		lv.addFooterView(layLoadMore);
		lv.addFooterView(tvFoot);
		// The drag handler reads this cache to take the snapshot.
		lv.setDrawingCacheEnabled(true);
		lv.buildDrawingCache(true);

		
		// Returns false so touches on the header area are not consumed.
		layCatch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
			
		// Always returns false, so the list keeps scrolling normally while this listener follows
		// the drag.
		lv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					View v0 =  lv.getChildAt(0);
					int pos = lv.getFirstVisiblePosition();
					
					// The first child's top at 0 with position 0 means the list is scrolled to its
					// very top; only then does a pull start.
					if ((v0 != null && v0.getTop() == 0 && pos == 0 && !newTouch)) {
						// Rebuild the cache so the snapshot shows the current rows.
						if (lv.getDrawingCache() == null || lv.getDrawingCache().isRecycled()) {
							lv.buildDrawingCache();
						}else {
							lv.destroyDrawingCache();
							lv.buildDrawingCache();
						}
								
						arrowDirect = 0;
						Bitmap bm = lv.getDrawingCache();
						// If the cache is still null after a retry, no drag starts for this event.
						if (bm == null) {
							lv.buildDrawingCache();
							bm = lv.getDrawingCache();
							if (bm == null) {
								return false;
							}
						}
						
						// Detach the image before recycling so the ImageView never draws a
						// recycled bitmap.
						imgCatch.setImageBitmap(null);
						if (bmCatch != null && !bmCatch.isRecycled()) {
							bmCatch.recycle();
						}
						
						// limit the captured image to the screen height
						int imgLength = 1000;
						// Without a known screen height the cap is 1000; a cache 1200 tall on a
						// 1920 screen gives 1200.
						if (BriveZoApp.ScreenHeight > 0) {
							imgLength = BriveZoApp.ScreenHeight;
						}
						if (bm.getHeight() < imgLength) {
							imgLength = bm.getHeight();
						}
						bmCatch = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), imgLength);
						imgArrow.setVisibility(View.VISIBLE);
						imgCatch.setImageBitmap(bmCatch);
						newTouch = true;

						// Anchoring at the current Y makes the first distance 0, so the header
						// starts from its hidden margin.
						topScroll = event.getY();
						imgCatch.clearAnimation();
						layHead.clearAnimation();
					}
					
					if (newTouch) {
						delta = event.getY() - topScroll;						
						if (delta > 0){
							isLayCatchShow = true;
							// The list is hidden while the still image and header stand in for it.
							if (lv.getVisibility() == View.VISIBLE) {
								lv.setVisibility(View.INVISIBLE);
							}
							if (layCatch.getVisibility() == View.GONE) {
								layCatch.setVisibility(View.VISIBLE);
							}
							
							if (delta < REFRESH_DELTA) {			
								if (arrowDirect == 1){
									imgArrow.startAnimation(mFlipAnimation);
									arrowDirect = 0;
								}
								txtHead.setText("下拉可以刷新");
								
							} else {
								if (arrowDirect == 0) {
									imgArrow.startAnimation(mReverseFlipAnimation);
									arrowDirect = 1;
								}	

								txtHead.setText("松开可以刷新");								
							}
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layHead.getLayoutParams();
							// Example: a distance of 200 gives a margin of -500 + 100 = -400,
							// showing 100 pixels of the header.
							lp.setMargins(0, (int) (-LAY_HEIGHT + delta / damp) , 0, 0);
							layHead.setLayoutParams(lp);
							layHead.invalidate();		
						} else if (isLayCatchShow) {
							topScroll = event.getY();
						}					
					}					
				}								
				
				// A parent that takes the gesture over sends a cancel instead of the finger's up,
				// which ends the drag the same way.
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					Log.d("test", "up");
					if (newTouch) {
						newTouch = false;	
						topScroll = -1;
						imgArrow.clearAnimation();
						arrowDirect = 0;
						if (isLayCatchShow) {
							lv.setSelection(0);
							isLayCatchShow = false;
						}
						
						// A drag that never went below its start restores the list at once with no
						// animation.
						if (delta <= 0) {
							layCatch.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							animProgress = false;
						}
						
						if (!animProgress && delta > 0) {		
							if (delta < REFRESH_DELTA) {

								// Slides up by exactly the header's current offset, e.g. a
								// distance of 200 moves it 100 pixels up, back to the hidden
								// position.
								TranslateAnimation ta = new TranslateAnimation(
										Animation.ABSOLUTE, 0, 
										Animation.ABSOLUTE, 0,
										Animation.ABSOLUTE, 0, 
										Animation.ABSOLUTE, -delta / damp);
								ta.setDuration(300);	
								ta.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										animProgress = true;

										lv.setSelection(0);
										Log.d("test", "anim start");
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {	
										Log.d("test", "anim end");
										lv.setSelection(0);
										layCatch.setVisibility(View.GONE);
										lv.setVisibility(View.VISIBLE);
										animProgress = false;
										// Only the collapse below the threshold sends this
										// callback.
										mListener.notifyClickStateDirty();
									}
								});
								Log.d("test", "anim " + (-delta / damp));
								imgCatch.startAnimation(ta);
								layHead.startAnimation(ta);							
							} else {
								// Past the threshold the arrow gives way to the spinner, and the
								// refresh callback fires before the header starts to settle.
								imgArrow.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								
								mListener.releaseToRefresh();
								// Moves up only by the part beyond the threshold: a distance of
								// 500 with a threshold of 384 moves 58 pixels and leaves the
								// header offset by 192, held by fill-after until
								// onRefreshComplete.
								TranslateAnimation ta = new TranslateAnimation(
										Animation.ABSOLUTE, 0, 
										Animation.ABSOLUTE, 0, 
										Animation.ABSOLUTE, 0, 
										Animation.ABSOLUTE, -(delta - REFRESH_DELTA) / damp);
								ta.setDuration(300);	
								ta.setFillAfter(true);
								ta.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										animProgress = true;
										txtHead.setText("正在刷新...");										
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {										
									}
								});
								imgCatch.startAnimation(ta);
								layHead.startAnimation(ta);							
							}						
						}
					}
				}
				return false;
			}
		});		
	}
	
	
	public void onRefreshComplete() {
		// After showLoadingProgress there was no drag to undo, so everything is hidden at once and
		// the load-more spinner is reset too.
		if (showLoadingProgress) {
			progressBar.setVisibility(View.GONE);
			layCatch.clearAnimation();
			layCatch.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			animProgress = false;
			showLoadingProgress = false;
			hideLoadMorePregress();
		}else {
			
			progressBar.setVisibility(View.GONE);
			// Continues from the held offset to fully hidden using the last drag distance: with
			// 500 and 384 it goes from -58 to -250.
			TranslateAnimation ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, 0, 
					Animation.ABSOLUTE, -(delta - REFRESH_DELTA) / damp, 
					Animation.ABSOLUTE, -delta / damp);
			ta.setDuration(300);
			layCatch.clearAnimation();
			layHead.startAnimation(ta);
			imgCatch.startAnimation(ta);
			
			ta.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layCatch.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					animProgress = false;
				}
			});
		}	
		
	}	

	
	public void setListener(ImproveOnRefreshListener listener) {
		this.mListener = listener;
	}
	
	public ListView getListView() {
		return lv;
	}
	
	/**
	 * Only sends the callback; no header or spinner is shown.
	 */
	public void startRefresh () {
		mListener.releaseToRefresh();
	}
	public void showLayLoadMore() {
		layLoadMore.setVisibility(View.VISIBLE);
		layLoadMoreProgress.setVisibility(View.GONE);
		txtLoadMore.setVisibility(View.VISIBLE);
	}
	
	public void hideLoadMore() {
		layLoadMore.setVisibility(View.GONE);
	}
	
	public void showLoadMorePregress() {
		layLoadMoreProgress.setVisibility(View.VISIBLE);
		txtLoadMore.setVisibility(View.GONE);
		loadMoreProgressing = true;
	}
	
	/**
	 * Restores the load-more text so the footer can be clicked again.
	 */
	public void hideLoadMorePregress() {
		layLoadMoreProgress.setVisibility(View.GONE);
		txtLoadMore.setVisibility(View.VISIBLE);
		loadMoreProgressing = false;
	}

	@Override
	public void onClick(View v) {
		// Only the text starts a load; clicks on the progress row fall through to default.
		// loadMore is called on every click, even while loading.
		switch (v.getId()) {
		case R.id.foot_txt_load_more:
			mListener.loadMore();
			if (!loadMoreProgressing) {
				showLoadMorePregress();
			}
			break;
		default:
			break;
		}
		
	}
	
	/*
	 * Clear the bitmap catched in Listview
	 */
	public void clearImageCatch() {
		// Replaces the snapshot with a full, uncropped copy of the list's current drawing cache.
		if (bmCatch != null && !bmCatch.isRecycled()) {
			imgCatch.setImageBitmap(null);
			bmCatch.recycle();
		}
							
		lv.buildDrawingCache();
		Bitmap bm = lv.getDrawingCache();
		if (bm == null) {
			lv.buildDrawingCache();
			bm = lv.getDrawingCache();
		}
		if (bm != null && !bm.isRecycled()) {
			bmCatch = Bitmap.createBitmap(bm);
			imgCatch.setImageBitmap(bmCatch);
		}		
	}
	
	/**
	 * clear animation and set lv visibility after a swipe action
	 */
	public void clearPullDistance() {
		// Hides the header and shows the list without touching the spinner or the arrow.
		layCatch.clearAnimation();
		layCatch.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		animProgress = false;
	}
	
	/**
	 * Shows the header in its refreshing state without a drag, using a fixed drawable instead of a
	 * list snapshot.
	 */
	public void showLoadingProgress() {
		imgArrow.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		layCatch.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		txtHead.setText("正在刷新...");	
		imgCatch.setImageResource(R.drawable.thumb_line);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layHead.getLayoutParams();
		// A margin of -400 leaves one fifth of the hidden height, 100 pixels, in view.
		lp.setMargins(0, -LAY_HEIGHT * 4 / 5, 0, 0);
		layHead.setLayoutParams(lp);
		layHead.invalidate();	
		
		showLoadingProgress = true;
	}
	
	/**
	 * Callbacks: loadMore on a footer text click, notifyClickStateDirty after a short pull slides
	 * back, releaseToRefresh on a release past the threshold or from startRefresh.
	 */
	public interface ImproveOnRefreshListener {
		public void loadMore();
		public void notifyClickStateDirty();
		public void releaseToRefresh();
	}
}
