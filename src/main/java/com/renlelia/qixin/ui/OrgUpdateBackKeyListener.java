/*
 * Consumes the back key on the organisation-update progress dialog by returning true, so back
 * cannot dismiss it; every other key is passed on.
 */
package com.renlelia.qixin.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OrgUpdateBackKeyListener implements DialogInterface.OnKeyListener {
    final OrgUpdateTask2 task;

    OrgUpdateBackKeyListener(OrgUpdateTask2 task) {
        this.task = task;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
    }
}
