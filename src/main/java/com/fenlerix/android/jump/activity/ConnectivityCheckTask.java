/*
 * Checks network availability off the main thread, then updates the search screen's no-connection
 * label on the main thread. When the check reports no connection, the label is shown, optionally
 * with the fade animation, and the activity's search runnable is posted again after one second.
 */
package com.fenlerix.android.jump.activity;

import android.os.AsyncTask;
import android.view.View;

import com.fenlerix.transport.android.ConnectivityChecker;

final class ConnectivityCheckTask extends AsyncTask {
    final SearchActivity searchActivity;
    private boolean alreadyConnected;
    private boolean animate;

    public ConnectivityCheckTask(SearchActivity activity, boolean alreadyConnected, boolean animate) {
        this.searchActivity = activity;
        this.alreadyConnected = alreadyConnected;
        this.animate = animate;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // A true alreadyConnected short-circuits the OR, so ConnectivityChecker is not queried at
        // all.
        return Boolean.valueOf(this.alreadyConnected || ConnectivityChecker.isOnline(ConnectivityChecker.context));
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean isConnected = (Boolean) result;
        // Any pending search is cancelled and this task is recorded as the activity's current one
        // before the label is touched.
        this.searchActivity.cancelPendingSearch();
        this.searchActivity.searchTask = this;
        if (isConnected.booleanValue()) {
            this.searchActivity.fadeAnimation.cancel();
            this.searchActivity.fadeAnimation.reset();
            this.searchActivity.noConnectionLabel.setVisibility(View.GONE);
            return;
        }

        this.searchActivity.noConnectionLabel.setVisibility(View.VISIBLE);
        if (this.animate) {
            this.searchActivity.fadeAnimation.cancel();
            this.searchActivity.fadeAnimation.reset();
            this.searchActivity.noConnectionLabel.startAnimation(this.searchActivity.fadeAnimation);
        }

        // Reached only when offline; the search runnable is posted again 1000 ms later.
        this.searchActivity.handler.postDelayed(this.searchActivity.searchRunnable, 1000);
    }
}
