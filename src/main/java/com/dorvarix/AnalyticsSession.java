/*
 * Singleton session that turns app launches and closes into analytics events and hands them to an
 * EventDispatcher. After init stores the keys and server URL, trackLaunch compares the stored
 * "firstrun" flag and app version to choose an install, open or update event, builds a parameter
 * map from device and user fields and sends it, while trackClose sends a close event. State shared
 * with other classes lives in "S4M_Shared_Prefs": "event_in_op_up" marks a launch awaiting its
 * close, "service_status" and "sdk_is_activated" gate sending, and "next_date_value" schedules the
 * remote status check run on a ServiceStatusThread.
 */
package com.dorvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenlerix.android.app.jump.R;
import com.dorvarix.api.LocalStore;
import com.dorvarix.common.UpdateListener;
import com.dorvarix.util.DeviceGroupProvider;
import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.ValueHolder;
import com.dorvarix.sevices.S4MAnalyticConstants;
import com.dorvarix.sevices.S4MAnalyticConstants.Events;
import com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.sevices.S4MAnalyticConstants.RequestType;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class AnalyticsSession {

	private static AnalyticsSession instance;
	/**
	 * Package-visible because ServiceStatusThread reads it to reach the shared preferences.
	 */
	Context context;
	private String userRegion;
	private String userCity;
	private String userCountry;
	private String userPhone;
	private String userEmail;
	private String userZipCode;
	private String userCustomOne;
	private String userCustomTwo;
	private String userCustomThree;
	private String userCustomFour;
	private String appUpdateVersion;
	// 11 = first run, 22 = same app version, 33 = app version changed
	private int startType = 11;
	private UpdateListener listener = null;
	private String appKey;
	/**
	 * Package-visible, like localEnv and httpsEnabled, because ServiceStatusThread reads them to
	 * fetch the service status.
	 */
	String trackId;
	LocalEnv localEnv;
	boolean httpsEnabled;
	/**
	 * Milliseconds; a value of zero or below makes trackLaunch fall back to five minutes.
	 */
	private int sessionTimeout;

	/**
	 * -1 marks an unknown coordinate; addLocationParams omits a coordinate while it still holds
	 * -1.
	 */
	private float userLatitude = -1.0f;
	private float userLongitude = -1.0f;
	private ServiceStatusThread configThread;

	
	/**
	 * Set to 1 by init; isInitialized treats 0 as not yet initialized.
	 */
	private int initState = 0;
	private static String notInitMessage = "Session must be intialized use init method";

	private EventDispatcher dispatcher;

	/**
	 * Refuses cloning so getInstance stays the only way to obtain the session.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private AnalyticsSession(Context context) {
		this.context = context;
		dispatcher = new EventDispatcher(this.context);
	}

	/**
	 * Synchronized so concurrent first calls create one instance; the context of the first call is
	 * kept and contexts passed later are ignored.
	 */
	public static synchronized AnalyticsSession getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		if (instance == null) {
			instance = new AnalyticsSession(context);
		}
		return instance;
	}

	/**
	 * Sets the app keys and the server region; until then trackLaunch, trackClose and
	 * checkRemoteStatus do nothing.
	 */
	public final synchronized void init(String appKey, String trackId, LocalEnv localEnv, boolean httpsEnabled) {
		this.appKey = appKey;
		this.trackId = trackId;
		this.localEnv = localEnv;
		this.httpsEnabled = httpsEnabled;
		// A value saved under "s4m_server_url" in the default preferences overrides the resource
		// string; an empty result leaves the shared serverUrl null.
		String serverUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("s4m_server_url", context.getString(R.string.s4m_server_url));
		S4MAnalyticConstants.serverUrl = serverUrl.length() > 0 ? serverUrl : null;
		// The dispatcher ignores requests until both key and environment are non-null, so init
		// must run before any event is queued.
		dispatcher.setApiKey(trackId);
		dispatcher.setEnvironment(localEnv);
		initState = 1;
	}

	@SuppressLint("NewApi")
	private void fillRequestParams(HashMap<String, String> param) {
		String value = null;

		value = DeviceGroupProvider.getHardwareId();
		if (value != null) {
			param.put("ea", value);
		}

		if (context != null) {
			value = DeviceGroupProvider.getAppVersion(context);
			if (value != null) {
				param.put("eb", value);
			}
		}

		param.put("da", appKey);
		param.put("db", DeviceGroupProvider.getDeviceModel());
		param.put("dc", DeviceGroupProvider.getDeviceManufacturer());

		Point displaySize = DeviceGroupProvider.getScreenSize(context);
		if (displaySize != null) {
			param.put("dd", String.valueOf(displaySize.x));
			param.put("de", String.valueOf(displaySize.y));
		}

		param.put("df", String.valueOf(DeviceGroupProvider.getScreenDensity(context)));

		// Build.TIME is the build time of the system image in milliseconds, formatted below as a
		// date.
		long lTime = Build.TIME;

		param.put("dg", DeviceGroupProvider.formatDate(new Date(lTime)));

		value = Locale.getDefault().getLanguage();
		if (value != null) {
			param.put("dh", value);
		}

		param.put("di", "Android");
		param.put("dj", Build.VERSION.RELEASE); 

		value = DeviceGroupProvider.getTimeZoneId();
		
		param.put("dk", value);

		addLocationParams(param);

		if (userEmail != null) {
			param.put("ue", userEmail);
		}
		param.put("em", DeviceGroupProvider.getDeviceId());
		param.put("el", "2.2");

		if (context != null) {
			value = DeviceGroupProvider.getUserId(context);
			if (value != null) {
				param.put("uu", value);
			}
		}

		if (userRegion != null) {
			param.put("ut", userRegion);
		}
		if (userCity != null) {
			param.put("ub", userCity);
		}
		if (userCountry != null) {
			param.put("uv", userCountry);
		}
		if (userPhone != null) {
			param.put("uw", userPhone);
		}
		if (userZipCode != null) {
			param.put("ux", userZipCode);
		}
		if (userCustomOne != null) {
			param.put("uac", userCustomOne);
		}
		if (userCustomTwo != null) {
			param.put("uad", userCustomTwo);
		}
		if (userCustomThree != null) {
			param.put("uae", userCustomThree);
		}
		if (userCustomFour != null) {
			param.put("uaf", userCustomFour);
		}

	}

	/**
	 * Classifies the launch and sends at most one event: 11 sends install, 33 sends update, and 22
	 * sends open only when the previous session has timed out. Nothing happens before init.
	 */
	public final void trackLaunch() {

		if (!isInitialized()) {
			return;
		}

		boolean mExist = false;
		String mNewAppVersion = null;
		// Non-null here, because isInitialized already required a non-null context.
		SharedPreferences mEditMode = getPreferences(context);

		if (mEditMode != null) {
			// firstrun defaults to true, so a device with no saved flag is treated as a first run
			// until case 11 stores false.
			mExist = mEditMode.getBoolean("firstrun", true);
			mNewAppVersion = DeviceGroupProvider.getAppVersion(context);
		}

		if (mExist) {
			if (mNewAppVersion != null) {
				SharedPreferences.Editor editor = mEditMode.edit();
				editor.putString("app_version", mNewAppVersion);
				editor.commit();
			}
			startType = 11;
		} else {
			String mPref = null;

			mPref = mEditMode.getString("app_version", null);
			// Example: stored "1.0" and current "1.1" give 33, stored "1.0" and current "1.0"
			// (case ignored) give 22, and no stored version also gives 33.
			if (mPref == null) {
				startType = 33;
			} else if (!mPref.equalsIgnoreCase(mNewAppVersion)) {
				startType = 33;
			} else {
				startType = 22;
			}
		}

		// A deactivated SDK sends nothing; a same-version launch only records
		// "open_request_on_cache".
		if (!isSdkActivated()) {
			if (startType == 22) {
				SharedPreferences.Editor editor = mEditMode.edit();
				editor.putBoolean("open_request_on_cache", true);
				editor.commit();
			}
		} else {
			int start = startType;
			SharedPreferences lPref = getPreferences(context);

			if (lPref != null) {
				SharedPreferences.Editor editor = lPref.edit();
				String appVersion = DeviceGroupProvider.getAppVersion(context);
				ValueHolder lValueHolder = new ValueHolder();
				LocalStore lLocalstore = new LocalStore(context);

				// marks a launch whose close event has not been sent yet
				editor.putBoolean("event_in_op_up", true);
				editor.commit();

				HashMap<String, String> lParams = new HashMap<String, String>();
				lParams.clear();

				switch (start) {
				case 11: {
					// The id is written again through this editor and committed together with
					// app_version below.
					String appCrmId = AnalyticsHelper.getCrmAppId(context);

					editor.putString("crm_app_id", appCrmId);

					lParams.put("u", appCrmId);

					editor.putString("app_version", appVersion);
					editor.commit();

					// A fresh session id is stored before being read into "s"; cases 22 and 33
					// start their sessions the same way.
					lLocalstore.storeSessionId();

					lParams.put("s", lLocalstore.getSessionId());

					fillRequestParams(lParams);

					lParams.put("dm", "gzip");

					// Lower-cased display name of the default charset, for example "utf-8".
					String what = Charset.defaultCharset().displayName().toLowerCase();

					if (what != null) {
						lParams.put("dn", what);
					}

					lParams.put("do", DeviceGroupProvider.getNetworkOperatorName(context));

					lParams.put("dp", DeviceGroupProvider.getNetworkType(context));

					AnalyticsHelper.addReferrerParams(lParams, context);

					if (lValueHolder.getValue() != null) {
						lParams.put("uz", lValueHolder.getValue());
					}

					// firstrun is cleared only after the install parameters are built, so later
					// launches fall into case 22 or 33.
					editor.putBoolean("firstrun", false);
					editor.commit();

					sendEvent(Events.install, lParams);
					if (listener != null) {
					}

					break;
				}
				case 22: {
					// Example: with the 300000 ms default, a session last seen 200000 ms ago is
					// kept and nothing is sent, while 300000 ms or more starts a new one. The
					// last-seen time is refreshed by recordLastSeen; a missing session id or a
					// stored timestamp of -1 also counts as timed out.
					int sessionTimeout = this.sessionTimeout;

					if (sessionTimeout <= 0) {
						sessionTimeout = 5 * 60 * 1000;
					}

					boolean mIsTimeOut = false;
					String sessionId = lLocalstore.getSessionId();

					if (sessionId != null && sessionId.length() > 0) {

						long mPrevTime = lLocalstore.getSessionTimeStamp();

						if (mPrevTime != -1) {
							long mCurTime = System.currentTimeMillis();
							if (mCurTime - mPrevTime >= sessionTimeout) {
								mIsTimeOut = true;
							}
						} else {
							mIsTimeOut = true;
						}

					} else {
						mIsTimeOut = true;
					}

					// a new session starts only after the previous one timed out
					if (mIsTimeOut) {
						String appCrmId = AnalyticsHelper.getCrmAppId(context);
						if (appCrmId != null) {
							lParams.put("u", appCrmId);
						}

						lLocalstore.storeSessionId();

						lParams.put("s", lLocalstore.getSessionId());

						fillRequestParams(lParams);
						AnalyticsHelper.addReferrerParams(lParams, context);

						if (lValueHolder.getValue() != null) {
							lParams.put("uz", lValueHolder.getValue());
						}

						sendEvent(Events.open, lParams);
					}

					break;
				}
				case 33: {
					String appCrmId = AnalyticsHelper.getCrmAppId(context);

					if (appCrmId != null) {
						lParams.put("u", appCrmId);
					}

					editor.putString("app_version", appVersion);
					editor.commit();

					lLocalstore.storeSessionId();

					lParams.put("s", lLocalstore.getSessionId());

					fillRequestParams(lParams);

					AnalyticsHelper.addReferrerParams(lParams, context);

					if (appUpdateVersion != null) {
						lParams.put("ua", appUpdateVersion);
					}
					if (lValueHolder.getValue() != null) {
						lParams.put("uz", lValueHolder.getValue());
					}

					sendEvent(Events.update, lParams);

					if (listener != null) {
					}

					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sends a close event straight to the dispatcher, bypassing sendEvent, after clearing
	 * "event_in_op_up" so hasPendingEvent reports false until the next launch. Only campaign,
	 * location, app id, session and device ids are included, not the full map from
	 * fillRequestParams.
	 */
	public final void trackClose() {
		if (isInitialized() && isSdkActivated() && isServiceEnabled()) {
			if (context != null) {
				SharedPreferences mPref = getPreferences(context);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("event_in_op_up", false);
				editor.commit();
			}

			ValueHolder lCampign = new ValueHolder();

			HashMap<String, String> lParams = new HashMap<String, String>();

			if (lCampign.getValue() != null) {
				lParams.put("uz", lCampign.getValue());
			}

			String value = null;

			addLocationParams(lParams);

			Events evt = Events.close;

			value = AnalyticsHelper.getCrmAppId(context);
			lParams.put("u", value);

			Context mContext = context;

			LocalStore store = new LocalStore(mContext);

			// Creates a session id when none is stored so the close event has one to carry.
			if (store.getSessionId() == null) {
				store.storeSessionId();
			}

			value = store.getSessionId();
			lParams.put("s", value);

			value = DeviceGroupProvider.getHardwareId();
			if (value != null) {
				lParams.put("ea", value);
			}

			lParams.put("em", DeviceGroupProvider.getDeviceId());

			long mTimeStamp = System.currentTimeMillis();

			S4MRequest request = null;

			request = new S4MRequest(this.trackId, this.httpsEnabled, this.localEnv,
					RequestType.EVENT_CREATE, evt, mTimeStamp,
					lParams);

			if (dispatcher != null) {
				dispatcher.enqueue(request);
			}

		}
	}

	/**
	 * Coordinates are added only once they differ from the -1 default.
	 */
	private void addLocationParams(HashMap<String, String> param) {
		if (param != null) {
			if (userLatitude != -1) {
				param.put("uf", String.valueOf(userLatitude));
			}
			if (userLongitude != -1) {
				param.put("ug", String.valueOf(userLongitude));
			}
		}
	}

	private boolean isInitialized() {
		return (context != null && initState != 0);
	}

	/**
	 * Defaults to true, so events are sent until ServiceStatusThread stores a false status.
	 */
	private boolean isServiceEnabled() {
		return getPreferences(context).getBoolean("service_status", true);
	}

	/**
	 * Drops the event while the service is disabled; a missing dispatcher is rebuilt with the keys
	 * from init because enqueue ignores requests without them.
	 */
	private void sendEvent(Events evt, HashMap<String, String> lParams) {

		if (isServiceEnabled()) {
			long mTimeStamp = System.currentTimeMillis();

			S4MRequest request = new S4MRequest(this.trackId, this.httpsEnabled, this.localEnv,
					RequestType.EVENT_CREATE, evt, mTimeStamp, lParams);

			if (dispatcher == null) {

				if (context == null) {
					return;
				}

				dispatcher = new EventDispatcher(context);

				dispatcher.setApiKey(trackId);
				dispatcher.setEnvironment(localEnv);
			}
			dispatcher.enqueue(request);

		}
	}

	/**
	 * Refreshes the status when no next-check date is stored or the stored date has passed;
	 * ServiceStatusThread writes that date after a successful check.
	 */
	public final void checkRemoteStatus() {

		if (!isInitialized()) {
			return;
		}
		SharedPreferences preferences = getPreferences(this.context);
		if (preferences != null) {
			String nextDateMillis = preferences.getString("next_date_value",
					null);
			if (nextDateMillis == null) {
				refreshServiceStatus();
			} else {
				Date nextCheckDate = DeviceGroupProvider.parseDate(nextDateMillis);

				if (new Date().after(nextCheckDate)) {
					refreshServiceStatus();
				}

			}
		}
	}

	/**
	 * Skipped when offline. A finished thread is discarded and replaced because a Thread object
	 * cannot be started twice; a running one is left alone so only one check runs at a time.
	 */
	private synchronized void refreshServiceStatus() {
		if (context != null && DeviceGroupProvider.isNetworkConnected(context)) {
			try {
				if (configThread == null) {
					startStatusThread();
				} else if (!configThread.isRunning()) {
					configThread = null;
					startStatusThread();
				}
			} catch (Exception ex) {
			}
		}
	}

	private synchronized void startStatusThread() {
		if (configThread == null) {
			configThread = new ServiceStatusThread(this);
			configThread.start();
		}
	}

	/**
	 * Saves the last-seen time that trackLaunch measures the session timeout against.
	 */
	protected synchronized final void recordLastSeen(final long timeMillis, final Context context) {
		new LocalStore(context).setSessionTimeStamp(timeMillis);
	}

	/**
	 * Package-visible so ServiceStatusThread writes to the same file that AnalyticsHelper also
	 * uses; returns null only for a null context.
	 */
	static SharedPreferences getPreferences(final Context context) {
		SharedPreferences preferences = null;
		if (context != null) {
			preferences = context.getSharedPreferences("S4M_Shared_Prefs", Context.MODE_PRIVATE);
		}
		return preferences;
	}

	/**
	 * Defaults to true when "sdk_is_activated" has never been written.
	 */
	private boolean isSdkActivated() {

		if (context == null) {
			return false;
		}
		SharedPreferences lSharedPreferences = getPreferences(context);
		return lSharedPreferences.getBoolean("sdk_is_activated", true);
	}

	/**
	 * True after trackLaunch sets "event_in_op_up" and before trackClose clears it; S4MService
	 * uses it to decide whether a close event is due.
	 */
	public final boolean hasPendingEvent() {
		if (context != null) {
			return getPreferences(context)
					.getBoolean("event_in_op_up", false);
		}
		return false;
	}
}
