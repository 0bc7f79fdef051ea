package com.fenlerix.host;

import com.fenlerix.library.CoyoteServiceAPIImpl;
import com.fenlerix.library.common.listener.AlertConfirmationListener;
import com.fenlerix.library.common.listener.CartographyListener;
import com.fenlerix.library.common.listener.CoyoteServiceListener;
import com.fenlerix.library.common.listener.NetworkStatusListener;
import com.fenlerix.library.common.listener.alert.AlertDatabaseListener;
import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.listener.guidance.GuidanceForecastListener;
import com.fenlerix.library.common.listener.guidance.GuidanceGetEtaListener;
import com.fenlerix.library.common.listener.guidance.GuidanceRouteResponseListener;
import com.fenlerix.library.common.listener.location.GpsStatusListener;
import com.fenlerix.library.common.listener.location.LocationListener;
import com.fenlerix.library.common.listener.mappoi.AlertSetListener;
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.listener.scouts.ScoutDataListener;
import com.fenlerix.library.common.listener.servermessage.ServerMessageListener;
import com.fenlerix.library.common.listener.settings.SettingsListener;
import com.fenlerix.library.common.listener.speedLimit.SpeedLimitListener;
import com.fenlerix.library.common.listener.user.UserInfoListener;
import com.fenlerix.library.common.model.CoyoteServiceConfigurationModel;
import com.fenlerix.library.common.model.CoyoteServiceSuccessModel;
import com.fenlerix.library.common.model.alert.AlertModel;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.alertprofile.AlertDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.HashMapProfile;
import com.fenlerix.library.common.model.download.result.AlertDatabaseDownloadResultModel;
import com.fenlerix.library.common.model.download.result.CartographyDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SoftwareUpdateDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SpeedLimitDownloadResultModel;
import com.fenlerix.library.common.model.feedback.AlertConfirmationModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.guidance.ForecastPoi;
import com.fenlerix.library.common.model.guidance.GuidanceForecastModel;
import com.fenlerix.library.common.model.location.LocationModel;
import com.fenlerix.library.common.model.mappoi.MapPoiElementModel;
import com.fenlerix.library.common.model.mappoi.MapPoiModel;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.fenlerix.library.common.model.profile.UnlockProfileModel;
import com.fenlerix.library.common.model.servermessage.ServerMessageModel;
import com.fenlerix.library.common.model.settings.SettingsConfiguration;
import com.fenlerix.library.common.model.user.UserInfoModel;
import com.fenlerix.library.download.DownloadService;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the native alert engine (library coyoteService) behind CoyoteServiceAPIImpl.
 * It keeps what the app hands it (configuration, settings, profiles, listeners, declarations,
 * locations, download results) and answers from that: each location goes to the location
 * listeners, told first when the GPS fix comes (fix 2 or 3) or goes (any other fix). Once the
 * service is started, the alerts the app declared within ALERT_RADIUS metres of it start, update
 * and stop on the alert listeners, and make the current set of the map alert set listeners; those
 * within FORECAST_RANGE ahead of the course (less than 90 degrees off it) make the guidance
 * forecast, and an alert within ALERT_RADIUS that falls behind the driver is passed: the
 * confirmation listeners are asked to confirm it, and the answer the app commits is kept in
 * confirmations (there is no server to send it to). A declaration begun takes
 * the current fix (position, way, time). The profiles are the objects a fed document (the default
 * profile assets, the synced configuration documents) holds under a profile's key, e.g.
 * "AlertAudioConfig": a HashMapProfile gets their entries as its settings, AppConfig and
 * UnlockConfig name the model's fields (without their "m"); the update listeners of that key are
 * told. The held alerts are in the user's country from the settings, else the app's default
 * DEFAULT_COUNTRY. A start is answered as a session opened (server answer OK); the user is
 * reported without subscription. It knows no jumpers (scouts): each scout listener is told at once
 * that there is no data (on_scout_reset). It has no map data and no guidance server: route and ETA
 * requests are kept unanswered, and a test may answer them on the listeners the app registered
 * (routeListeners, etaListeners). Nor has it a GPS receiver, a server link, speed limit, alert or
 * map bases: a test may report their statuses on gpsStatusListeners, networkStatusListeners,
 * speedLimitListeners, alertDatabaseListeners and cartographyListeners. The messages a server
 * sent wait in serverMessages, oldest first: a test adds one and announces it on
 * serverMessageListeners, and the app pops it. Every call answers 0 (done), a document that is
 * not a JSON object 1.
 */
