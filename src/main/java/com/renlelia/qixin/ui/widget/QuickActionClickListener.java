/*
 * Click handler for one QuickActionMenu item, holding the item's position and action id fixed at
 * creation.
 */
package com.renlelia.qixin.ui.widget;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

class QuickActionClickListener implements View.OnClickListener{
	final QuickActionMenu menu;
	final int position;
	final int actionId;

    QuickActionClickListener(QuickActionMenu menu,int position,int actionId) {
    	this.menu = menu;
    	this.position = position;
    	this.actionId = actionId;
    }
    
	@Override
	public void onClick(View view) {
		MobclickAgent.onEvent(view.getContext(), "LongClick_for_Copy");
		if (menu.onActionClickListener != null) {
			menu.onActionClickListener.onActionSelected(menu, position, actionId);
		}
		// An unchecked item sets keepOpen before dismiss() is called, so onDismiss skips the
		// DismissListener callback for this close.
		if (!menu.getActionItem(position).isChecked()) {
			menu.keepOpen = true;
		}
		menu.dismiss();
	}
}
