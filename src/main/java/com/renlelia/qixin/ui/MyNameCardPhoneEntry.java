/*
 * Pairs a PhoneNum with the text shown for it on the user's own name card. It keeps a reference to
 * the owning activity.
 */
package com.renlelia.qixin.ui;

import com.renlelia.qixin.service.PhoneNum;

class MyNameCardPhoneEntry {
    final MyNameCardActivity activity;
    public PhoneNum phoneNum;
    public String text;

    public MyNameCardPhoneEntry(final MyNameCardActivity myNameCardActivity, final PhoneNum phoneNum, final String text) {
        this.activity = myNameCardActivity;
        this.phoneNum = phoneNum;
        this.text = text;
    }
}