@Implements(value = CoyoteServiceAPIImpl.class, isInAndroidSdk = false)
public class ShadowCoyoteServiceAPIImpl {

	static final float ALERT_RADIUS = 1000f;
	static final float FORECAST_RANGE = 10000f;
	static final String DEFAULT_COUNTRY = "FR";

	CoyoteServiceConfigurationModel configuration;
	DownloadService downloadService;
	boolean started;
	LocationModel lastLocation;
	SettingsConfiguration settings;
	boolean hasFix;
	String profileUsername;
	final List<Object> downloadResults = new ArrayList<>();
	final List<AlertDeclarationModel> pendingDeclarations = new ArrayList<>();
	final List<AlertDeclarationModel> declarations = new ArrayList<>();
	private final Set<AlertDeclarationModel> activeAlerts = new HashSet<>();
	private final Set<AlertDeclarationModel> aheadAlerts = new HashSet<>();
	private final Map<String, Map<String, Object>> profiles = new HashMap<>();
	private final Map<String, List<UpdateProfileConfigListener>> profileListeners = new HashMap<>();
	private final List<GuidanceForecastListener> forecastListeners = new ArrayList<>();
	private final List<AlertConfirmationListener> confirmationListeners = new ArrayList<>();
	public final List<AlertConfirmationModel> confirmations = new ArrayList<>();
	private final List<CoyoteServiceListener> serviceListeners = new ArrayList<>();
	private final List<LocationListener> locationListeners = new ArrayList<>();
	private final List<AlertListener> alertListeners = new ArrayList<>();
	private final List<AlertSetListener> alertSetListeners = new ArrayList<>();
	private int alertSetId;
	private final List<ScoutDataListener> scoutListeners = new ArrayList<>();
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
		alertSetListeners.clear();
		scoutListeners.clear();
		userInfoListeners.clear();
		settingsListeners.clear();
		gpsStatusListeners.clear();
		networkStatusListeners.clear();
		speedLimitListeners.clear();
		alertDatabaseListeners.clear();
		cartographyListeners.clear();
		serverMessageListeners.clear();
		profileListeners.clear();
		forecastListeners.clear();
		confirmationListeners.clear();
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
		// a listener set while the engine has a fix is told so at once
		if (hasFix) {
			listener.onGPSFix();
		}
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
	protected int addMapAlertSetListener(AlertSetListener listener) {
		alertSetListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeMapAlertSetListener(AlertSetListener listener) {
		alertSetListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addScoutDataListener(ScoutDataListener listener) {
		scoutListeners.add(listener);
		listener.on_scout_reset();
		return 0;
	}

	@Implementation
	protected int removeScoutDataListener(ScoutDataListener listener) {
		scoutListeners.remove(listener);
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
	protected int addGuidanceForecastListener(GuidanceForecastListener listener) {
		forecastListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeGuidanceForecastListener(GuidanceForecastListener listener) {
		forecastListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int addAlertConfirmationListener(AlertConfirmationListener listener) {
		confirmationListeners.add(listener);
		return 0;
	}

	@Implementation
	protected int removeAlertConfirmationListener(AlertConfirmationListener listener) {
		confirmationListeners.remove(listener);
		return 0;
	}

	@Implementation
	protected int alertConfirmationCommit(AlertConfirmationModel model) {
		confirmations.add(model);
		return 0;
	}

	@Implementation
	protected int addUpdateProfileListener(String profileKey, UpdateProfileConfigListener listener) {
		synchronized (profileListeners) {
			profileListeners.computeIfAbsent(profileKey, key -> new ArrayList<>()).add(listener);
		}
		return 0;
	}

	@Implementation
	protected int removeUpdateProfileListener(String profileKey, UpdateProfileConfigListener listener) {
		synchronized (profileListeners) {
			profileListeners.getOrDefault(profileKey, new ArrayList<>()).remove(listener);
		}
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
		return readProfiles(profileData);
	}

	@Implementation
	protected int updateFromCouchbase(String document) {
		syncedDocuments.add(document);
		return readProfiles(document);
	}

	@SuppressWarnings("unchecked")
	private int readProfiles(String document) {
		Map<?, ?> json;
		try {
			json = (Map<?, ?>) new JSONParser().parse(document);
		} catch (ParseException | ClassCastException e) {
			return 1;
		}
		List<String> updated = new ArrayList<>();
		synchronized (profiles) {
			for (Map.Entry<?, ?> entry : json.entrySet()) {
				if (entry.getValue() instanceof Map) {
					profiles.computeIfAbsent((String) entry.getKey(), key -> new HashMap<>()).putAll((Map<String, Object>) entry.getValue());
					updated.add((String) entry.getKey());
				}
			}
		}
		for (String key : updated) {
			List<UpdateProfileConfigListener> listeners;
			synchronized (profileListeners) {
				listeners = new ArrayList<>(profileListeners.getOrDefault(key, new ArrayList<>()));
			}
			for (UpdateProfileConfigListener listener : listeners) {
				listener.onProfilesUpdated(key);
			}
		}
		return 0;
	}

	/** Writes the profile held under the key into the app's object, as the engine fills it. */
	private void fill(Object result, String key) {
		synchronized (profiles) {
			for (Map.Entry<String, Object> entry : profiles.getOrDefault(key, new HashMap<>()).entrySet()) {
				Object value = entry.getValue();
				if (result instanceof HashMapProfile) {
					Map<String, String> settings = ReflectionHelpers.getField(result, "mMap");
					settings.put(entry.getKey(), String.valueOf(value));
				} else {
					ReflectionHelpers.setField(result, "m" + entry.getKey(), value instanceof Number ? ((Number) value).intValue() : value);
				}
			}
		}
	}

	@Implementation
	protected int getAudioProfile(AlertAudioProfile result) {
		fill(result, AlertAudioProfile.KEY);
		return 0;
	}

	@Implementation
	protected int getAlertDisplayProfile(AlertDisplayProfile result) {
		fill(result, AlertDisplayProfile.KEY);
		return 0;
	}

	@Implementation
	protected int getMapDisplayProfile(AlertMapDisplayProfile result) {
		fill(result, AlertMapDisplayProfile.KEY);
		return 0;
	}

	@Implementation
	protected void getAlertDeclarationProfile(AlertDeclarationProfile result) {
		fill(result, AlertDeclarationProfile.KEY);
	}

	@Implementation
	protected void getAppProfileModel(AppProfileModel result) {
		fill(result, AppProfileModel.KEY);
	}

	@Implementation
	protected int getUnlockProfileModel(UnlockProfileModel result) {
		fill(result, UnlockProfileModel.KEY);
		return 0;
	}

	@Implementation
	protected int setProfileManagerUsername(String username) {
		profileUsername = username;
		return 0;
	}

	@Implementation
	protected int alertDeclareBegin(AlertDeclarationModel model, boolean myWay) {
		// the app begins an empty declaration on the way the driver chose; the engine writes the fix in
		if (lastLocation != null) {
			ReflectionHelpers.setField(model, "location", lastLocation);
			ReflectionHelpers.setField(model, "oppositeWay", !myWay);
			ReflectionHelpers.setField(model, "timestamp", (int) (lastLocation.getTime() / 1000));
		}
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
		updateFix(location);
		lastLocation = location;
		// the engine reports each fix to its location listeners from its creation on (the app's
		// start-up waits for the first one before it starts the service); alerts only once started
		for (LocationListener listener : new ArrayList<>(locationListeners)) {
			listener.onLocationChanged(location);
		}
		if (!started) {
			return 0;
		}
		List<ForecastPoi> forecast = new ArrayList<>();
		List<MapPoiModel> alertSet = new ArrayList<>();
		for (AlertDeclarationModel declaration : new ArrayList<>(declarations)) {
			if (declaration.getLocation() == null) {
				continue;
			}
			float[] distanceAndBearing = new float[2];
			android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					declaration.getLocation().getLatitude(), declaration.getLocation().getLongitude(), distanceAndBearing);
			float distance = distanceAndBearing[0];
			boolean near = distance <= ALERT_RADIUS;
			boolean ahead = Math.abs(((distanceAndBearing[1] - location.getCourse()) % 360 + 540) % 360 - 180) < 90;
			AlertModel alert = toAlert(declaration, location, distance);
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
				alertSet.add(toMapPoi(declaration));
			} else {
				activeAlerts.remove(declaration);
			}
			if (near && !ahead && aheadAlerts.contains(declaration)) {
				// passed: the driver is asked whether the alert is still there
				AlertConfirmationModel request = new AlertConfirmationModel(declarations.indexOf(declaration), declaration.getPoiType(),
						AlertConfirmationModel.CONFIRMATION_TIMEOUT, declaration.getLocation(), null, location, null, (int) (location.getTime() / 1000));
				for (AlertConfirmationListener listener : new ArrayList<>(confirmationListeners)) {
					listener.onAlertConfirmationStarted(request);
				}
			}
			if (ahead) {
				aheadAlerts.add(declaration);
			} else {
				aheadAlerts.remove(declaration);
			}
			if (ahead && distance <= FORECAST_RANGE) {
				forecast.add(toForecast(declaration, distance));
			}
		}
		for (GuidanceForecastListener listener : new ArrayList<>(forecastListeners)) {
			listener.onGuidanceForecastUpdated(new GuidanceForecastModel(forecast, FORECAST_RANGE));
		}
		alertSetId++;
		for (AlertSetListener listener : new ArrayList<>(alertSetListeners)) {
			// each listener its own list: the map overlay filters it in place
			listener.onCurrentAlertset(alertSetId, new ArrayList<>(alertSet));
		}
		return 0;
	}

	@Implementation
	protected int updateGuidanceLocation(LocationModel location) {
		// the guidance's position while the GPS is lost (fix 6)
		updateFix(location);
		return 0;
	}

	private void updateFix(LocationModel location) {
		boolean fix = location.getFix() == 2 || location.getFix() == 3;
		if (fix != hasFix) {
			hasFix = fix;
			for (LocationListener listener : new ArrayList<>(locationListeners)) {
				if (fix) {
					listener.onGPSFix();
				} else {
					listener.onGPSLost();
				}
			}
		}
	}

	private String country() {
		String country = settings == null ? null : settings.getUserCountry();
		return country == null || country.isEmpty() ? DEFAULT_COUNTRY : country;
	}

	private AlertModel toAlert(AlertDeclarationModel declaration, LocationModel location, float distance) {
		int index = declarations.indexOf(declaration);
		return new AlertModel("declared-" + index, index, declaration.getPoiType(), location.getSpeed() * 3.6, 0, distance,
				String.valueOf(Math.round(distance)), "m", 0, 0, false, false, 0, 0, 0, 0, 0, 0,
				false, false, country());
	}

	/** The alert on the map: one element at the declared position and course. */
	private MapPoiModel toMapPoi(AlertDeclarationModel declaration) {
		int index = declarations.indexOf(declaration);
		LocationModel at = declaration.getLocation();
		List<MapPoiElementModel> elements = new ArrayList<>();
		elements.add(new MapPoiElementModel(index, at.getLatitude(), at.getLongitude(), at.getLatitude(), at.getLongitude(),
				(int) at.getCourse(), 0, 0));
		return new MapPoiModel(index, "declared-" + index, declaration.getPoiType(), 0, declaration.getTimestamp(), elements,
				new ArrayList<>(), country());
	}

	/** The alert on the forecast, shown as the display profiles say. */
	private ForecastPoi toForecast(AlertDeclarationModel declaration, float distance) {
		int type = declaration.getPoiType();
		String country = country();
		AlertDisplayProfile display = new AlertDisplayProfile();
		AlertMapDisplayProfile map = new AlertMapDisplayProfile();
		fill(display, AlertDisplayProfile.KEY);
		fill(map, AlertMapDisplayProfile.KEY);
		LocationModel at = declaration.getLocation();
		return ReflectionHelpers.callConstructor(ForecastPoi.class, from(String.class, "declared-" + declarations.indexOf(declaration)),
				from(int.class, type), from(int.class, (int) distance), from(int.class, (int) distance),
				from(double.class, (double) (distance / FORECAST_RANGE)), from(double.class, (double) (distance / FORECAST_RANGE)),
				from(double.class, (double) FORECAST_RANGE), from(boolean.class, false),
				from(double.class, at.getLatitude()), from(double.class, at.getLongitude()), from(double.class, (double) at.getCourse()),
				from(double.class, at.getLatitude()), from(double.class, at.getLongitude()), from(double.class, (double) at.getCourse()),
				from(String.class, country), from(double.class, at.getLatitude()), from(double.class, at.getLongitude()),
				from(int.class, map.getIconDisplayType(type, country).ordinal()),
				from(int.class, display.getForecastDisplayType(type, country).ordinal()));
	}
}
