/*
 * A ViewPager whose swiping can be switched off. When it is off, the pager intercepts every touch
 * and then leaves it unhandled, so neither the pages nor the pager react to drags.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滚动处理类
 */
public class ScrollViewPager extends ViewPager {
	// 是否能通过ViewPager手动滚动,默认为能滚动
	private boolean touchScrollEnabled = true;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (touchScrollEnabled) {
			result = false;
			try {
				// An IllegalArgumentException from the base class is swallowed, and the event
				// counts as not intercepted.
				result = super.onInterceptTouchEvent(ev);
		    } catch (IllegalArgumentException arg) {
			}
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false while disabled leaves the gesture unconsumed, so the pager never pages
		// by touch.
		return touchScrollEnabled ? super.onTouchEvent(event) : false;

	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);

	}

	/**
	 * 是否通过手动滚动
	 * 
	 * @param enabled
	 */
	public void setEnableTouchScroll(boolean enabled) {
		this.touchScrollEnabled = enabled;
	}

}
