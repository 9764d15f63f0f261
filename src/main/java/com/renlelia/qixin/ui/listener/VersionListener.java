/*
 * No-op stub for update-service callbacks that passes a Version to subclasses overriding
 * onVersionUpdate.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.Version;
import com.renlelia.qixin.service.aidl.IVersionListener;

/**
 * 更新服务的回调
 */

public class VersionListener extends IVersionListener.Stub {

	@Override
	public void onVersionUpdate(Version version) {
	}
}
