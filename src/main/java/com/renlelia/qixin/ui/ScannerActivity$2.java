package com.renlelia.qixin.ui;

import com.google.zxing.Result;

/**
 * Runs the delayed step after a decode, handing the decoded text to processResult.
 */
class ScannerActivity$2
    implements Runnable
{

    ScannerActivity$2(ScannerActivity scannerActivity, Result result1)
    {
        activity = scannerActivity;
        result = result1;
    }

    public void run()
    {
        activity.processResult(result.getText());
    }

    final ScannerActivity activity;
    final Result result;
}
