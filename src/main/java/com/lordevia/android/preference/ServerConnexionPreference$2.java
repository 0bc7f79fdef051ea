package com.lordevia.android.preference;

/**
 * Copies the latest status into the row's text on the main thread.
 */
final class ServerConnexionPreference$2 implements Runnable {
    private final ServerConnexionPreference preference;

    ServerConnexionPreference$2(ServerConnexionPreference preference) {
        this.preference = preference;
    }

    public final void run() {
        this.preference.value.setText(this.preference.status);
    }
}
