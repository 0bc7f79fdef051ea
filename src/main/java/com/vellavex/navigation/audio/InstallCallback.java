package com.vellavex.navigation.audio;

/**
 * Listener that is notified when a audio download is completed.
 */
public interface InstallCallback {

    /**
     * Called when a audio download is completed.
     */
    public void onComplete();

}
