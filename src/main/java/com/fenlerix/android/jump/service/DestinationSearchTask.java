/*
 * Runs a destination search through SearchService on a background thread, centered on the stored
 * GPS fix when there is one. Results go to a listener, and completion or cancellation goes to a
 * TaskCallback. The SearchService is kept in a field so that a cancel can stop it. Exceptions from
 * the search are swallowed, and whatever results the service holds are still delivered.
 */
package com.fenlerix.android.jump.service;

import android.os.AsyncTask;

import com.fenlerix.android.jump.data.L2SearchResult;
import com.fenlerix.android.jump.data.Position;
import com.fenlerix.android.jump.data.SearchService;

import java.util.List;

final class DestinationSearchTask extends AsyncTask<Object, Object, Object> {

    /**
     * Read in runSearch, so a fix passed to setRoute is only used if set before the task runs.
     */
    private com.vellavex.guidance.GpsFix route;
    private final String query;
    private final boolean includeRecent;
    private final boolean unused;
    private final SearchResultListener listener;
    private final TaskCallback callback;
    private SearchService result;

    DestinationSearchTask(final com.vellavex.guidance.GpsFix route,
            final String query,
            final boolean includeRecent,
            final SearchResultListener listener,
            final TaskCallback callback) {
        this.route = route;
        this.query = query;
        this.includeRecent = includeRecent;
        this.listener = listener;
        this.unused = false;
        this.callback = callback;
    }

    public final void setRoute(final com.vellavex.guidance.GpsFix route) {
        this.route = route;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return runSearch();
    }

    private SearchService runSearch() {

        if (listener != null) {
            listener.onSearchStarted();
        }
        result = new SearchService(CoyoteGuidance.createSearchConfig());
        Position position = null;
        try {
            if (this.route != null) {
                // The fix stores millionths of a degree, so dividing by 1e6 gives degrees.
                // Example: 48137000 becomes 48.137.
                position = new Position(this.route.latitudeE6 / 1e6, this.route.longitudeE6 / 1e6);
            }
            result.search(this.query, position, this.includeRecent, this.unused);
        } catch (Exception e) {
            // search errors are ignored
        }
        return result;
    }

    @Override
    protected final void onCancelled() {
        finishSearch();
    }

    @Override
    protected final void onCancelled(final Object result) {
        finishSearch();
    }

    /**
     * Both onCancelled overloads end here. A cancelled task stops its SearchService if one was
     * created and reports a cancellation instead of a finish.
     */
    private void finishSearch() {
        if (result != null) {
            result.cancel();
        }
        if (callback != null) {
            callback.onTaskCancelled(this);
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        SearchService searchService = (SearchService) result;
        super.onPostExecute(searchService);
        if (this.listener != null) {
            List<L2SearchResult> results = searchService.getResults();
            // isLocal is true whenever at least one result came back, so an empty list is reported
            // with false.
            this.listener.onResultsReady(results, !results.isEmpty());
        }
        if (this.callback != null) {
            this.callback.onTaskFinished(this);
        }
    }
}
