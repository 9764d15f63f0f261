package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Avatar;

/**
 * Gets the result of a head image request.
 */
interface IHeadImgListener {
    void onReciveResult(in Avatar avatar);
}
