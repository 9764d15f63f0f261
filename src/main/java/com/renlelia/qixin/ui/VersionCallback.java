/*
 * Delivers a parsed version-update result as a Version object.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.Version;

/**
 * 用来解析版本更新的回调
 * @file VersionCallback.java
 */
public interface VersionCallback {

    void onVersionReceived(Version version);

}
