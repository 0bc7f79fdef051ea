/*
 * Declares the Java side of a JNI bridge: every method is native, so its behavior lives in a
 * native library that must be loaded into the process before any call, or the call throws
 * UnsatisfiedLinkError. Callers create and start the service, register listener objects through
 * add/remove pairs, and push data such as locations and download results back in.
 * LibraryTestActivity shows one sequence: createCoyoteService with a configuration and a
 * DownloadService, then startCoyoteService, then setLocationListener, then updateLocation on each
 * GPS fix. Most methods return an int whose meaning is decided natively.
 */
package com.fenlerix.library;

import com.fenlerix.library.common.listener.AlertConfirmationListener;
import com.fenlerix.library.common.listener.CartographyListener;
import com.fenlerix.library.common.listener.CoyoteServiceListener;
import com.fenlerix.library.common.listener.DisconnectListener;
import com.fenlerix.library.common.listener.MapEncryptionListener;
import com.fenlerix.library.common.listener.NetworkStatusListener;
import com.fenlerix.library.common.listener.alert.AlertDatabaseListener;
import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.listener.alert.AlertLiveListener;
import com.fenlerix.library.common.listener.display.CoyoteDisplayListener;
import com.fenlerix.library.common.listener.drowsiness.DrowsinessListener;
import com.fenlerix.library.common.listener.forecast.ForecastRoadAlertListener;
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
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.listener.scouts.ScoutDataListener;
import com.fenlerix.library.common.listener.servermessage.ServerMessageListener;
import com.fenlerix.library.common.listener.settings.SettingsListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitAuthorizationListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitDatabaseListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitListener;
import com.fenlerix.library.common.listener.traffictemperature.TrafficTemperatureListener;
import com.fenlerix.library.common.listener.user.UserInfoListener;
import com.fenlerix.library.common.model.CoyoteServiceConfigurationModel;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.download.result.AlertDatabaseDownloadResultModel;
import com.fenlerix.library.common.model.download.result.CartographyDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SoftwareUpdateDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SpeedLimitDownloadResultModel;
import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.feedback.SpeedLimitDeclarationModel;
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

/**
 * Holds no fields and relies on the default constructor, so nothing is kept in Java between calls,
 * and no Java code checks an argument before it crosses into native code. Under the standard JNI
 * naming scheme each method binds to a symbol built from package, class and method name, such as
 * Java_com_fenlerix_library_CoyoteServiceAPIImpl_startCoyoteService. Renaming or moving any of
 * them breaks that binding unless the natives are registered explicitly.
 */
public class CoyoteServiceAPIImpl
{

	/**
	 * The DownloadService given here has add methods for cartography, speed-limit, alert-database
	 * and software-update models, the same four kinds as the on*DownloadResult methods further
	 * down. LibraryTestActivity passes an AndroidDownloadService and ignores the returned int.
	 */
	public native int createCoyoteService(CoyoteServiceConfigurationModel configurationModel, DownloadService downloadService);
	/**
	 * Returns void, so unlike create, start and stop it gives the caller no status to check.
	 */
	public native void destroyCoyoteService();
	public native int startCoyoteService();
	public native int stopCoyoteService();
	
	public native int addServerMessageListener(ServerMessageListener serverMessageListener);
	public native int removeServerMessageListener(ServerMessageListener serverMessageListener);
	/**
	 * Both take a caller-held ServerMessageModel; because pop returns only an int, any message
	 * content it yields must come back through that argument.
	 */
	public native int popServerMessage(ServerMessageModel serverMessageModel);
	public native int acknowledgeServerMessage(ServerMessageModel serverMessageModel);

	/**
	 * Like every other add/remove pair here, removal takes the same listener interface as
	 * registration.
	 */
	public native int addCoyoteServiceListener(CoyoteServiceListener coyoteServiceListener);
	public native int removeCoyoteServiceListener(CoyoteServiceListener coyoteServiceListener);

