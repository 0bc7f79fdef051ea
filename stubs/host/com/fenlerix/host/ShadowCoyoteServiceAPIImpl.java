package com.fenlerix.host;

import com.fenlerix.library.CoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.CartographyListener;
import com.fenlerix.library.common.listener.CoyoteServiceListener;
import com.fenlerix.library.common.listener.NetworkStatusListener;
import com.fenlerix.library.common.listener.alert.AlertDatabaseListener;
import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.listener.location.GpsStatusListener;
import com.fenlerix.library.common.listener.location.LocationListener;
import com.fenlerix.library.common.listener.servermessage.ServerMessageListener;
import com.fenlerix.library.common.listener.settings.SettingsListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitListener;
import com.fenlerix.library.common.listener.user.UserInfoListener;
import com.fenlerix.library.common.model.CoyoteServiceConfigurationModel;
import com.fenlerix.library.common.model.CoyoteServiceSuccessModel;
import com.fenlerix.library.common.model.alert.AlertModel;
import com.fenlerix.library.common.model.download.result.AlertDatabaseDownloadResultModel;
import com.fenlerix.library.common.model.download.result.CartographyDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SoftwareUpdateDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SpeedLimitDownloadResultModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.servermessage.ServerMessageModel;
import com.fenlerix.library.common.model.settings.SettingsConfiguration;
import com.fenlerix.library.common.model.user.UserInfoModel;
import com.fenlerix.library.download.DownloadService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the native alert engine (library coyoteService) behind CoyoteServiceAPIImpl.
 * It keeps what the app hands it (configuration, settings, profiles, listeners, declarations,
 * locations, download results) and answers from that: each location goes to the location
 * listeners, and once the service is started the alerts the app declared within ALERT_RADIUS
 * metres of it start, update and stop on the alert listeners. A start is answered as a session
 * opened (server answer OK); the user is reported without subscription. It has no map data and
 * no guidance server: route and ETA requests are kept unanswered, and a test may answer them on the
 * listeners the app registered (routeListeners, etaListeners). Nor has it a GPS receiver, a server
 * link, speed limit, alert or map bases: a test may report their statuses on gpsStatusListeners,
 * networkStatusListeners, speedLimitListeners, alertDatabaseListeners and cartographyListeners.
 * The messages a server sent wait in serverMessages, oldest first: a test adds one and announces it
 * on serverMessageListeners, and the app pops it. Every call answers 0 (done).
 */
@Implements(value = CoyoteServiceAPIImpl.class, isInAndroidSdk = false)
public class ShadowCoyoteServiceAPIImpl {

	static final float ALERT_RADIUS = 1000f;

	CoyoteServiceConfigurationModel configuration;
	DownloadService downloadService;
	boolean started;
	LocationModel lastLocation;
	SettingsConfiguration settings;
	String defaultAlertProfiles;
	String profileUsername;
	final List<Object> downloadResults = new ArrayList<>();
	final List<AlertDeclarationModel> pendingDeclarations = new ArrayList<>();
	final List<AlertDeclarationModel> declarations = new ArrayList<>();
	private final Set<AlertDeclarationModel> activeAlerts = new HashSet<>();
	private final List<CoyoteServiceListener> serviceListeners = new ArrayList<>();
	private final List<LocationListener> locationListeners = new ArrayList<>();
	private final List<AlertListener> alertListeners = new ArrayList<>();
	private final List<UserInfoListener> userInfoListeners = new ArrayList<>();
	private final List<SettingsListener> settingsListeners = new ArrayList<>();
	public final List<GuidanceRouteResponseListener> routeListeners = new ArrayList<>();
	public final List<GuidanceGetEtaListener> etaListeners = new ArrayList<>();
	public final List<GpsStatusListener> gpsStatusListeners = new ArrayList<>();
	public final List<NetworkStatusListener> networkStatusListeners = new ArrayList<>();
	public final List<SpeedLimitListener> speedLimitListeners = new ArrayList<>();
	public final List<AlertDatabaseListener> alertDatabaseListeners = new ArrayList<>();
	public final List<CartographyListener> cartographyListeners = new ArrayList<>();
	public final List<ServerMessageListener> serverMessageListeners = new ArrayList<>();
	public final List<ServerMessageModel> serverMessages = new ArrayList<>();
	/** The configuration documents (JSON) the app handed over from its cloud sync. */
	public final List<String> syncedDocuments = new ArrayList<>();

