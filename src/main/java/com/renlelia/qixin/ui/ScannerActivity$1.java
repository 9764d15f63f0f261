package com.renlelia.qixin.ui;

import android.view.View;

/**
 * Back arrow in the action bar. It closes the scanner.
 */
class ScannerActivity$1 implements View.OnClickListener
{

    ScannerActivity$1(ScannerActivity scannerActivity)
    {
        activity = scannerActivity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }

    final ScannerActivity activity;
}
