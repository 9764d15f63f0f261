/*
 * No-op stub for an invite-user message carrying orgId, inviteeId and inviterId.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.IMsgInviteUserListener;

public class MsgInviteUserListener extends IMsgInviteUserListener.Stub {

	@Override
	public void onInviteUserMsg(String orgId, String inviteeId, String inviterId) {
	}

}
