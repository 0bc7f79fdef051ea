/*
 * Copies the preference's status into its value text view, reading the status when the task runs,
 * not when it is built.
 */
package com.lordevia.android.preference;

final class ServerStatusUpdateTask implements Runnable {
    private final ServerConnexionPreference preference;

    ServerStatusUpdateTask(ServerConnexionPreference preference) {
        this.preference = preference;
    }

    public final void run() {
        this.preference.value.setText(this.preference.status);
    }
}
