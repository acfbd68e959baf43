/*
 * Layout that watches touches on their way to its children and fires its own click for a short tap
 * inside the allowed screen area. It never consumes events itself: each path returns the
 * superclass result, so children still receive the gesture.
 */
package com.ralrelia.ecatalog.sclass.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class TapAwareRelativeLayout extends FrameLayout {
	private boolean mMoveOccured;
	private float mDownPosX;
	private float mDownPosY;
	/**
	 * Twenty density-independent pixels in raw pixels; at density 2.0 a finger may drift up to 40
	 * px on either axis and still count as a tap.
	 */
	private final float MOVE_THRESHOLD_DP = 20f * getResources()
			.getDisplayMetrics().density;
	public Context mContext;
	int screenWidth, screenHeight;

	public TapAwareRelativeLayout(Context context) {
		super(context);
		mContext = context;
	}

	public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			mMoveOccured = false;
			mDownPosX = ev.getX();
			mDownPosY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			if ((Math.abs(ev.getX() - mDownPosX) > MOVE_THRESHOLD_DP)
					|| (Math.abs(ev.getY() - mDownPosY) > MOVE_THRESHOLD_DP)) {

				mMoveOccured = true;
			}

			break;

		case MotionEvent.ACTION_UP:

			// Touch coordinates are relative to this layout but compared with the display size, so
			// the bands match screen fractions only when the layout fills the display; on
			// 1080x1920 a tap counts when y is under 1536, except inside x 702–1026 and y 192–576.
			if (!mMoveOccured) {
			    DisplayMetrics metrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
				
				boolean isClick = false;
				/** Only taps above the bottom fifth of the screen count as clicks */
				if(ev.getY() < screenHeight * 0.8){
					isClick = true;
				}
				/** Taps in the upper-right area are not treated as clicks */
				if(ev.getY() > screenHeight * 0.1 && ev.getY() < screenHeight * 0.3){
					if(ev.getX() > screenWidth * 0.65 && ev.getX() < screenWidth * 0.95){
						isClick = false;
					}
				}
				if(isClick){
					performClick();
				}
			}

			break;
		}

		return super.onInterceptTouchEvent(ev);

	}

}
