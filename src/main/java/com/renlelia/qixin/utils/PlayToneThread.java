/*
 * Plays one short tone burst on a separate thread, then schedules StopToneTask to silence it 80 ms
 * later.
 */
package com.renlelia.qixin.utils;

class PlayToneThread extends Thread {

    final DialTonePlayer player;
    private final int toneType;

    PlayToneThread(DialTonePlayer dialTonePlayer, int tone) {
        player = dialTonePlayer;
        toneType = tone;
    }

    @Override
    public void run() {
        // The player's lock keeps release from freeing the generator mid-call.
        synchronized(player.lock) {
            if(player.toneGenerator != null) {
                player.toneGenerator.stopTone();
                player.toneGenerator.startTone(toneType);
                player.timer.schedule(new StopToneTask(player), 80);
            }
        }
    }
}
