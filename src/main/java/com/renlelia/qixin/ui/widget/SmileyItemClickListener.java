/*
 * Handles a tap in the smiley group grid: it greys every group cell, highlights the tapped one and
 * stores it as the selected group, then recomputes that group's page count and rebuilds the pager
 * adapter and page dots.
 */
package com.renlelia.qixin.ui.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.renlelia.xyjt.R;

class SmileyItemClickListener implements AdapterView.OnItemClickListener {
	final SmileyPicker picker;

	SmileyItemClickListener(SmileyPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			LinearLayout l = (LinearLayout) parent.getChildAt(i);
			l.setBackgroundColor(picker.context.getResources().getColor(R.color.white_transparent_all));
		}
		LinearLayout l = (LinearLayout) parent.getChildAt(position);
		l.setBackgroundColor(picker.context.getResources().getColor(R.color.msg_emotebar_item_selected));
		picker.selectedGroup = position;

		// Fifteen smileys per page, rounded up by integer division: 16 smileys give 15 / 15 + 1 =
		// 2 pages.
		picker.pageTotal = (picker.smileyStringIds.get(picker.selectedGroup).size() - 1) / 15 + 1;
		picker.viewPager.setAdapter(new SmileyPagerAdapter(picker));

		picker.refreshPageIndicators();
	}
}
