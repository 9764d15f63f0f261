package com.renlelia.qixin.ui;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The camera could not be opened, so either dialog button closes the scanner.
 */
class ScannerActivity$3 extends MaterialDialog.ButtonCallback
{

    ScannerActivity$3(ScannerActivity scannerActivity)
    {
        activity = scannerActivity;
    }

    public void onNegative(MaterialDialog materialdialog)
    {
        activity.finish();
    }

    public void onPositive(MaterialDialog materialdialog)
    {
        activity.finish();
    }

    final ScannerActivity activity;
}
