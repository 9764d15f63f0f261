/*
 * Timer task that stops the player's current tone under the player's lock. It does nothing once
 * release has cleared the generator.
 */
package com.renlelia.qixin.utils;

import java.util.TimerTask;

class StopToneTask extends TimerTask {
    final DialTonePlayer player;

    StopToneTask(DialTonePlayer dialTonePlayer) {
        player = dialTonePlayer;
    }

    @Override
    public void run() {
        synchronized(player.lock) {
            if(player.toneGenerator != null) {
                player.toneGenerator.stopTone();
            }
        }
    }
}
