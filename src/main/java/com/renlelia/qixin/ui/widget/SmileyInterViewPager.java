/*
 * A ViewPager that decides, on each touch, whether its parent may take over the gesture. It always
 * keeps the gesture on inner pages. On the first or last page, it hands drags that lead out of
 * range back to the parent. dispatchTouchEvent also invokes onTouchEvent, so this logic runs for
 * every event that reaches the pager.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SmileyInterViewPager extends ViewPager {
	private static String TAG = "InterViewPager";

	public SmileyInterViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private PointF currentPoint = new PointF();
	private PointF downPoint = new PointF();

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		currentPoint.x = event.getX();
		currentPoint.y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			// On touch-down, the parent may not intercept until a move shows the direction.
			this.getParent().requestDisallowInterceptTouchEvent(true);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// An adapter must be set, because its count is read on every move.
			if (this.getCurrentItem() != 0
					&& this.getCurrentItem() != (this.getAdapter().getCount() - 1)) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			} else if (this.getCurrentItem() == 0) {
				// On the first page, a leftward drag toward the next page stays here, and a
				// rightward drag is released to the parent.
				if (downPoint.x - currentPoint.x > 0) {
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (downPoint.x - currentPoint.x < 0) {
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (this.getCurrentItem() == (this.getAdapter().getCount() - 1)) {
				// On the last page the rule is reversed: a rightward drag stays, and a leftward
				// drag goes to the parent.
				if (currentPoint.x - downPoint.x > 0) {
					this.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (currentPoint.x - downPoint.x < 0) {
					this.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		// Returns false so that the base dispatch still routes the event normally.
		return false;
	}
}