	@Implementation
	protected int createCoyoteService(CoyoteServiceConfigurationModel configurationModel, DownloadService downloadService) {
		this.configuration = configurationModel;
		this.downloadService = downloadService;
		return 0;
	}

	@Implementation
	protected void destroyCoyoteService() {
		started = false;
		serviceListeners.clear();
		locationListeners.clear();
		alertListeners.clear();
		userInfoListeners.clear();
		settingsListeners.clear();
		gpsStatusListeners.clear();
		networkStatusListeners.clear();
		speedLimitListeners.clear();
		alertDatabaseListeners.clear();
		cartographyListeners.clear();
		serverMessageListeners.clear();
	}

	@Implementation
	protected int startCoyoteService() {
		started = true;
		for (CoyoteServiceListener listener : new ArrayList<>(serviceListeners)) {
			listener.onCoyoteServiceStarted();
			// no server here: the session is taken as opened (the user stays without subscription)
			listener.onCoyoteServiceSuccess(new CoyoteServiceSuccessModel(CoyoteServiceSuccessModel.CoyoteServerError.OK));
		}
		return 0;
	}

	@Implementation
	protected int stopCoyoteService() {
		started = false;
		for (CoyoteServiceListener listener : new ArrayList<>(serviceListeners)) {
			listener.onCoyoteServiceStopped(CoyoteServiceListener.REASON_CALL_STOP);
		}
		return 0;
	}

