package com.renlelia.qixin.ui;

import android.media.MediaPlayer;

/**
 * Returns the player to idle after the beep. playBeepAndVibrate also resets it before reuse.
 */
class ScannerActivity$4
    implements android.media.MediaPlayer.OnCompletionListener
{

    ScannerActivity$4(ScannerActivity scannerActivity)
    {
        activity = scannerActivity;
    }

    public void onCompletion(MediaPlayer mediaplayer)
    {
        mediaplayer.reset();
    }

    final ScannerActivity activity;
}
