/*
 * Sends the registration request that asks the server for login credentials. startup pulls in the
 * needed services and reads the tariff token, the pre-registration flag, the login method and an
 * optional simulated phone number from the platform config. register picks a login id for the
 * configured method, gathers device and build details into a getLoginData XML element, and hands
 * it to the guidance service along with a LoginResponseListener, which reports back through the
 * callback field. startup must run before register.
 */
package com.vellavex.navigation.login;

import com.vellavex.config.Config;
import com.vellavex.navigation.build.BuildConstants;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.vellavex.navigation.guidance2.GuidanceService;
import com.vellavex.navigation.guidance2.NullComponent;
import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.DeviceInfo;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.config.PlatformConfig;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.RouteUpdateResult;
import com.priretia.util.XmlElement;
import com.priretia.xml.XmlParser;

import java.util.UUID;

public class LoginManager implements Component {
	
	private String tariffToken;
	private boolean preRegistered;
	private LoginMethod loginMethod;
	private String simulatedPhoneNumber;

	private NullComponent nullComponent;
	private PersistentProperties properties;
	/**
	 * Package-private so LoginResponseListener can save the returned credentials and reach the
	 * guidance service.
	 */
	CredentialStore credentialStore;
	GuidanceService guidance;
	public RegistrationCallback callback;
	private DeviceInfo deviceInfo;

	@Override
	public final void startup(IocContainer iocContainer) {
		nullComponent = iocContainer.get(NullComponent.class);
		guidance = iocContainer.get(GuidanceService.class);
		deviceInfo = Platform.getApi(DeviceInfo.class);
		final PlatformConfig platformConfig = Platform.getApi(PlatformConfig.class);
		properties = iocContainer.get(PersistentProperties.class);
		credentialStore = iocContainer.get(CredentialStore.class);
		
		tariffToken = platformConfig.getString(Config.TARIFF_TOKEN);
		preRegistered = platformConfig.getBoolean(Config.PREREGISTERED);
		// fromOption throws IllegalArgumentException for a missing or unknown option, so a bad
		// config fails startup.
		loginMethod = LoginMethod.fromOption(platformConfig.getString(Config.LOGIN_METHOD));
		// Null unless configured; resolvePhoneNumber treats any non-null value as an override.
		simulatedPhoneNumber = platformConfig.getString(Config.SIMULATE_PHONE_NUMBER);
	}

	@Override
	public final void shutdown() {
	}

