/*
 * Pairs a PhoneNum with its display text for a contact's office vcard. It holds a reference to the
 * owning OfficeVcardActivity.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.PhoneNum;

class OfficePhoneEntry {
    final OfficeVcardActivity activity;
    public PhoneNum phoneNum;
    public String text;

    public OfficePhoneEntry(final OfficeVcardActivity officeVcardActivity, final PhoneNum phoneNum, final String text) {
        this.activity = officeVcardActivity;
        this.phoneNum = phoneNum;
        this.text = text;
    }
}
