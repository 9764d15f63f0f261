package com.renlelia.qixin.ui;

import android.media.MediaPlayer;

class ScannerActivity$5
    implements android.media.MediaPlayer.OnErrorListener
{

    ScannerActivity$5(ScannerActivity scannerActivity)
    {
        activity = scannerActivity;
    }

    /**
     * Resets after a playback error. Returning false lets MediaPlayer also call the completion
     * listener.
     */
    public boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        mediaplayer.reset();
        return false;
    }

    final ScannerActivity activity;
}
