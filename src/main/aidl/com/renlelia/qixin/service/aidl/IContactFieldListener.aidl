package com.renlelia.qixin.service.aidl;

import com.renlelia.qixin.service.Vcard;

/**
 * Told when fields of a contact's card change.
 */
interface IContactFieldListener {
    void onContactFieldChange(in Vcard vcard);
}
