/*
 * Background task that waits about two seconds off the main thread and then calls start on its
 * owning CameraStarter.
 */
package com.renlelia.qixin.camera;

import android.os.AsyncTask;

final class DelayedTask extends AsyncTask<Object, Object, Object> {

    final CameraStarter owner;

    DelayedTask(CameraStarter owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        try {
            // An interrupt only cuts the wait short; start still runs afterwards.
            Thread.sleep(2000L);
        } catch (InterruptedException ie) {
            // continue
        }
        owner.start();
        return null;
    }

}
