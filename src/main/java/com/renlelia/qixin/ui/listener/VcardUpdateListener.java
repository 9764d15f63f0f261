/*
 * Empty stub that delivers an updated Vcard; subclasses override onVcardUpdate to act on it.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IVcardUpdateListener;

/**
 * 提供service访问 更新UI的回调
 */

public class VcardUpdateListener extends IVcardUpdateListener.Stub {

    @Override
    public void onVcardUpdate(Vcard vcard) {
    }

}
