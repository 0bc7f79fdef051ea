/*
 * Feeds the first search into the shared SearchResultMerger: results go to firstResults, then the
 * merger is asked to deliver.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.jump.data.L2SearchResult;

import java.util.List;

// first search
final class DestinationSearchResultListener implements SearchResultListener {
    final SearchResultMerger merger;

    DestinationSearchResultListener(SearchResultMerger merger) {
        this.merger = merger;
    }

    @Override
    public final void onResultsReady(List<L2SearchResult> results, boolean aPartialResult) {
        merger.firstResults = results;
        // |= keeps partialResults true once either search has reported a partial result.
        merger.partialResults |= aPartialResult;
        merger.deliverResults();
    }

    @Override
    public final void onSearchStarted() {
        merger.notifyFailed();
    }
}