	/**
	 * LibraryTestActivity feeds this from each Android GPS fix through a LocationModel.
	 * updateNMEALocation is the text alternative taking one NMEA 0183 sentence, and
	 * updateGuidanceLocation takes the same model type separately.
	 */
	public native int updateLocation(LocationModel location);
	public native int updateNMEALocation(String nmeaSentence);
	/**
	 * Named set, yet paired with removeLocationListener. LibraryTestActivity passes itself, since
	 * it implements this library LocationListener with onLocationChanged(LocationModel),
	 * onGPSLost, onGPSFix and onTunnelActivation.
	 */
	public native int setLocationListener(LocationListener locationListener);
	public native int removeLocationListener(LocationListener locationListener);
    public native int addAlertListener(AlertListener alertListener);
    public native int removeAlertListener(AlertListener alertListener);

	public native int addUserInfoListener(UserInfoListener userInfoListener);
	public native int removeUserInfoListener(UserInfoListener userInfoListener);
	/**
	 * These listeners are keyed by a profile id string, and removal takes the same id alongside
	 * the listener.
	 */
	public native int addUpdateProfileListener(String profileId, UpdateProfileConfigListener updateProfileConfigListener );
	public native int removeUpdateProfileListener(String profileId, UpdateProfileConfigListener updateProfileConfigListener);
	public native int addParametersListener(ParametersListener parametersListener);
	public native int removeParametersListener(ParametersListener parametersListener);

	public native int addCoyoteDisplayListener(CoyoteDisplayListener coyoteDisplayListener);
	public native int removeCoyoteDisplayListener(CoyoteDisplayListener coyoteDisplayListener);

	public native int addNetworkStatusListener(NetworkStatusListener networkStatusListener);
	public native int removeNetworkStatusListener(NetworkStatusListener networkStatusListener);
	public native int addSpeedLimitListener(SpeedLimitListener speedLimitListener);
	public native int removeSpeedLimitListener(SpeedLimitListener speedLimitListener);
	/**
	 * Takes a limit and a country code string and returns an int; the unit of either int is not
	 * fixed on the Java side.
	 */
	public native int getCorrectedSpeedLimitForCountry(int speedLimit, String countryCode);
	public native int updateExternalSpeedLimit(int trustedSpeedLimit);
	public native int resetUserSpeedLimit();
	/**
	 * Each of these two takes one int event type and returns an int; no mapping exists in Java, so
	 * the result comes wholly from native code.
	 */
	public native int getEventTypeStaticZone(int eventTypeLiveZone);
	public native int getEventTypeLiveZone(int eventTypeStaticZone);

	public native int addGuidanceRouteResponseListener(GuidanceRouteResponseListener guidanceRouteRequestListener);
    public native int addGuidanceCurrentRouteResponseListener(GuidanceCurrentRouteResponseListener guidanceCurrentRouteResponseListener);
	public native int removeGuidanceRouteResponseListener(GuidanceRouteResponseListener guidanceRouteRequestListener);
    public native int removeGuidanceCurrentRouteResponseListener(GuidanceCurrentRouteResponseListener guidanceCurrentRouteResponseListener);
	public native int addGuidanceAlternativeCurrentRouteResponseListener(GuidanceAlternativeCurrentRouteResponseListener guidanceAlternativeCurrentRouteResponseListener);
	public native int removeGuidanceAlternativeCurrentRouteResponseListener(GuidanceAlternativeCurrentRouteResponseListener guidanceAlternativeCurrentRouteResponseListener);
	public native int addGuidanceRerouteResponseListener(GuidanceRerouteResponseListener guidanceRerouteResponseListener);
	public native int removeGuidanceRerouteResponseListener(GuidanceRerouteResponseListener guidanceRerouteResponseListener);
	/**
	 * Both booleans are passed as independent jboolean values; Java does not tie
	 * demoWithBackground to startDemo.
	 */
	public native int requestGuidanceRoute(GuidanceRouteRequest guidanceRouteRequest,
                                            boolean startDemo, boolean demoWithBackground);
	public native int requestGuidanceReroute(GuidanceReroutingRequest guidanceReroutingRequest);
    /**
     * Generic types are erased at runtime, so native code receives a plain java.util.ArrayList and
     * must read each element as a LatLon itself; computeRouteDisplay takes the List interface
     * instead.
     */
    public native int setGuidanceTrack(ArrayList<LatLon> track, LatLon destPos,
                                        String destStreet, int durTs, int maneuvertype);
	/**
	 * Returns only an int, so the position for the given progress value can only come back by
	 * filling the passed GuidanceForecastPosition.
	 */
	public native int getGuidancePosition(float progress, GuidanceForecastPosition position);
	public native int addGuidanceForecastListener(GuidanceForecastListener guidanceForecastListener);
	public native int removeGuidanceForecastListener(GuidanceForecastListener guidanceForecastListener);
	public native int updateGuidanceLocation(LocationModel locationModel);
	
