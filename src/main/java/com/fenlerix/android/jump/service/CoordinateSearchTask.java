/*
 * Runs a contact search for the query on a background thread. Back on the main thread, it puts an
 * extra result at the head of the list when the query itself reads as a latitude/longitude pair.
 * The listener gets onSearchStarted on the worker thread and onResultsReady on the main thread.
 * After that the callback is told the task finished.
 */
package com.fenlerix.android.jump.service;

import android.os.AsyncTask;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.jump.data.ContactSearcher;
import com.fenlerix.android.jump.data.L2SearchResult;

import java.util.List;
import java.util.regex.Pattern;

final class CoordinateSearchTask extends AsyncTask<Object, Object, Object> {

    private String query;
    private final SearchResultListener listener;
    private final TaskCallback callback;

    CoordinateSearchTask(final String query, final SearchResultListener listener,
            final TaskCallback callback) {
        this.query = query;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        if (listener != null) {
            listener.onSearchStarted();
        }
        return ContactSearcher.search(CoyoteApplication.getInstance(), query);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // The cast relies on doInBackground returning the list from ContactSearcher.search. That
        // list must accept add(0, ...) further down.
        List<L2SearchResult> list = (List<L2SearchResult>) result;
        super.onPostExecute(list);

        if (query != null) {
            // try to parse coordinates: latitude, separator, longitude
            Pattern coordinatePattern =
                    Pattern.compile("^(-?[1-8]?\\d(?:\\.\\d{1,6})?|90(?:\\.0{1,6})?)"
                            + "[, ]+" + "(-?(?:1[0-7]|[1-9])?\\d(?:\\.\\d{1,6})?|180(?:\\.0{1,6})?)$");
            // Latitude may be -90..90 and longitude -180..180, each with up to six decimals,
            // joined by commas and/or spaces. Example: "48.1, 11.5" matches, while "91,10" fails
            // because 9 is outside [1-8] and 91 is not 90. On a match the raw query string becomes
            // result 0, and the list is still reported with isLocal false.
            if (query.matches(coordinatePattern.pattern())) {
                list.add(0, new L2SearchResult(query));
            }
        }
        if (listener != null) {
            listener.onResultsReady(list, false);
        }
        if (callback != null) {
            callback.onTaskFinished(this);
        }
    }
}