	@Implementation
	protected int addCoyoteServiceListener(CoyoteServiceListener listener) {
		serviceListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeCoyoteServiceListener(CoyoteServiceListener listener) {
		serviceListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int setLocationListener(LocationListener listener) {
		locationListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeLocationListener(LocationListener listener) {
		locationListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addAlertListener(AlertListener listener) {
		alertListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeAlertListener(AlertListener listener) {
		alertListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addUserInfoListener(UserInfoListener listener) {
		userInfoListeners.add(listener);
		String id = configuration == null ? null : configuration.getDeviceId();
		listener.onUserInfoUpdated(new UserInfoModel(id, -1, false, false, null, 0, false));
		return 0;
	}

	@Implementation
	protected int removeUserInfoListener(UserInfoListener listener) {
		userInfoListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addSettingsListener(SettingsListener listener) {
		settingsListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeSettingsListener(SettingsListener listener) {
		settingsListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addGuidanceRouteResponseListener(GuidanceRouteResponseListener listener) {
		routeListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeGuidanceRouteResponseListener(GuidanceRouteResponseListener listener) {
		routeListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addGuidanceGetEtaListener(GuidanceGetEtaListener listener) {
		etaListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeGuidanceGetEtaListener(GuidanceGetEtaListener listener) {
		etaListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addGpsStatusListener(GpsStatusListener listener) {
		gpsStatusListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeGpsStatusListener(GpsStatusListener listener) {
		gpsStatusListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addNetworkStatusListener(NetworkStatusListener listener) {
		networkStatusListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeNetworkStatusListener(NetworkStatusListener listener) {
		networkStatusListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addSpeedLimitListener(SpeedLimitListener listener) {
		speedLimitListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeSpeedLimitListener(SpeedLimitListener listener) {
		speedLimitListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addAlertDatabaseListener(AlertDatabaseListener listener) {
		alertDatabaseListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeAlertDatabaseListener(AlertDatabaseListener listener) {
		alertDatabaseListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addCartographyListener(CartographyListener listener) {
		cartographyListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeCartographyListener(CartographyListener listener) {
		cartographyListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addServerMessageListener(ServerMessageListener listener) {
		serverMessageListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeServerMessageListener(ServerMessageListener listener) {
		serverMessageListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int popServerMessage(ServerMessageModel serverMessageModel) {
		// fills the app's model with the oldest waiting message, as the engine writes it
		if (!serverMessages.isEmpty()) {
			ServerMessageModel message = serverMessages.remove(0);
			for (Field field : ServerMessageModel.class.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					ReflectionHelpers.setField(serverMessageModel, field.getName(), ReflectionHelpers.getField(message, field.getName()));
				}
			}
		}
		return 0;
	}

	@Implementation
	protected int settingsConfigurationBegin(SettingsConfiguration settingsConfiguration) {
		// hands out the settings last committed: the caller edits and commits them, or only reads them
		for (Field field : SettingsConfiguration.class.getDeclaredFields()) {
			if (settings != null && !Modifier.isStatic(field.getModifiers())) {
				ReflectionHelpers.setField(settingsConfiguration, field.getName(), ReflectionHelpers.getField(settings, field.getName()));
			}
		}
		return 0;
	}

	@Implementation
	protected int settingsConfigurationCommit(SettingsConfiguration settingsConfiguration) {
		settings = settingsConfiguration;
		for (SettingsListener listener : new ArrayList<>(settingsListeners)) {
			listener.on_settings_updated(settingsConfiguration);
		}
		return 0;
	}

	@Implementation
	protected int feedDefaultAlertProfiles(String profileData) {
		defaultAlertProfiles = profileData;
		return 0;
	}

	@Implementation
	protected int updateFromCouchbase(String document) {
		syncedDocuments.add(document);
		return 0;
	}

	@Implementation
	protected int setProfileManagerUsername(String username) {
		profileUsername = username;
		return 0;
	}

	@Implementation
	protected int alertDeclareBegin(AlertDeclarationModel model, boolean liveOnly) {
		pendingDeclarations.add(model);
		return 0;
	}

	@Implementation
	protected int alertDeclareCancel(AlertDeclarationModel model) {
		pendingDeclarations.remove(model);
		return 0;
	}

	@Implementation
	protected int alertDeclareCommit(AlertDeclarationModel model) {
		pendingDeclarations.remove(model);
		declarations.add(model);
		return 0;
	}

	@Implementation
	protected int onCartoDownloadResult(CartographyDownloadResultModel result) {
		downloadResults.add(result);
		return 0;
	}

	@Implementation
	protected int onSpeedLimitDownloadResult(SpeedLimitDownloadResultModel result) {
		downloadResults.add(result);
		return 0;
	}

	@Implementation
	protected int onAlertDatabaseDownloadResult(AlertDatabaseDownloadResultModel result) {
		downloadResults.add(result);
		return 0;
	}

	@Implementation
	protected int onSoftwareUpdateDownloadResult(SoftwareUpdateDownloadResultModel result) {
		downloadResults.add(result);
		return 0;
	}

	@Implementation
	protected int updateLocation(LocationModel location) {
		lastLocation = location;
		// the engine reports each fix to its location listeners from its creation on (the app's
		// start-up waits for the first one before it starts the service); alerts only once started
		for (LocationListener listener : new ArrayList<>(locationListeners)) {
			listener.onLocationChanged(location);
		}
		if (!started) {
			return 0;
		}
		for (AlertDeclarationModel declaration : new ArrayList<>(declarations)) {
			if (declaration.getLocation() == null) {
				continue;
			}
			float[] distance = new float[1];
			android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					declaration.getLocation().getLatitude(), declaration.getLocation().getLongitude(), distance);
			boolean near = distance[0] <= ALERT_RADIUS;
			AlertModel alert = toAlert(declaration, location, distance[0]);
			for (AlertListener listener : new ArrayList<>(alertListeners)) {
				if (near && !activeAlerts.contains(declaration)) {
					listener.onAlertStarted(alert);
				} else if (near) {
					listener.onAlertUpdated(alert);
				} else if (activeAlerts.contains(declaration)) {
					listener.onAlertStopped(alert);
				}
			}
			if (near) {
				activeAlerts.add(declaration);
			} else {
				activeAlerts.remove(declaration);
			}
		}
		return 0;
	}

	private AlertModel toAlert(AlertDeclarationModel declaration, LocationModel location, float distance) {
		String id = "declared-" + declarations.indexOf(declaration);
		return new AlertModel(id, 0, declaration.getPoiType(), location.getSpeed() * 3.6, 0, distance,
				String.valueOf(Math.round(distance)), "m", 0, 0, false, false, 0, 0, 0, 0, 0, 0,
				false, false, "");
	}
}
