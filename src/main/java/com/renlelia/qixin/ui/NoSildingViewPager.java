/*
 * ViewPager whose swipe paging is off unless enabled: both touch handlers then return false
 * without calling super, so the pager neither intercepts nor consumes touches.
 */
package com.renlelia.qixin.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 无左右滑动的ViewPager
 */
public class NoSildingViewPager extends ViewPager {
	/**
	 * Starts false, so swiping is blocked until setSildeEnable(true).
	 */
	private boolean slideEnabled = false;

	public NoSildingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSildeEnable(boolean slideEnabled) {
		this.slideEnabled = slideEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
       return slideEnabled ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return slideEnabled ? super.onTouchEvent(ev) : false;
	}
	

}
