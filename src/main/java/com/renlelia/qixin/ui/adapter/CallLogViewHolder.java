/*
 * Plain holder for the child views of one call-log row, plus the separately inflated call menu and
 * its three option layouts, all filled in by CallLogAdapter.newView.
 */
package com.renlelia.qixin.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 最近呼叫Adapter使用的VH */
class CallLogViewHolder {
	public View menuView;
	public LinearLayout qixinCallLayout;
	public LinearLayout gsmCallLayout;			//手机通话
	public LinearLayout cancelLayout;
	public LinearLayout detailsLayout;
	public ImageView typeIcon;
	public TextView formText ;
	public TextView dateText;
	public TextView timeText;
	public TextView dayText;
	public TextView lengthText;
}
