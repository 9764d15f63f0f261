package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Avatar;

/**
 * Told when a user's avatar changes.
 */
interface IAvatarListener {
    void onAvatarChange(String userAvatarName, String userAvatarPath);
    void onAvatarChange2(in Avatar avatar);
}
