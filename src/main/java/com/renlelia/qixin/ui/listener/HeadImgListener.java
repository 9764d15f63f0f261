/*
 * No-op stub that receives a head-image result as an Avatar; subclasses override onReciveResult to
 * use it.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.Avatar;
import com.renlelia.qixin.service.aidl.IHeadImgListener;

/**
 * 提供service访问 更新UI的回调
 */

public class HeadImgListener extends IHeadImgListener.Stub {

    @Override
    public void onReciveResult(Avatar avatar) {
    }

}
