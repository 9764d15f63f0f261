/*
 * No-op stub for contact-field changes that delivers the updated Vcard; subclasses override
 * onContactFieldChange to act on it.
 */
package com.renlelia.qixin.ui.listener;

import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IContactFieldListener;

/**
 * 提供service访问 更新UI的回调
 */

public class ContactFieldListener extends IContactFieldListener.Stub {

    @Override
    public void onContactFieldChange(Vcard vcard) {
    }

}
