/*
 * No-op stub for presence changes that passes a PresenceAdapter; subclasses override
 * onPresenceChanged.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.PresenceAdapter;
import com.renlelia.qixin.service.aidl.IPresenceListener;

/**
 * 联系人（在线状态）变化时的回调
 */
public class PresenceListener extends IPresenceListener.Stub {

    @Override
    public void onPresenceChanged(PresenceAdapter pa) {
    }
}
