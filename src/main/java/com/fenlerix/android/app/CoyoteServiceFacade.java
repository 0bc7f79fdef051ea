/*
 * Declares the calls the app makes on its engine. These cover starting, pausing, resetting and
 * stopping the engine's services; applying settings and reading or changing profiles; pushing
 * location updates and losses; requesting routes, reroutes and ETAs; submitting alert
 * confirmations and declarations; and adding or removing listeners through register and unregister
 * methods paired by listener type. Most methods return an int whose meaning is left to the
 * implementation. Profile data comes back as typed models rather than ints.
 */
package com.fenlerix.android.app;

import com.fenlerix.library.common.listener.AlertConfirmationListener;
import com.fenlerix.library.common.listener.CartographyListener;
import com.fenlerix.library.common.listener.CoyoteServiceListener;
import com.fenlerix.library.common.listener.MapEncryptionListener;
import com.fenlerix.library.common.listener.NetworkStatusListener;
import com.fenlerix.library.common.listener.alert.AlertDatabaseListener;
import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.listener.alert.AlertLiveListener;
import com.fenlerix.library.common.listener.display.CoyoteDisplayListener;
import com.fenlerix.library.common.listener.drowsiness.DrowsinessListener;
import com.fenlerix.library.common.listener.guidance.GuidanceAlternativeCurrentRouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceCurrentRouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceForecastListener;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRerouteResponseListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.listener.location.GpsStatusListener;
import com.fenlerix.library.common.listener.location.LocationListener;
import com.fenlerix.library.common.listener.mappoi.AlertSetListener;
import com.fenlerix.library.common.listener.overspeed.OverspeedDisplayListener;
import com.fenlerix.library.common.listener.parameters.ParametersListener;
import com.fenlerix.library.common.listener.profile.ProfileManagerListener;
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.listener.scouts.ScoutDataListener;
import com.fenlerix.library.common.listener.servermessage.ServerMessageListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitAuthorizationListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitListener;
import com.fenlerix.library.common.listener.user.UserInfoListener;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.download.result.AlertDatabaseDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SpeedLimitDownloadResultModel;
import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.guidance.GuidanceForecastPosition;
import com.fenlerix.library.common.model.guidance.GuidanceGetEtaRequest;
import com.fenlerix.library.common.model.guidance.GuidanceReroutingRequest;
import com.fenlerix.library.common.model.guidance.GuidanceRouteDisplay;
import com.fenlerix.library.common.model.guidance.GuidanceRouteRequest;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.fenlerix.library.common.model.profile.UnlockProfileModel;
import com.fenlerix.library.common.model.servermessage.ServerMessageModel;
import com.fenlerix.library.common.model.settings.SettingsConfiguration;
import com.fenlerix.library.download.DownloadService;
import com.rennorex.location.LatLon;

import java.util.ArrayList;
import java.util.List;

public interface CoyoteServiceFacade {

    /**
     * Settings applied here are withdrawn through removeSettings, which takes the same
     * SettingsConfiguration type.
     */
    int applySettings(SettingsConfiguration settings);

    void onLocationUpdate(LocationModel location);

    /**
     * Profile values are read with a String key, but setProfileValue takes an int key, so the two
     * methods do not share a key type.
     */
    int getProfileValue(String key);

    int setProfile(String profile);

    /**
     * A lost location is still reported with a LocationModel argument, matching the shape of
     * onLocationUpdate.
     */
    void onLocationLost(LocationModel location);

    int getFlags(int type);

    /**
     * The target is passed apart from the list of points, and the list must be an ArrayList rather
     * than any List.
     */
    int calculateRoute(ArrayList<LatLon> points, LatLon target, String name, int type, int flags);

    AppProfileModel getAppProfile();

    int registerAlertConfirmationListener(AlertConfirmationListener listener);

    int registerCartographyListener(CartographyListener listener);

    int registerCoyoteServiceListener(CoyoteServiceListener listener);

    int registerMapEncryptionListener(MapEncryptionListener listener);

    /**
     * The four service lifecycle methods (start, pause, reset, stop) return nothing, unlike most
     * methods here, so they report no status code to the caller.
     */
    void startServices();

    /**
     * Takes the same int level as setAlertLevel, so a level set there is cleared by passing it
     * here.
     */
    int unsetAlertLevel(int level);

    int unregisterAlertConfirmationListener(AlertConfirmationListener listener);

    int unregisterCartographyListener(CartographyListener listener);

    int unregisterCoyoteServiceListener(CoyoteServiceListener listener);

    int unregisterMapEncryptionListener(MapEncryptionListener listener);

    /**
     * Takes a float distance together with the position model it applies to.
     */
    int setForecastPosition(float distance, GuidanceForecastPosition position);

    int getAlertOption(int option);

    int setProfileValue(int key, String value);

    int registerNetworkStatusListener(NetworkStatusListener listener);

    int unregisterNetworkStatusListener(NetworkStatusListener listener);

    int setAlertLevel(int level);

    int setTimestamp(long timestamp);

    int getProfileCount();

    /**
     * These getters each return a separate alert profile model (display, map display, unlock,
     * audio, declaration) instead of an int code.
     */
    AlertDisplayProfile getDisplayProfile();

    AlertMapDisplayProfile getMapDisplayProfile();

    UnlockProfileModel getUnlockProfile();

    AlertAudioProfile getAudioProfile();

    AlertDeclarationProfile getDeclarationProfile();

