package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Vcard;

/**
 * Told when a card has been updated.
 */
interface IVcardUpdateListener {
    void onVcardUpdate(in Vcard vcard);
}
