/*
 * Moves an install on by one clip: it runs the owner's processQueue, which may schedule the next
 * such task. Any RuntimeException is logged instead of reaching the executor.
 */
package com.vellavex.navigation.audio;

import com.priretia.javax.microedition.util.Log;

final class DownloadNextTask implements Runnable {

    final AudioDownloadManager owner;

    private DownloadNextTask(AudioDownloadManager owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is not stored, so both constructors build the same task.
     */
    DownloadNextTask(AudioDownloadManager owner, byte tag) {
        this(owner);
    }

    @Override
    public final void run() {
        try {
            this.owner.processQueue();
        } catch (RuntimeException e) {
            Log.error(Log.AUDIO_CONTROLLER, "RUN_TYPE_DOWNLOAD_NEXT", e);
        }
    }

}