    int getProfileSetting(String key);

    void pauseServices();

    /**
     * Options default to no forced full download, with mobile data and roaming both allowed, as
     * set in DownloadOptions.
     */
    void startDownload(DownloadOptions options, DownloadService service);

    int getAlertCount(int type);

    int getStatus();

    int getStatusFor(int type);

    /**
     * Download results for the alert database and speed limits are handed back through these two
     * methods, one per result model.
     */
    int onAlertDatabaseDownloaded(AlertDatabaseDownloadResultModel result);

    int onSpeedLimitDownloaded(SpeedLimitDownloadResultModel result);

    int getVersion();

    int registerAlertDatabaseListener(AlertDatabaseListener listener);

    int registerAlertListener(AlertListener listener);

    int registerAlertLiveListener(AlertLiveListener listener);

    int registerCoyoteDisplayListener(CoyoteDisplayListener listener);

    int registerDrowsinessListener(DrowsinessListener listener);

    int registerGuidanceAlternativeRouteListener(GuidanceAlternativeCurrentRouteResponseListener listener);

    int registerGuidanceCurrentRouteListener(GuidanceCurrentRouteResponseListener listener);

    int registerGuidanceForecastListener(GuidanceForecastListener listener);

    int registerGuidanceEtaListener(GuidanceGetEtaListener listener);

    int registerGuidanceRerouteListener(GuidanceRerouteResponseListener listener);

    int registerGuidanceRouteListener(GuidanceRouteResponseListener listener);

    int registerGpsStatusListener(GpsStatusListener listener);

    int registerLocationListener(LocationListener listener);

    int registerAlertSetListener(AlertSetListener listener);

    int registerOverspeedDisplayListener(OverspeedDisplayListener listener);

    int registerParametersListener(ParametersListener listener);

    int registerProfileManagerListener(ProfileManagerListener listener);

    int registerScoutDataListener(ScoutDataListener listener);

    int registerServerMessageListener(ServerMessageListener listener);

    int registerSpeedLimitAuthorizationListener(SpeedLimitAuthorizationListener listener);

    int registerSpeedLimitListener(SpeedLimitListener listener);

    int registerUserInfoListener(UserInfoListener listener);

    /**
     * Takes the route points and the display entries as separate lists, plus an index into them.
     */
    int setRouteDisplay(java.util.List<LatLon> points, java.util.List<GuidanceRouteDisplay> displays, int index);

    int submitAlertConfirmation(AlertConfirmationModel confirmation);

    int submitAlertDeclaration(AlertDeclarationModel declaration);

    /**
     * Same declaration model as submitAlertDeclaration, with an added boolean flag.
     */
    int submitAlertDeclarationWithFlag(AlertDeclarationModel declaration, boolean flag);

    /**
     * A message handled here is withdrawn later through removeServerMessage with the same model
     * type.
     */
    int handleServerMessage(ServerMessageModel message);

    /**
     * Listeners are registered under a String key, and unregisterProfileConfigListener takes the
     * same key. AlertDeclarationController passes "AlertDeclarationConfig" to both.
     */
    int registerProfileConfigListener(String key, UpdateProfileConfigListener listener);

    /**
     * Several ETA requests travel in one call as an array.
     */
    int requestEta(GuidanceGetEtaRequest[] requests);

    int requestReroute(GuidanceReroutingRequest request);

    /**
     * The two booleans are passed through alongside the request.
     */
    int requestRoute(GuidanceRouteRequest request, boolean firstOption, boolean secondOption);

    void resetServices();

    void stopServices();

    int unregisterAlertDatabaseListener(AlertDatabaseListener listener);

    int unregisterAlertListener(AlertListener listener);

    int unregisterAlertLiveListener(AlertLiveListener listener);

    int unregisterCoyoteDisplayListener(CoyoteDisplayListener listener);

    int unregisterDrowsinessListener(DrowsinessListener listener);

    int unregisterGuidanceAlternativeRouteListener(GuidanceAlternativeCurrentRouteResponseListener listener);

    int unregisterGuidanceCurrentRouteListener(GuidanceCurrentRouteResponseListener listener);

    int unregisterGuidanceForecastListener(GuidanceForecastListener listener);

    int unregisterGuidanceEtaListener(GuidanceGetEtaListener listener);

    int unregisterGuidanceRerouteListener(GuidanceRerouteResponseListener listener);

    int unregisterGuidanceRouteListener(GuidanceRouteResponseListener listener);

    int unregisterLocationListener(LocationListener listener);

    int unregisterGpsStatusListener(GpsStatusListener listener);

    int unregisterAlertSetListener(AlertSetListener listener);

    int unregisterOverspeedDisplayListener(OverspeedDisplayListener listener);

    int unregisterParametersListener(ParametersListener listener);

    int unregisterProfileManagerListener(ProfileManagerListener listener);

    int unregisterScoutDataListener(ScoutDataListener listener);

    int unregisterServerMessageListener(ServerMessageListener listener);

    int removeServerMessage(ServerMessageModel message);

    int removeSettings(SettingsConfiguration settings);

    int unregisterSpeedLimitAuthorizationListener(SpeedLimitAuthorizationListener listener);

    int unregisterSpeedLimitListener(SpeedLimitListener listener);

    int clearProfile(String profile);

    int unregisterProfileConfigListener(String key, UpdateProfileConfigListener listener);

    int unregisterUserInfoListener(UserInfoListener listener);
}
