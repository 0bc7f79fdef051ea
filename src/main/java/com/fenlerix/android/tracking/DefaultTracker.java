/*
 * Turns each tracker call into a Capptain agent call: screens start and end agent activities, enum
 * ids are sent by their constant names, and the named events pass their arguments as string extras
 * built by extras(). Events go through event() and failures through error(), which both hand the
 * agent null extras when no pairs are given. Properties go out as app info rather than as events,
 * and jobs are started, annotated and ended by job name.
 */
package com.fenlerix.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.ActivityTracker2;

/**
 * The app's tracker: reports its screens, events, errors, jobs and properties to Capptain through
 * the agent, under the app id chosen for the country (TrackingSetup). The app's activities are not
 * Capptain activities, so their screens reach Capptain only from here.
 */
public class DefaultTracker extends NoOpJumpTracker {
    /**
     * Used only to look the agent up on every call; the tracker keeps no other state of its own.
     */
    private final Context context;

    public DefaultTracker(Context context) {
        this.context = context;
    }

    /** The agent binds the Capptain service on first use. */
    private ActivityTracker2 agent() {
        // No reference to the agent is kept; each call asks getInstance again.
        return ActivityTracker2.getInstance(context);
    }

    /** Extras from key/value pairs, each value as text. */
    private static Bundle extras(Object... keyValues) {
        // Arguments must alternate key then value; a key that is not a String fails the cast, and
        // an odd count fails on the missing last value.
        Bundle extras = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            // String.valueOf turns a null value into the text "null" and a number into its digits,
            // e.g. extras("error", 5) holds "error" = "5".
            extras.putString((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return extras;
    }

    private void event(String name, Object... keyValues) {
        // With no pairs the agent gets null, not an empty Bundle, e.g. event("menu_shown") sends
        // no extras.
        agent().sendEvent(name, keyValues.length == 0 ? null : extras(keyValues));
    }

    private void error(String name, Object... keyValues) {
        agent().sendError(name, keyValues.length == 0 ? null : extras(keyValues));
    }

    // screens

    @Override
    public void trackActivity(Activity activity, IJumpTracker.ActivityId id) {
        // The screen is named by the enum constant, so renaming a constant changes the name
        // reported.
        agent().startActivity(activity, id.name());
    }

    /**
     * Ends the current agent activity without naming it; the activity argument is not used.
     */
    @Override
    public void onActivityEnd(Activity activity) {
        agent().endActivity();
    }

    // events, errors and jobs

    @Override
    public void trackEvent(IJumpTracker.EventId id) {
        event(id.name());
    }

    @Override
    public void trackError(IJumpTracker.ErrorId errorId, Bundle details) {
        // The caller's details bundle goes through as is, unlike the named errors below, whose
        // extras are built here.
        agent().sendError(errorId.name(), details);
    }

    @Override
    public void trackException(Exception exception) {
        // The exception's simple class name becomes the error name; a null message is sent as the
        // text "null".
        error(exception.getClass().getSimpleName(), "message", exception.getMessage());
    }

    @Override
    public void startJob(IJumpTracker.JobId id, Bundle details) {
        agent().startJob(id.name(), details);
    }

    @Override
    public void startJob(IJumpTracker.JobId id) {
        // Without details the agent receives null.
        agent().startJob(id.name(), null);
    }

    @Override
    public void jobEvent(IJumpTracker.JobId jobId, IJumpTracker.EventId eventId, Bundle details) {
        // The agent takes the event name first and the job name second, the reverse of this
        // method's parameter order.
        agent().sendJobEvent(eventId.name(), jobId.name(), details);
    }

    @Override
    public void jobError(IJumpTracker.JobId id, IJumpTracker.ErrorId errorId, Bundle details) {
        agent().sendJobError(errorId.name(), id.name(), details);
    }

    @Override
    public void endJob(IJumpTracker.JobId id) {
        agent().endJob(id.name());
    }

    // properties

    @Override
    public void trackProperty(String key, Object value) {
        // Each call sends a one-pair bundle, so several properties need several calls.
        agent().sendAppInfo(extras(key, value));
    }

    @Override
    public void setMode(IJumpTracker.ModeId id) {
        // The mode is recorded as the "mode" property, not as an event.
        trackProperty("mode", id.name());
    }

    // named events of the screens, downloads and subscription

    @Override
    public void trackWelcomeDisplayed() {
        event("welcome_displayed");
    }

    @Override
    public void trackWelcomeAccepted() {
        event("welcome_accepted");
    }

    @Override
    public void trackDownloadManagerDisabled(String reason) {
        event("download_manager_disabled", "reason", reason);
    }

    @Override
    public void trackDownloadError(String message) {
        error("download_error", "message", message);
    }

    @Override
    public void trackDownloadError(String type, String name, String version, String url, int error) {
        // Shares the "download_error" name with the one-argument overload and logDownloadFailure;
        // only the keys tell them apart, and the int error code is sent as text.
        error("download_error", "type", type, "name", name, "version", version, "url", url, "error", error);
    }

    @Override
    public void trackDownloadSuccess(String type, String name, String version, String url) {
        event("download_success", "type", type, "name", name, "version", version, "url", url);
    }

    @Override
    public void trackInstallError(String type, String name, String version, String dpi, int error) {
        error("install_error", "type", type, "name", name, "version", version, "dpi", dpi, "error", error);
    }

    @Override
    public void trackInstallSuccess(String type, String name, String version, String dpi) {
        event("install_success", "type", type, "name", name, "version", version, "dpi", dpi);
    }

    @Override
    public void logDownloadFailure(String country, String type, String version, int error) {
        // Keyed by country instead of name and url, under the same error name as
        // trackDownloadError.
        error("download_error", "country", country, "type", type, "version", version, "error", error);
    }

    @Override
    public void logDownloadSuccess(String country, String type, String version) {
        event("download_success", "country", country, "type", type, "version", version);
    }

    @Override
    public void logInstallFailure(String country, String type, String version, int error) {
        error("install_error", "country", country, "type", type, "version", version, "error", error);
    }

    @Override
    public void logInstallSuccess(String country, String type, String version) {
        event("install_success", "country", country, "type", type, "version", version);
    }

    @Override
    public void trackConnectionError() {
        error("connection_error");
    }

    @Override
    public void trackStatus(String status) {
        event("status", "status", status);
    }

    @Override
    public void trackStatusError(String errorCode) {
        // The code is sent under the key "error", not "errorCode".
        error("status_error", "error", errorCode);
    }

    @Override
    public void trackNoBonus() {
        event("no_bonus");
    }

    @Override
    public void trackBonusNotActivated() {
        event("bonus_not_activated");
    }

    @Override
    public void trackBonusActivated() {
        event("bonus_activated");
    }

    @Override
    public void trackBonusOk() {
        event("bonus_ok");
    }

    @Override
    public void trackBonusError(String error) {
        error("bonus_error", "error", error);
    }

    @Override
    public void trackSubscriptionAccepted() {
        event("subscription_accepted");
    }

    @Override
    public void trackSubscriptionRefused() {
        event("subscription_refused");
    }

    @Override
    public void trackRoadMode() {
        event("road_mode");
    }

    @Override
    public void trackZoneMode() {
        event("zone_mode");
    }

    @Override
    public void trackArMode() {
        event("ar_mode");
    }

    @Override
    public void trackAlertStart(int poiType) {
        // The POI type number goes out as its decimal text.
        event("alert_start", "poi_type", poiType);
    }

    @Override
    public void trackAlertStop(int poiType) {
        event("alert_stop", "poi_type", poiType);
    }

    @Override
    public void trackConfirmRiskZoneScreen() {
        event("confirm_risk_zone_screen");
    }

    @Override
    public void trackRiskZoneConfirmed() {
        event("risk_zone_confirmed");
    }

    @Override
    public void trackDeclaration() {
        event("declaration");
    }

    @Override
    public void trackDeclarationCancelled() {
        event("declaration_cancelled");
    }

    @Override
    public void trackPerturbationsScreen() {
        event("perturbations_screen");
    }

    @Override
    public void trackPerturbationAcknowledged() {
        event("perturbation_acknowledged");
    }

    @Override
    public void trackPerturbationCancelled() {
        event("perturbation_cancelled");
    }

    @Override
    public void trackMenuShown() {
        event("menu_shown");
    }

    @Override
    public void trackMenuHidden() {
        event("menu_hidden");
    }
}
