/*
 * Empty Binder stub for avatar changes, given either as a name and path pair or as an Avatar;
 * subclasses override what they use.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.Avatar;
import com.renlelia.qixin.service.aidl.IAvatarListener;

/**
 * 提供service访问 更新UI的回调
 */

public class AvatarListener extends IAvatarListener.Stub {

    @Override
    public void onAvatarChange(String userAvatarName, String userAvatarPath) {
    }

    @Override
    public void onAvatarChange2(Avatar avatar) {

    }
}
