/*
 * Immutable holder for a single live alert count, set once at construction.
 */
package com.fenlerix.library.common.model.alert;

public class AlertLiveModel {

    private final int liveCount;

    public AlertLiveModel(int liveCount) {
        this.liveCount = liveCount;
    }

    public int getLiveCount() {
        return liveCount;
    }

}
