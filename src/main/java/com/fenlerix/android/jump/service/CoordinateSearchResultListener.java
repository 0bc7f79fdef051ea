/*
 * Feeds the second search into the shared SearchResultMerger: results go to secondResults, then
 * the merger is asked to deliver.
 */
package com.fenlerix.android.jump.service;

import com.fenlerix.android.jump.data.L2SearchResult;

import java.util.List;

// second search
final class CoordinateSearchResultListener implements SearchResultListener {
    final SearchResultMerger merger;

    CoordinateSearchResultListener(SearchResultMerger merger) {
        this.merger = merger;
    }

    @Override
    public final void onResultsReady(List<L2SearchResult> results, boolean aPartialResult) {
        merger.secondResults = results;
        // |= keeps partialResults true once either search has reported a partial result.
        merger.partialResults |= aPartialResult;
        merger.deliverResults();

    }

    @Override
    public final void onSearchStarted() {
        merger.notifyFailed();
    }
}
