package com.renlelia.qixin.ui.forwardmember;

import android.view.View;

import com.renlelia.qixin.ui.ForwardMemberActivity;

/**
 * Holds the jid and display text captured at bind time. The row's context must be
 * ForwardMemberActivity because of the cast.
 */
class ForwardFriendAdapter$1 implements View.OnClickListener {
	final String jid;
	final String userName;
	final ForwardFriendAdapter adapter;

	ForwardFriendAdapter$1(ForwardFriendAdapter adapter, String jid, String userName) {
		super();
		this.adapter = adapter;
		this.jid = jid;
		this.userName = userName;
	}

	@Override
	public void onClick(View v)
	{
		((ForwardMemberActivity) v.getContext()).forwardTo(this.jid, this.userName);
	}
}
