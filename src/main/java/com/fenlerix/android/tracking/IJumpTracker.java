/*
 * Declares the tracking calls that JumpTrackerProxy exposes through a java.lang.reflect.Proxy. A
 * call on the proxy goes to its invoke, which looks up a public method with the same name and
 * parameter types on each registered NoOpJumpTracker, calls it, and ignores any exception it
 * throws. Every method is void, which matches invoke always returning null; a method returning a
 * primitive would fail when that null is unboxed. The nested enums name the activities, errors,
 * events, jobs and modes that the typed calls take.
 */
package com.fenlerix.android.tracking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Interface exposing all methods used by the JumpTrackerProxy class
 */
public interface IJumpTracker {

    public void setCounter(int counter);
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
    /**
     * JumpTrackerProxy.trackActivity reaches this with an ActivityId resolved by valueOf from a
     * string, so the string must match a constant name exactly.
     */
    public void trackActivity(Activity activity, ActivityId id);
    public void setRetryCount(int count);
    public void trackEvent(EventId id);

    /**
     * The Bundle is passed on to each tracker as the caller supplied it; the proxy does not check
     * it.
     */
    public void jobEvent(JobId jobId, EventId eventId, Bundle details);

    /**
     * JumpTrackerProxy calls this every 300 seconds with the key cumulative_time and the running
     * total of seconds, boxed as an Integer.
     */
    public void trackProperty(String key, Object value);
    public void trackException(Exception exception);

    public void clear();

    public void setMode(ModeId id);

    /**
     * The proxy tells overloads apart by their parameter types, so a tracker must override the
     * exact overload it wants to receive; the same holds for the two trackDownloadError forms.
     */
    public void startJob(JobId id, Bundle details);

    public void startJob(JobId id);

    public void trackError(ErrorId errorId, Bundle details);

    public void jobError(JobId id, ErrorId errorId, Bundle details);

    public void endJob(JobId id);

    public void clearKey(String key);

    public void clearValue(String key);

    public void flush();

    public void removeValue(String key);

    /**
     * This is dispatched like any other call: it does not cancel the proxy's 300-second task,
     * which keeps calling trackProperty.
     */
    public void stop();

    public void trackActionLabelValue(String category, String event, String label, String action, int value);

    public void trackActionLabel(String category, String event, String label, String action);

    public void endActionLabel(String category, String event, String label, String action);

    public void endActionLabelValue(String category, String event, String label, String action, int value);

    /**
     * Named events of the screens, downloads and subscription; a tracker overrides those it reports.
     */
    public void setIdentifierType(String identifierType);

    public void setOrientation(int orientation);

    public void setTrackingId(String trackingId);

    public void trackWelcomeDisplayed();

    public void trackWelcomeAccepted();

    public void trackDownloadManagerDisabled(String reason);

    public void trackDownloadError(String message);

    public void trackDownloadError(String type, String name, String version, String url, int error);

    public void trackDownloadSuccess(String type, String name, String version, String url);

    public void trackInstallError(String type, String name, String version, String dpi, int error);

    public void trackInstallSuccess(String type, String name, String version, String dpi);

    public void logDownloadFailure(String country, String type, String version, int error);

    public void logDownloadSuccess(String country, String type, String version);

    public void logInstallFailure(String country, String type, String version, int error);

    public void logInstallSuccess(String country, String type, String version);

    public void trackConnectionError();

    public void trackStatus(String status);

    public void trackStatusError(String errorCode);

    public void trackNoBonus();

    public void trackBonusNotActivated();

    public void trackBonusActivated();

    public void trackBonusOk();

    public void trackBonusError(String error);

    public void trackSubscriptionAccepted();

    public void trackSubscriptionRefused();

    public void trackRoadMode();

    public void trackZoneMode();

    public void trackArMode();

    public void trackAlertStart(int poiType);

    public void trackAlertStop(int poiType);

    public void trackConfirmRiskZoneScreen();

    public void trackRiskZoneConfirmed();

    public void trackDeclaration();

    public void trackDeclarationCancelled();

    public void trackPerturbationsScreen();

    public void trackPerturbationAcknowledged();

    public void trackPerturbationCancelled();

    public void trackMenuShown();

    /**
     * Any method added here also needs an empty override in NoOpJumpTracker, which implements this
     * interface directly and would not compile without it.
     */
    public void trackMenuHidden();

    /**
     * Constant names are part of the contract: valueOf in JumpTrackerProxy.trackActivity throws
     * IllegalArgumentException for a name not listed here, so renaming a constant breaks callers
     * that pass strings.
     */
    public enum ActivityId {
        SplashScreen,
        LocationChooser,
        Login,
        ModeZone,
        ModeRoad,
        MapSettings,
        Menu,
        MyCar,
        MenuCoyote,
        MenuGps,
        MenuSos,
        WebHelp,
        WebPresentation,
        WebTutorial,
        WebShop,
        WebMisc,
        Calibration,
        RouteDetail,
        JumpMenu,
        AddFavorite,
        Favorites,
        Search;
    }

    /**
     * Passed to trackError and, together with a JobId, to jobError, in both cases with a Bundle of
     * details.
     */
    public enum ErrorId {
        NewGetEta,
        GetEtaTimeout,
        GetEtaError,
        NewGetAlternative,
        GetAlternativeTimeout,
        GetAlternativeError,
        NewGetRoute,
        GetRouteTimeout,
        GetRouteError,
        GuidanceAPIError,
        DDSManyRouteRequests,
        CurrentRouteError,
        WSJSONError,
        WSJSONFailure,
        CBError,
        CBMissingDocumentError,
        JSONParseError,
        JSONUTF8Error,
        ProfileParseError,
        ThemeInstallError,
        CheckEmailMissingDocumentError;
    }

    /**
     * Passed alone to trackEvent and paired with a JobId in jobEvent.
     */
    public enum EventId {
        LoginCreate,
        LoginConnect,
        LoginLater,
        LoginLaterYes,
        LoginLaterNo,
        DDSDestinationReached,
        DDSReroute,
        SubscribeDeviceSuccess,
        CheckEmailSuccess,
        ManufacturerBlock,
        ManufacturerBlockFAQ,
        ManufacturerBlockClose,
        ManufacturerExpired,
        ManufacturerExpiredClose,
        ManufacturerShouldContinue,
        EmailPrompt,
        EmailWelcome,
        EmailShouldContinue;
    }

    /**
     * Passed to both startJob overloads, to endJob, and as the first argument of jobEvent and
     * jobError.
     */
    public enum JobId {
        WebHelp,
        WebPresentation,
        WebTutorial,
        WebShop,
        WebMisc,
        GuidanceGetETA,
        GuidanceGetAlternative,
        GuidanceGetRoute,
        DDSComputeRoute,
        SubscribeDevice,
        CheckEmail,
        CBReplicationLoad,
        CBReplicationUpdate;
    }

    /**
     * Passed to setMode, which can take only these two values.
     */
    public enum ModeId {
        Guidance,
        Drive;
    }
}