	/**
	 * 注册导航应用
	 * @param listener 注册结果回调
	 */
	public final void register(final RegistrationCallback listener) {
		// Set before the request goes out, because LoginResponseListener reads manager.callback
		// when the answer arrives; a later register call replaces it.
		callback = listener;
		Log.info(Log.LOGIN, ">register()");
		final String login;
		// get the login id for the configured login method
		final LoginMethod method = loginMethod;
		// Every current LoginMethod constant has a case, so the default only triggers if a
		// constant is added without one.
		switch (method) {
		case PHONE_NUMBER :
			login = resolvePhoneNumber();
			Log.info(Log.LOGIN, "Using phone number '" + login + "'");
			break;
		case DEVICE_ID :
			login = deviceInfo.getAndroidId();
			Log.info(Log.LOGIN, "Using device ID '" + login + "'");
			break;
		case INSTALL_ID :
			// A fresh UUID on every call; nothing here stores it, so registering twice sends two
			// different login ids.
			final UUID uuid = UUID.randomUUID();
			Log.info(Log.LOGIN, "Using random UUID '" + uuid + "'");
			login = uuid.toString();
			break;
		default :
			throw new IllegalArgumentException("illegal method " + method);
		}
		
		final String token = tariffToken;
		final boolean preregistered = preRegistered;
		final String serialNumber = deviceInfo.getDeviceId();
		final String modelName = deviceInfo.getModel();
		final String phoneType = deviceInfo.getPhoneType();
		final String manufacturer = deviceInfo.getDevice();
		// Resolved again, separately from the login id, so with PHONE_NUMBER the same value is
		// sent as both login and phoneNumber.
		final String phoneNumber = resolvePhoneNumber();
		final String imsiNumber = deviceInfo.getSubscriberId();
		final String carrierName = deviceInfo.getCarrier();
		final String networkType = deviceInfo.getNetworkType();
		final String networkCountryIso = deviceInfo.getNetworkCountryIso();
		final String networkOperator = deviceInfo.getNetworkOperatorName();
		final String osVersion = deviceInfo.getRelease();
		final String buildNumber = deviceInfo.getDisplay();
		final String osLangCode = BuildConstants.country;
		final String appVersion = BuildConstants.versionName;
		final String appLanguage = BuildConstants.language;
		final String appPlatform = BuildConstants.platform;
		
		// These personal fields are always sent, as empty attributes, unlike the device values
		// below.
		final String email = "";
		final String salutation = "";
		final String firstname = "";
		final String lastname = "";
		final String year = "";

		final XmlElement xml = new XmlElement("getLoginData");
		// Null values are left out of the element rather than written; preRegistered is always
		// present as "true" or "false".
		if (null != login) {
			xml.setAttribute("login", login);
		}
		if (null != token) {
			xml.setAttribute("tariffToken", token);
		}
		xml.setAttribute("preRegistered", String.valueOf(preregistered));
		xml.setAttribute("email", email);
		xml.setAttribute("salutation", salutation);
		xml.setAttribute("firstname", firstname);
		xml.setAttribute("lastname", lastname);
		xml.setAttribute("year", year);
		if (null != serialNumber) {
			xml.setAttribute("serialNumber", serialNumber);
		}
		if (null != modelName) {
			xml.setAttribute("modelName", modelName);
		}
		if (null != phoneType) {
			xml.setAttribute("phoneType", phoneType);
		}
		if (null != manufacturer) {
			xml.setAttribute("manufacturer", manufacturer);
		}
		if (null != phoneNumber) {
			xml.setAttribute("phoneNumber", phoneNumber);
		}
		if (null != imsiNumber) {
			xml.setAttribute("imsiNumber", imsiNumber);
		}
		if (null != carrierName) {
			xml.setAttribute("carrierName", carrierName);
		}
		if (null != networkType) {
			xml.setAttribute("networkType", networkType);
		}
		if (null != networkCountryIso) {
			xml.setAttribute("networkCountryIso", networkCountryIso);
		}
		if (null != networkOperator) {
			xml.setAttribute("networkOperator", networkOperator);
		}
		if (null != osVersion) {
			xml.setAttribute("osVersion", osVersion);
		}
		if (null != buildNumber) {
			xml.setAttribute("buildNumber", buildNumber);
		}
		if (null != osLangCode) {
			xml.setAttribute("osLangCode", osLangCode);
		}
		if (null != appVersion) {
			xml.setAttribute("appVersion", appVersion);
		}
		if (null != appLanguage) {
			xml.setAttribute("appLanguage", appLanguage);
		}
		if (null != appPlatform) {
			xml.setAttribute("appPlatform", appPlatform);
		}
		
		// The serialized XML becomes the request body, and the listener receives the server's
		// answer or error.
		final RouteUpdateResult syncRequest = new RouteUpdateResult();
		syncRequest.body = XmlParser.serialize(xml);
		syncRequest.listener = new LoginResponseListener(this);
		guidance.executeAnonymous(syncRequest);
		
		Log.info(Log.LOGIN, "<register()");
	}

	/**
	 * Returns the configured simulated number whenever one is set, even an empty string, and
	 * otherwise asks the device; a null result makes register omit the phoneNumber attribute.
	 */
	private String resolvePhoneNumber() {
		final String phoneNumber;
		final String simulatedPhoneNumber = this.simulatedPhoneNumber;
		if (simulatedPhoneNumber != null) {
			phoneNumber = simulatedPhoneNumber;
		} else {
			phoneNumber = deviceInfo.getPhoneNumber();
		}
		return phoneNumber;
	}
}