	// Guidance
	public native int updateTimestamp(long duration);
    /**
     * Takes an array of requests in one call; a null or zero-length array is passed through
     * unchecked.
     */
    public native int requestEta(GuidanceGetEtaRequest[] guidanceGetEtaRequest);
    public native int addGuidanceGetEtaListener(GuidanceGetEtaListener guidanceGetEtaListener);
    public native int removeGuidanceGetEtaListener(GuidanceGetEtaListener guidanceGetEtaListener);
    public native int updateRouteEta(int eta);
    
    /**
     * Together these four take result models for the same four download kinds that the
     * DownloadService given to createCoyoteService receives requests for. AndroidDownloadService
     * never calls them, because its handlers are empty.
     */
    public native int onCartoDownloadResult(CartographyDownloadResultModel downloadResultModel);
    public native int onSpeedLimitDownloadResult(SpeedLimitDownloadResultModel downloadResultModel);
    public native int onAlertDatabaseDownloadResult(AlertDatabaseDownloadResultModel downloadResultModel);
    public native int onSoftwareUpdateDownloadResult(SoftwareUpdateDownloadResultModel downloadResultModel);

	/**
	 * Returns void and takes one AppProfileModel, so any profile data it yields must arrive
	 * through that object.
	 */
	public native void getAppProfileModel(AppProfileModel appProfile);

	public native int setProfileManagerUsername(String username);
	public native int setProfileManagerAlertProfileDocumentId(String documentId);
	public native int resetProfileManagerPassword();
	/**
	 * Same void pattern as getAppProfileModel, with an AlertDeclarationProfile argument.
	 */
	public native void getAlertDeclarationProfile(AlertDeclarationProfile alertDeclarationProfile);

	// ScoutData
	public native int addScoutDataListener(ScoutDataListener scoutDataListener);
	public native int removeScoutDataListener(ScoutDataListener scoutDataListener);

	
    /**
     * Takes the profile data as one String; any parsing happens natively.
     */
    public native int feedDefaultAlertProfiles(String profileData);
    
    // Device display
    public native int alertDeclareBegin(AlertDeclarationModel alertDeclarationModel, boolean liveOnly);
    public native int alertDeclareCancel(AlertDeclarationModel alertDeclarationModel);
    public native int alertDeclareCommit(AlertDeclarationModel alertDeclarationModel);
    /**
     * Same Begin, Cancel and Commit shape as alert declarations, without a liveOnly flag.
     */
    public native int speedLimitDeclareBegin(SpeedLimitDeclarationModel speedLimitDeclarationModel);
    public native int speedLimitDeclareCancel(SpeedLimitDeclarationModel speedLimitDeclarationModel);
    public native int speedLimitDeclareCommit(SpeedLimitDeclarationModel speedLimitDeclarationModel);
    /**
     * Unlike the declarations, drowsiness has only a commit, taking a bare int level.
     */
    public native int drowsinessCommit(int level);
    /**
     * Settings have a Begin and a Commit but no Cancel method.
     */
    public native int settingsConfigurationBegin(SettingsConfiguration settingsConfiguration);
    public native int settingsConfigurationCommit(SettingsConfiguration settingsConfiguration);
    /**
     * Takes its listener per call instead of through an add/remove pair, so no method here
     * unregisters it.
     */
    public native int sendDisconnect(DisconnectListener disconnectListener);
    public native int addAlertConfirmationListener(AlertConfirmationListener alertConfirmationListener);
    public native int removeAlertConfirmationListener(AlertConfirmationListener alertConfirmationListener);
    public native int alertConfirmationCommit(AlertConfirmationModel alertConfirmationModel);

