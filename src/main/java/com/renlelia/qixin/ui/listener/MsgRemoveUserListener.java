/*
 * No-op stub for a remove-user message carrying orgId, inviteeId and inviterId; subclasses
 * override it.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.aidl.IMsgRemoveUserListener;

public class MsgRemoveUserListener extends IMsgRemoveUserListener.Stub {

	@Override
	public void onRemoveUserMsg(String orgId, String inviteeId,
			String inviterId) {
		
		
	}

}
