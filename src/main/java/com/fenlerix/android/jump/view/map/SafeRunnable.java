/*
 * Wraps a Runnable so that any Throwable it throws, Errors included, is caught and dropped instead
 * of reaching the running thread.
 */
package com.fenlerix.android.jump.view.map;

final class SafeRunnable implements Runnable {
    private Runnable runnable = null;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            runnable.run();
        } catch (final Throwable t) {
            // ignore
        }
    }

}
