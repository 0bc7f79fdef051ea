package com.fenlerix.android.tracking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Interface exposing all methods used by the JumpTrackerProxy class
 */
public interface IJumpTracker {

    /**
     * Every tracker call goes through this interface so JumpTrackerProxy can dispatch it to all
     * trackers by method name and parameter types.
     */
    public void setCounter(int counter);
    /**
     * Action calls take category, event and action; the Value forms add an integer.
     */
    public void trackAction(String category, String event, String action);
    public void trackActionValue(String category, String event, String action, int value);
    public void endAction(String category, String event, String action);
    public void endActionValue(String category, String event, String action, int value);
    public void setScreen(String screenName);
    public void setup();
    public void startSession();
    public void endSession();
    public void setUser(String userId);
    public void onActivityStart(Activity activity);
    public void onActivityEnd(Activity activity);
    public void onReady();
    public void setUserName(String userName);
    public void pause();
    public void resume();
    public void onConnected();
    public void onDisconnected();
    public void onLogin();
    public void onLogout();
    public void onSync();
    public void onSave();
    public void onLoad();
    public void onError();
    public void onWarning();
    public void onStatusChanged();
    public void onRefresh();
    public void trackValue(int value);
    public void trackActivity(Activity activity, IJumpTracker$ActivityId id);
    public void setRetryCount(int count);
    public void trackEvent(IJumpTracker$EventId id);

    /**
     * Reports an event inside a job, with optional details.
     */
    public void jobEvent(IJumpTracker$JobId jobId, IJumpTracker$EventId eventId, Bundle details);

    public void trackProperty(String key, Object value);
    public void trackException(Exception exception);

    public void clear();

    public void setMode(IJumpTracker$ModeId id);

    /**
     * Jobs are identified by JobId; the single-argument form carries no details.
     */
    public void startJob(IJumpTracker$JobId id, Bundle details);

    public void startJob(IJumpTracker$JobId id);

    public void trackError(IJumpTracker$ErrorId errorId, Bundle details);

    public void jobError(IJumpTracker$JobId id, IJumpTracker$ErrorId errorId, Bundle details);

    public void endJob(IJumpTracker$JobId id);

    public void clearKey(String key);

    public void clearValue(String key);

    public void flush();

    public void removeValue(String key);

    public void stop();

    /**
     * Label forms add a label between event and action.
     */
    public void trackActionLabelValue(String category, String event, String label, String action, int value);

    public void trackActionLabel(String category, String event, String label, String action);

    public void endActionLabel(String category, String event, String label, String action);

    public void endActionLabelValue(String category, String event, String label, String action, int value);

}
