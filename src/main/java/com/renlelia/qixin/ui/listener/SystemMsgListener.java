/*
 * No-op stub that receives each system notification as a SystemMessage; subclasses override
 * onSystemMessage.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.aidl.ISystemMsgListener;

/**
 * 通知消息的回调
 */
public class SystemMsgListener extends ISystemMsgListener.Stub {
    @Override
    public void onSystemMessage(SystemMessage msg) {
    }

}
