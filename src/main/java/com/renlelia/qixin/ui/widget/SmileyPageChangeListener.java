/*
 * Keeps the page dots in step with the smiley pager: the selected page's dot turns green and every
 * other one grey. It loops up to pageTotal, which refreshPageIndicators keeps equal to the
 * pageIndicators size.
 */
package com.renlelia.qixin.ui.widget;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.renlelia.xyjt.R;

class SmileyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final SmileyPicker picker;

	SmileyPageChangeListener(SmileyPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);

		for (int i = 0; i < picker.pageTotal; i++) {
			if (position == i) {
				picker.pageIndicators.get(i).setImageDrawable(
						picker.context.getResources().getDrawable(R.drawable.tab_green));
			} else {
				picker.pageIndicators.get(i).setImageDrawable(
						picker.context.getResources().getDrawable(R.drawable.tab_grey));
			}
		}
	}
}
