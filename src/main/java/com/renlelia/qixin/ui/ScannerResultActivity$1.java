package com.renlelia.qixin.ui;

import android.view.View;

/**
 * Back arrow in the action bar. It closes the result screen.
 */
class ScannerResultActivity$1 implements View.OnClickListener
{

    ScannerResultActivity$1(ScannerResultActivity scannerresultactivity)
    {
        activity = scannerresultactivity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }

    final ScannerResultActivity activity;
}
