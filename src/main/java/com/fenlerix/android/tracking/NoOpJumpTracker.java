/*
 * Gives an empty body for every IJumpTracker method, which makes it the base type for the tracker
 * list that JumpTrackerProxy.init accepts. A concrete tracker extends this class and overrides
 * only the calls it reports. The proxy finds methods with getMethod on the tracker's runtime
 * class, which includes the public methods inherited from here, so any call a subclass leaves
 * alone lands on these empty bodies and returns normally. An exception thrown by an override is
 * swallowed by the proxy, and the next tracker is still called.
 */
package com.fenlerix.android.tracking;

import android.app.Activity;
import android.os.Bundle;

/**
 *
 * No operation implementation of the IJumpTracker methods
 */
public class NoOpJumpTracker implements IJumpTracker {
    @Override
    public void setCounter(int counter) {

    }

    @Override
    public void trackAction(String category, String event, String action) {

    }

    @Override
    public void trackActionValue(String category, String event, String action, int value) {

    }

    @Override
    public void endAction(String category, String event, String action) {

    }

    @Override
    public void endActionValue(String category, String event, String action, int value) {

    }

    @Override
    public void setScreen(String screenName) {

    }

    /**
     * Calls with no arguments, such as this one, reach trackers from the proxy with a null
     * argument array, which Method.invoke accepts for methods without parameters, so overrides
     * need no special handling.
     */
    @Override
    public void setup() {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void endSession() {

    }

    @Override
    public void setUser(String userId) {

    }

    @Override
    public void onActivityStart(Activity activity) {

    }

    @Override
    public void onActivityEnd(Activity activity) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void setUserName(String userName) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onSync() {

    }

    @Override
    public void onSave() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onWarning() {

    }

    @Override
    public void onStatusChanged() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void trackValue(int value) {

    }

    /**
     * An override must keep this exact signature: the proxy searches by name together with the
     * Activity and ActivityId parameter types, so an overload with other parameters is never
     * reached.
     */
    @Override
    public void trackActivity(Activity activity, IJumpTracker.ActivityId id) {

    }

    @Override
    public void setRetryCount(int count) {

    }

    @Override
    public void trackEvent(IJumpTracker.EventId id) {

    }

    @Override
    public void jobEvent(IJumpTracker.JobId jobId, IJumpTracker.EventId eventId, Bundle details) {

    }

    /**
     * Receives cumulative_time every 300 seconds from the proxy's scheduled task, on that
     * executor's thread rather than the caller's, so an override can run at the same time as other
     * tracker calls.
     */
    @Override
    public void trackProperty(String key, Object value) {

    }

    @Override
    public void trackException(Exception exception) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setMode(IJumpTracker.ModeId id) {

    }

    /**
     * The two startJob overloads are separate lookups, so overriding only one of them leaves calls
     * to the other on the empty body here.
     */
    @Override
    public void startJob(IJumpTracker.JobId id, Bundle details) {

    }

    @Override
    public void startJob(IJumpTracker.JobId id) {

    }

    /**
     * details arrives as the Bundle object the caller passed, because invoke hands its argument
     * array straight to each tracker.
     */
    @Override
    public void trackError(IJumpTracker.ErrorId errorId, Bundle details) {

    }

    @Override
    public void jobError(IJumpTracker.JobId id, IJumpTracker.ErrorId errorId, Bundle details) {

    }

    @Override
    public void endJob(IJumpTracker.JobId id) {

    }

    @Override
    public void clearKey(String key) {

    }

    @Override
    public void clearValue(String key) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void removeValue(String key) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void trackActionLabelValue(String category, String event, String label, String action,  int value) {

    }

    @Override
    public void trackActionLabel(String category, String event, String label, String action) {

    }

    @Override
    public void endActionLabel(String category, String event, String label, String action) {

    }

    @Override
    public void endActionLabelValue(String category, String event, String label, String action, int value) {

    }

    @Override
    public void setIdentifierType(String identifierType) {

    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void setTrackingId(String trackingId) {

    }

    @Override
    public void trackWelcomeDisplayed() {

    }

    @Override
    public void trackWelcomeAccepted() {

    }

    @Override
    public void trackDownloadManagerDisabled(String reason) {

    }

    /**
     * This one-string form and the five-argument form below are dispatched separately, so a
     * subclass must override each form it wants to receive.
     */
    @Override
    public void trackDownloadError(String message) {

    }

    @Override
    public void trackDownloadError(String type, String name, String version, String url, int error) {

    }

    @Override
    public void trackDownloadSuccess(String type, String name, String version, String url) {

    }

    @Override
    public void trackInstallError(String type, String name, String version, String dpi, int error) {

    }

    @Override
    public void trackInstallSuccess(String type, String name, String version, String dpi) {

    }

    @Override
    public void logDownloadFailure(String country, String type, String version, int error) {

    }

    @Override
    public void logDownloadSuccess(String country, String type, String version) {

    }

    @Override
    public void logInstallFailure(String country, String type, String version, int error) {

    }

    @Override
    public void logInstallSuccess(String country, String type, String version) {

    }

    @Override
    public void trackConnectionError() {

    }

    @Override
    public void trackStatus(String status) {

    }

    @Override
    public void trackStatusError(String errorCode) {

    }

    @Override
    public void trackNoBonus() {

    }

    @Override
    public void trackBonusNotActivated() {

    }

    @Override
    public void trackBonusActivated() {

    }

    @Override
    public void trackBonusOk() {

    }

    @Override
    public void trackBonusError(String error) {

    }

    @Override
    public void trackSubscriptionAccepted() {

    }

    @Override
    public void trackSubscriptionRefused() {

    }

    @Override
    public void trackRoadMode() {

    }

    @Override
    public void trackZoneMode() {

    }

    @Override
    public void trackArMode() {

    }

    @Override
    public void trackAlertStart(int poiType) {

    }

    @Override
    public void trackAlertStop(int poiType) {

    }

    @Override
    public void trackConfirmRiskZoneScreen() {

    }

    @Override
    public void trackRiskZoneConfirmed() {

    }

    @Override
    public void trackDeclaration() {

    }

    @Override
    public void trackDeclarationCancelled() {

    }

    @Override
    public void trackPerturbationsScreen() {

    }

    @Override
    public void trackPerturbationAcknowledged() {

    }

    @Override
    public void trackPerturbationCancelled() {

    }

    @Override
    public void trackMenuShown() {

    }

    /**
     * The proxy calls trackers in the order init added them, on the calling thread; calling init
     * twice with the same tracker adds it again, so its overrides then run twice per call.
     */
    @Override
    public void trackMenuHidden() {

    }
}
