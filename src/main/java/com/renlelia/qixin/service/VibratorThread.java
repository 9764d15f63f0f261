/*
 * Vibrates the device in a repeating on-off pattern until the thread is interrupted, then cancels
 * the vibration through the manager's mVibrator. The owner must interrupt it to stop the pattern.
 */
package com.renlelia.qixin.service;

class VibratorThread extends Thread {

    VibratorThread(final SipPhoneManager manager) {
        this.manager = manager;
    }

    private final SipPhoneManager manager;

    @Override
    public void run() {

        try {
            while (true) {
                // vibrate returns at once, so each 2 s cycle is about 1 s of vibration followed by
                // 1 s of quiet.
                manager.mVibrator.vibrate(1000);
                Thread.sleep(2000);
            }
        } catch (InterruptedException e) {
            JeLog.d(SipPhoneManager.TAG, "vibrator thread interrupt");
            manager.mVibrator.cancel();//停止震动
            e.printStackTrace();
        } finally {
            manager.mVibrator.cancel();//停止震动
        }
        JeLog.d(SipPhoneManager.TAG, "vibrator thread exiting");

    }
}
