package com.fenlerix.android.jump.service;

import com.fenlerix.android.jump.data.L2SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchResultMerger is run into a critical section and use notifyFailed and deliverResults to
 * manage concurrency access to its member
 */
final class SearchResultMerger {

    /**
     * Both lists stay null until their search delivers; results are merged only once both are
     * non-null.
     */
    List<L2SearchResult> firstResults;
    List<L2SearchResult> secondResults;
    /**
     * Sticky OR of each search's flag: once either search reports partial results, the merged
     * delivery is partial too.
     */
    boolean partialResults;
    private final SearchResultListener callback;
    /**
     * Never set to true in this class, so notifyFailed forwards every failure.
     */
    private boolean done;

    /**
     * The byte argument is ignored and only gives a second constructor signature for the package.
     */
    SearchResultMerger(SearchResultListener callback, byte unused) {
        this(callback);
    }

    private SearchResultMerger(SearchResultListener callback) {
        this.callback = callback;
    }

    /** The listener of the first search (destinations). */
    final SearchResultListener getFirstListener() {
        return new DestinationSearchResultListener(this);
    }

    /** The listener of the second search (coordinates). */
    final SearchResultListener getSecondListener() {
        return new CoordinateSearchResultListener(this);
    }

    /**
     * Called when search is notify a failure
     */
    final synchronized void notifyFailed() {
        if (!done && callback != null) {
            callback.onSearchStarted();
        }
    }

    /**
     * Called when receiving results for any of the searches
     */
    final synchronized void deliverResults() {
        // Runs on every delivery, so a later delivery from either search after both have arrived
        // fires the callback again with the latest lists.
        if (firstResults != null && secondResults != null && callback != null) {
            List<L2SearchResult> resultList = new ArrayList<>();
            // add second results before first results
            resultList.addAll(secondResults);
            resultList.addAll(firstResults);
            callback.onResultsReady(resultList, partialResults);
        }
    }
}
