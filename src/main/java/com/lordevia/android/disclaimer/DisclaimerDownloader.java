/*
 * Starts a DisclaimerDownloadTask, then three seconds later on a Timer thread waits up to ten more
 * seconds for its status and forwards it to a listener. The context and listener are kept in
 * static fields read by the task and the timer. A second startDownload before the first finishes
 * therefore sends the first download's callbacks to the newest listener. Callbacks run on the
 * Timer thread, not the main thread.
 */
package com.lordevia.android.disclaimer;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class DisclaimerDownloader {
    /**
     * The timer task reads this static field, not the method parameter of the same name.
     */
    static DisclaimerDownloadListener listener;
    static Context appContext;

    public enum DownloadStatus {
        STATUS_OK, STATUS_KO, STATUS_TIMEOUT
    }

    public static void startDownload(Context context, String urlLabel, String filename, final DisclaimerDownloadListener listener) {

        // Must be assigned before execute, because the task reads it to open the output file.
        appContext = context;
        DisclaimerDownloader.listener = listener;

        final DisclaimerDownloadTask task = new DisclaimerDownloadTask();

        String[] args=new String[2];
        args[0] = urlLabel;
        args[1] = filename;

        task.execute(args);

        // On déclenche un timer qui s'affranchit du timeout géré par la tache de download
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // If the task is still running after 3 s plus 10 s, get throws TimeoutException,
                // which is reported as onFailure rather than onTimeout; interruption and task
                // exceptions also land in onFailure.
                try {
                    // On attend le résultat de la tâche de téléchargement
                    DownloadStatus result = task.get(10000, TimeUnit.MILLISECONDS);

                    // On déclenche le callback indiquant que le téléchargement est terminé
                    switch ( result ) {
                        case STATUS_OK:
                            DisclaimerDownloader.listener.onSuccess();
                            break;
                        case STATUS_KO:
                            DisclaimerDownloader.listener.onFailure();
                            break;
                        case STATUS_TIMEOUT:
                            DisclaimerDownloader.listener.onTimeout();
                            break;
                        default:
                            DisclaimerDownloader.listener.onFailure();
                            break;
                    }
                } catch (Exception e) {
                    DisclaimerDownloader.listener.onFailure();
                }
            }
        }, 3000);
    }
}
