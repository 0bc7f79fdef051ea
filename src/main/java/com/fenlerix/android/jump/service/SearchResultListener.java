package com.fenlerix.android.jump.service;

import com.fenlerix.android.jump.data.L2SearchResult;

import java.util.List;

/**
 * Both callbacks may come from different threads: start from the background, results from the UI
 * thread.
 */
public interface SearchResultListener {
    /**
     * When search started
     */
    void onSearchStarted();

    /**
     * Gives back result when search is finished
     */
    void onResultsReady(List<L2SearchResult> results, boolean isLocal);
}
