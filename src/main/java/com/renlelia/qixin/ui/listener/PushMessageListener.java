/*
 * No-op stub for pushed messages delivered as a TextMessage, and for public account changes
 * identified by a change id.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.service.aidl.IPushMessageListener;

public class PushMessageListener extends IPushMessageListener.Stub {

    @Override
    public void onRecvMessage(TextMessage message) {
    }

    @Override
    public void onPublicAccountChanged(int change_id) {
    }
}