	// Cartography
	public native int addCartographyListener(CartographyListener cartographyListener);
	public native int removeCartographyListener(CartographyListener cartographyListener);
	
	// Live / Static Alerts
	public native int addAlertLiveListener(AlertLiveListener alertLiveListener);
	public native int removeAlertLiveListener(AlertLiveListener alertLiveListener);
	
	// Forecast
	public native int addForecastDataListener(ForecastRoadAlertListener forecastDataListener);
	public native int removeForecastDataListener(ForecastRoadAlertListener forecastDataListener);

	// Map POIs
	public native int addMapAlertSetListener(AlertSetListener alertSetListener);
	public native int removeMapAlertSetListener(AlertSetListener alertSetListener);
	public native int addAlertSetListener(AlertSetListener alertSetListener);
	public native int removeAlertSetListener(AlertSetListener alertSetListener);

	// TrafficTemperature
	public native int addTrafficTemperatureListener(TrafficTemperatureListener trafficTemperatureListener);
	public native int removeTrafficTemperatureListener(TrafficTemperatureListener trafficTemperatureListener);

	// Alert Database
	public native int addAlertDatabaseListener(AlertDatabaseListener alertDatabaseListener);
	public native int removeAlertDatabaseListener(AlertDatabaseListener alertDatabaseListener);
	
	// SpeedLimit Database
	public native int addSpeedLimitDatabaseListener(SpeedLimitDatabaseListener speedLimitDatabaseListener);
	public native int removeSpeedLimitDatabaseListener(SpeedLimitDatabaseListener speedLimitDatabaseListener);
	
	// MapEncryption
	public native int addMapEncryptionListener(MapEncryptionListener mapEncryptionListener);
	public native int removeMapEncryptionListener(MapEncryptionListener mapEncryptionListener);
	
	// GPS status
	public native int addGpsStatusListener(GpsStatusListener gpsStatusListener);
	public native int removeGpsStatusListener(GpsStatusListener gpsStatusListener);
	
	// Drowsiness
	public native int addDrowsinessListener(DrowsinessListener drowsinessListener);
	public native int removeDrowsinessListener(DrowsinessListener drowsinessListener);
	
	// GUI getProfile functions
	public native int getAudioProfile(AlertAudioProfile result);
	public native int getAlertDisplayProfile(AlertDisplayProfile result);
	public native int getMapDisplayProfile(AlertMapDisplayProfile result);
	
	// Overspeed
	public native int addOverspeedDisplayListener(OverspeedDisplayListener overspeedDisplayListener);
	public native int removeOverspeedDisplayListener(OverspeedDisplayListener overspeedDisplayListener);
	/**
	 * Takes and returns a plain int, with no Java-side range check.
	 */
	public native int getSTypeFromPoiType(int poiType);
	
	public native int addSettingsListener(SettingsListener settingsListener);
	public native int removeSettingsListener(SettingsListener settingsListener);
	
	// User info
	public native int getUnlockProfileModel(UnlockProfileModel result);

	public native int clearTrack();

	// Speed limit authorization
	public native int addSpeedLimitAuthorizationListener(SpeedLimitAuthorizationListener speedLimitAuthorizationListener);
	public native int removeSpeedLimitAuthorizationListener(SpeedLimitAuthorizationListener speedLimitAuthorizationListener);

	// Route
    public native int computeRouteDisplay(List<LatLon> track,
										   List<GuidanceRouteDisplay> guidanceRouteDisplay,
										   int computeIfNotInCache);
	public native int updateFromCouchbase(String username);

	/**
	 * Takes no arguments; like most methods here it reports only through its int result.
	 */
	public native int pollCoyoteService();

}
