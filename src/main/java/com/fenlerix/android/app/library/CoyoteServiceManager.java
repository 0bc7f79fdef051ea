/*
 * Wraps a native-backed service API object (loaded from the "coyoteService" library) behind the
 * CoyoteServiceFacade interface, forwarding each facade call to one method of that object.
 * startDownload builds a configuration model from application directories, telephony identifiers,
 * preferences and the last saved location, then creates the API and hands it that model and the
 * download service. The coyoteServiceApi field is the only shared state: startDownload sets it and
 * startServices destroys it and sets it back to null. Many forwarding methods check the field and
 * return 0 (or 1 for the profile-manager group) when it is null, while the others call it directly
 * and need startDownload to have run first.
 */
package com.fenlerix.android.app.library;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CoyoteServiceFacade;
import com.fenlerix.android.app.DownloadOptions;
import com.fenlerix.android.parameter.PreferencesParameters;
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
import com.fenlerix.library.common.model.CoyoteServiceConfigurationModel;
import com.fenlerix.library.common.model.INetworkSettingsModel;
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
import com.rennorex.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * This class acts as a facade for the Coyote Service that provides API services to the application.
 *
 */
public class CoyoteServiceManager implements CoyoteServiceFacade {
	/** Coyote service API. */
    private CoyoteServiceAPIImpl coyoteServiceApi;
    /** Log tag for CoyoteService lib */
    private static String logTag = "CoyoteServiceLib";

	/** Not used. */
    private int spareCounter = 0;
    /** Counts the registered map alert set listeners. */
    private int mapAlertSetCounter = 0;

	/** 
	 * Load the Coyote Service library.
	 */
    static {
    	// Runs once when the class is loaded, before any instance exists, so the native methods
    	// behind CoyoteServiceAPIImpl can link; if the library cannot be found, the class fails to
    	// load with an UnsatisfiedLinkError.
    	System.loadLibrary("coyoteService");
    }

    /**
     * Each call builds a fresh configuration model and a new API object and overwrites the
     * coyoteServiceApi field. Every null-guarded method in this class does nothing useful until
     * this method has run, and the unguarded ones throw a NullPointerException before it.
     */
    @Override
    public void startDownload( final DownloadOptions options, final DownloadService downloadService ) {
        final CoyoteApplication app = CoyoteApplication.getInstance();
        final PreferencesParameters preferences = app.getParameters();

        final CoyoteServiceConfigurationModel serviceConfigurationModel = new CoyoteServiceConfigurationModel();

        // The telephony helper can yield a null device id, which the next check replaces with a
        // fixed fallback string so the configuration never carries a null id.
        String deviceId = app.getTelephony().getDeviceId();
        if ( deviceId == null){
        	deviceId = "9876543210";
        }
        
        serviceConfigurationModel.setDeviceId(deviceId);
		serviceConfigurationModel.setDeviceType("4096");
        // The SIM serial and subscriber id are passed exactly as telephony returns them; unlike
        // the device id, they get no fallback when null.
        serviceConfigurationModel.setICCID(app.getTelephony().getSimSerialNumber());
        serviceConfigurationModel.setIMSI(app.getTelephony().getSubscriberId());
        // Each storage location comes from a static CoyoteApplication helper and is turned into an
        // absolute path string before it is stored in the model.
        serviceConfigurationModel.setDatabasePath(CoyoteApplication.getDatabaseDir().getAbsolutePath());
        serviceConfigurationModel.setProfilePath(CoyoteApplication.getProfileDir().getAbsolutePath());        
        serviceConfigurationModel.setMapPath(CoyoteApplication.getMapDir().getAbsolutePath());
        serviceConfigurationModel.setSpeedLimitPath(CoyoteApplication.getSpeedLimitDir().getAbsolutePath());
        serviceConfigurationModel.setSettingsPath(CoyoteApplication.getSettingsDir().getAbsolutePath());
        // The same helper serves both patch directories: the directory for true goes to the
        // full-update path and the one for false goes to the incremental-update path.
        serviceConfigurationModel.setSLFullUpdatePath(CoyoteApplication.getSpeedLimitPatchDir(true).getAbsolutePath());
        serviceConfigurationModel.setSLIncrementalUpdatePath(CoyoteApplication.getSpeedLimitPatchDir(false).getAbsolutePath());
        // The document path is the root of the external storage directory, not one of the
        // application's own directories.
        serviceConfigurationModel.setDocumentPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The network settings are built from four preferences, passed in the order method, host,
        // port, path.
        serviceConfigurationModel.setNetworkSettings(new INetworkSettingsModel(preferences.getRtServerMethod(), preferences.getRtServerHost(), preferences.getRtServerPort(), preferences.getRtServerPath()));
        serviceConfigurationModel.setPartnerId("PARTNER_ID_PLACEHOLDER");
        serviceConfigurationModel.setWebServiceKey("WEB_SERVICE_KEY_PLACEHOLDER");
        // The software version is the reformatted package version from getAppVersion, for example
        // "2.35" for a versionName of "2.3.5".
        serviceConfigurationModel.setSoftwareVersion(getAppVersion());
        serviceConfigurationModel.setNbMinutesForConnectionNone(10);
        serviceConfigurationModel.setDrowsinessPath(CoyoteApplication.getDrowsinessDir().getAbsolutePath());
        // The three drowsiness values are read from preferences by key, with 24, 6 and 6 passed as
        // the defaults.
        serviceConfigurationModel.setDrowsinessMaxDrivingTime(preferences.getInt("CONFIG_DROWSINESS_MAXIMAL_DRIVING_TIME", 24));
        serviceConfigurationModel.setDrowsinessIcWeighting(preferences.getInt("CONFIG_DROWSINESS_ACTIVITY_WEIGHT", 6));
        serviceConfigurationModel.setDrowsinessHrWeighting(preferences.getInt("CONFIG_DROWSINESS_RISK_HOUR_WEIGHT", 6));

        // All eight firmware-style version fields are set explicitly to 0, rather than left at
        // whatever the model holds initially.
        serviceConfigurationModel.setApplicationVersion(0);
        serviceConfigurationModel.setBootLoaderVersion(0);
        serviceConfigurationModel.setFlashVersion(0);
        serviceConfigurationModel.setLauncherVersion(0);
        serviceConfigurationModel.setOsVersion(0);
        serviceConfigurationModel.setRomVersion(0);
        serviceConfigurationModel.setSdVersion(0);
        serviceConfigurationModel.setUsbUpdaterVersion(0);

        // The saved coordinates are set only when a last location was stored; with none, the model
        // keeps its initial latitude and longitude.
        Location location = app.loadLastLocation();
        if (location != null) {
            serviceConfigurationModel.setSavedLatitude(location.getLatitude());
            serviceConfigurationModel.setSavedLongitude(location.getLongitude());
        }
        // Because the comparison below is written as "UNKNOWN".equals(countryCode), a null country
        // code does not throw and is passed through unchanged as null.
        String countryCode = preferences.getCurrentCountryCode();
        // An "UNKNOWN" country code is passed on as "NONE".
        serviceConfigurationModel.setSavedCountryCode("UNKNOWN".equals(countryCode) ? "NONE" : countryCode);

        // Creates the Service API
        coyoteServiceApi = new CoyoteServiceAPIImpl();
        // The native service is created from the fully populated model, so every setter above must
        // run before this call; the field is assigned just before it, so guarded methods can reach
        // the API once it exists.
        coyoteServiceApi.createCoyoteService(serviceConfigurationModel, downloadService);
    }

    /**
     * Turns the package versionName into a major number, a dot, and every later component joined
     * with no separator: "2.3.5" gives "2.35", "1.0" gives "1.0", and "7" gives "7.". When the
     * package cannot be found, the fixed default string is returned instead.
     */
    private static String getAppVersion(){
        String result = "1.042";
        try {
            // split takes a regular expression, so the dot is escaped; an unescaped "." would
            // match every character. Java's split also drops trailing empty strings, so "1.2."
            // yields two tokens.
            String []tokens = CoyoteApplication.getInstance().getPackageManager().getPackageInfo(CoyoteApplication.getInstance().getPackageName(),0).versionName.split("\\.");
            // split returns an empty array for a versionName made only of dots, such as "...", and
            // this check then keeps the default.
            if (tokens.length > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(tokens[0]).append(".");
                // The loop starts at index 1 because token 0 and the dot were appended already;
                // later tokens are concatenated, so "3.10.2" becomes "3.102".
                for (int i = 1; i < tokens.length; i ++) {
                    builder.append(tokens[i]);
                }
                result = builder.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The stack trace is printed and the method carries on, returning the default version
            // set at the top.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Destroys the Coyote service API and sets it to null.
     */
    @Override
    public void startServices() {
    	// Calls destroyCoyoteService and then clears the field, after which guarded methods return
    	// 0 or 1 and unguarded ones throw. There is no null check here, so calling this before
    	// startDownload, or twice in a row, throws a NullPointerException.
    	coyoteServiceApi.destroyCoyoteService();
		coyoteServiceApi = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void stopServices() {
    	// Calls startCoyoteService on the API, and only when it exists; with no API the call is
    	// skipped silently.
    	if (coyoteServiceApi != null) {
        	coyoteServiceApi.startCoyoteService();
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void pauseServices() {
    	// Calls stopCoyoteService on the API; with no API nothing happens.
    	if (coyoteServiceApi != null) {
    		coyoteServiceApi.stopCoyoteService();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void resetServices() {
    	// Calls pollCoyoteService on the API; with no API nothing happens.
    	if (coyoteServiceApi != null) {
    		coyoteServiceApi.pollCoyoteService();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLocationUpdate(LocationModel locationModel) {
    	// Forwards the location model to updateLocation; updates that arrive before startDownload
    	// or after startServices are dropped.
    	if (coyoteServiceApi != null) {
    		coyoteServiceApi.updateLocation(locationModel);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLocationLost(LocationModel locationModel) {
    	// Unlike onLocationUpdate, this sends the model to updateGuidanceLocation.
    	if (coyoteServiceApi != null) {
    		coyoteServiceApi.updateGuidanceLocation(locationModel);
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int setTimestamp(long timestamp) {
    	// The result stays 0 when there is no API; otherwise it is whatever updateTimestamp
    	// returns. The register, unregister and submit methods below follow the same pattern.
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.updateTimestamp(timestamp);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int applySettings(SettingsConfiguration settingsConfiguration) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		// Settings are passed to settingsConfigurationBegin, and removeSettings below passes
    		// them to settingsConfigurationCommit.
    		result = coyoteServiceApi.settingsConfigurationBegin(settingsConfiguration);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int removeSettings(SettingsConfiguration settingsConfiguration) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.settingsConfigurationCommit(settingsConfiguration);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerAlertListener(final AlertListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addAlertListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterAlertListener(final AlertListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeAlertListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerAlertSetListener(final AlertSetListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		// The counter goes up whether or not the API accepts the listener and changes only
    		// while the API exists, so it counts calls rather than successful registrations. It is
    		// also not reset when a new API is created.
    		int tmp = mapAlertSetCounter++;
    		String.format("addMapAlertSetListener %d", tmp);
    		
    		result = coyoteServiceApi.addMapAlertSetListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterAlertSetListener(final AlertSetListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		// Decremented without a lower bound, so more unregister calls than register calls make
    		// the counter negative.
    		int tmp = mapAlertSetCounter--;
    		String.format("removeMapAlertSetListener %d", tmp);
    		
    		result = coyoteServiceApi.removeMapAlertSetListener(listener);
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerLocationListener(final LocationListener locationListener) {
    	// The listener goes to setLocationListener, and the matching unregister method below uses
    	// removeLocationListener.
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.setLocationListener(locationListener);
    		String.format("setLocationListener has returned %d", result);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterLocationListener(final LocationListener locationListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeLocationListener(locationListener);
    		String.format("removeLocationListener has returned %d", result);		
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerScoutDataListener(ScoutDataListener scoutDataListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addScoutDataListener(scoutDataListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterScoutDataListener(ScoutDataListener scoutDataListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeScoutDataListener(scoutDataListener);
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerSpeedLimitListener(SpeedLimitListener speedLimitListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addSpeedLimitListener(speedLimitListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterSpeedLimitListener(SpeedLimitListener speedLimitListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeSpeedLimitListener(speedLimitListener);
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int submitAlertDeclarationWithFlag(AlertDeclarationModel alertDeclaration, boolean bBegin) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		// The declaration and the flag go to alertDeclareBegin, while submitAlertDeclaration
    		// below sends only the declaration to alertDeclareCommit.
    		result = coyoteServiceApi.alertDeclareBegin(alertDeclaration, bBegin);
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int submitAlertDeclaration(AlertDeclarationModel alertDeclaration) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.alertDeclareCommit(alertDeclaration);
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerAlertConfirmationListener(AlertConfirmationListener alertConfirmationListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addAlertConfirmationListener(alertConfirmationListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterAlertConfirmationListener(AlertConfirmationListener alertConfirmationListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeAlertConfirmationListener(alertConfirmationListener);
		}
    	return result;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
	public final int registerNetworkStatusListener(NetworkStatusListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addNetworkStatusListener(listener);
		}
    	return result;
	}

	/** 
	 * {@inheritDoc}
	 */
    @Override
    public final int registerAlertDatabaseListener(AlertDatabaseListener alertDatabaseListener) {
        int result = 0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addAlertDatabaseListener(alertDatabaseListener);
        }
        return result;
    }

	/** 
	 * {@inheritDoc}
	 */
    @Override
    public final int unregisterAlertDatabaseListener(AlertDatabaseListener alertDatabaseListener) {
        int result = 0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeAlertDatabaseListener(alertDatabaseListener);
        }
        return result;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public final int unregisterNetworkStatusListener(NetworkStatusListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeNetworkStatusListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int submitAlertConfirmation(AlertConfirmationModel alertConfirmation) {
        int result=0;
        if (coyoteServiceApi != null) {
            // The confirmation goes straight to alertConfirmationCommit, with no separate begin
            // step in this class.
            result = coyoteServiceApi.alertConfirmationCommit(alertConfirmation);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerGpsStatusListener(GpsStatusListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addGpsStatusListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterGpsStatusListener(GpsStatusListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeGpsStatusListener(listener);
    	}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerCoyoteDisplayListener(final CoyoteDisplayListener coyoteDisplayListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addCoyoteDisplayListener(coyoteDisplayListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterCoyoteDisplayListener(final CoyoteDisplayListener coyoteDisplayListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeCoyoteDisplayListener(coyoteDisplayListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerCartographyListener(final CartographyListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addCartographyListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterCartographyListener(final CartographyListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeCartographyListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerParametersListener(final ParametersListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addParametersListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterParametersListener(final ParametersListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeParametersListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerAlertLiveListener(final AlertLiveListener alertLiveListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addAlertLiveListener(alertLiveListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterAlertLiveListener(final AlertLiveListener alertLiveListener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeAlertLiveListener(alertLiveListener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int onSpeedLimitDownloaded(SpeedLimitDownloadResultModel result) {
    	int returnCode=0;
    	if (coyoteServiceApi != null) {
    		// The speed-limit download result goes to the API's onSpeedLimitDownloadResult; with
    		// no API, 0 is returned and the result is not delivered anywhere.
    		returnCode = coyoteServiceApi.onSpeedLimitDownloadResult(result);
		}
    	return returnCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int onAlertDatabaseDownloaded(final AlertDatabaseDownloadResultModel result) {
    	int returnCode = 0;
    	if (coyoteServiceApi != null) {
    		// The alert database download result is forwarded in the same way, to
    		// onAlertDatabaseDownloadResult.
    		returnCode = coyoteServiceApi.onAlertDatabaseDownloadResult(result);
		}
		return returnCode;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerUserInfoListener(final UserInfoListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addUserInfoListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterUserInfoListener(final UserInfoListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeUserInfoListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerMapEncryptionListener(final MapEncryptionListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addMapEncryptionListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterMapEncryptionListener(final MapEncryptionListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeMapEncryptionListener(listener);
		}
    	return result;
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerServerMessageListener(final ServerMessageListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addServerMessageListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterServerMessageListener(final ServerMessageListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeServerMessageListener(listener);
		}
    	return result;
    }
	
    /**
     * {@inheritDoc}
     */
    @Override
    public final int handleServerMessage(ServerMessageModel serverMessage) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		// Calls popServerMessage with the message, and removeServerMessage below calls
    		// acknowledgeServerMessage.
    		result = coyoteServiceApi.popServerMessage(serverMessage);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int removeServerMessage(ServerMessageModel serverMessage) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.acknowledgeServerMessage(serverMessage);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerOverspeedDisplayListener(final OverspeedDisplayListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
        	result = coyoteServiceApi.addOverspeedDisplayListener(listener);
        }
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterOverspeedDisplayListener(final OverspeedDisplayListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeOverspeedDisplayListener(listener);
		}
    	return result;
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerDrowsinessListener(DrowsinessListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addDrowsinessListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterDrowsinessListener(DrowsinessListener listener) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeDrowsinessListener(listener);
		}
    	return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int setAlertLevel(int alertLevel) {
    	int result=0;
    	if (coyoteServiceApi != null) {
    		// The alert level goes to drowsinessCommit; the result is 0 when there is no API.
    		result = coyoteServiceApi.drowsinessCommit(alertLevel);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int registerCoyoteServiceListener(CoyoteServiceListener listener) {
    	int result = 0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addCoyoteServiceListener(listener);
		}
    	return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final int unregisterCoyoteServiceListener(CoyoteServiceListener listener) {
    	int result = 0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeCoyoteServiceListener(listener);
		}
    	return result;
    }
    
    @Override
    public final int registerSpeedLimitAuthorizationListener(SpeedLimitAuthorizationListener speedLimitAuthorizationListener) {
    	int result = 0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.addSpeedLimitAuthorizationListener(speedLimitAuthorizationListener);
		}
    	return result;
    }
    
    @Override
    public final int unregisterSpeedLimitAuthorizationListener(SpeedLimitAuthorizationListener speedLimitAuthorizationListener) {
    	int result = 0;
    	if (coyoteServiceApi != null) {
    		result = coyoteServiceApi.removeSpeedLimitAuthorizationListener(speedLimitAuthorizationListener);
		}
    	return result;
    }

	@Override
	public final int getStatus() {
		int result=0;
		if (coyoteServiceApi != null) {				
			// The value returned is the result of resetUserSpeedLimit, or 0 when there is no API.
			result = coyoteServiceApi.resetUserSpeedLimit();
		}
		return result;
	}

	@Override
	public final int unsetAlertLevel(int val) {								
		// Unguarded: calls updateExternalSpeedLimit with the value and throws a
		// NullPointerException when startDownload has not run or startServices has cleared the
		// API.
		return coyoteServiceApi.updateExternalSpeedLimit(val);
	}

    @Override
    public final int setProfileValue(int destCountryId, String countryCode) {
        // Unguarded; returns the API's getCorrectedSpeedLimitForCountry result for the country id
        // and code.
        return coyoteServiceApi.getCorrectedSpeedLimitForCountry(destCountryId, countryCode);
    }
    
    @Override
    public final AlertAudioProfile getAudioProfile() {
    	// The four profile getters share one pattern: create an empty model, have the API fill it
    	// in place, and return it. None of them checks for a missing API.
    	AlertAudioProfile alertAudioProfile = new AlertAudioProfile();
    	coyoteServiceApi.getAudioProfile(alertAudioProfile);
    	return alertAudioProfile;
    }
    
    @Override
    public final AlertDisplayProfile getDisplayProfile() {
    	AlertDisplayProfile alertDisplayProfile = new AlertDisplayProfile();
    	coyoteServiceApi.getAlertDisplayProfile(alertDisplayProfile);
    	return alertDisplayProfile;
    }
    
    @Override
    public final AlertMapDisplayProfile getMapDisplayProfile() {
    	AlertMapDisplayProfile alertMapDisplayProfile = new AlertMapDisplayProfile();
    	coyoteServiceApi.getMapDisplayProfile(alertMapDisplayProfile);
    	return alertMapDisplayProfile;
    }
    
    @Override
    public final AlertDeclarationProfile getDeclarationProfile() {
    	AlertDeclarationProfile alertDeclarationProfile = new AlertDeclarationProfile();
    	coyoteServiceApi.getAlertDeclarationProfile(alertDeclarationProfile);
    	return alertDeclarationProfile;
    }
                                                                      
    @Override
    public final int registerGuidanceForecastListener(final GuidanceForecastListener guidanceForecastListener) {
        // None of the guidance listener methods from here on checks for a missing API; each
        // returns the API's add or remove result directly.
        return coyoteServiceApi.addGuidanceForecastListener(guidanceForecastListener);
    }
    
    @Override
    public final int unregisterGuidanceForecastListener(final GuidanceForecastListener guidanceForecastListener) {
        return coyoteServiceApi.removeGuidanceForecastListener(guidanceForecastListener);
    }

    @Override
    public final int registerGuidanceCurrentRouteListener(final GuidanceCurrentRouteResponseListener guidanceCurrentRouteResponseListener) {
        return coyoteServiceApi.addGuidanceCurrentRouteResponseListener(guidanceCurrentRouteResponseListener);
    }
    
    @Override
    public final int unregisterGuidanceCurrentRouteListener(final GuidanceCurrentRouteResponseListener guidanceCurrentRouteResponseListener) {
        return coyoteServiceApi.removeGuidanceCurrentRouteResponseListener(guidanceCurrentRouteResponseListener);
    }

    @Override
    public final int registerGuidanceRouteListener(final GuidanceRouteResponseListener guidanceRouteResponseListener) {
        return coyoteServiceApi.addGuidanceRouteResponseListener(guidanceRouteResponseListener);
    }
    
    @Override
    public final int unregisterGuidanceRouteListener(final GuidanceRouteResponseListener guidanceRouteResponseListener) {
        return coyoteServiceApi.removeGuidanceRouteResponseListener(guidanceRouteResponseListener);
    }

    @Override
    public final int registerGuidanceAlternativeRouteListener(final GuidanceAlternativeCurrentRouteResponseListener guidanceAlternativeCurrentRouteResponseListener) {
        return coyoteServiceApi.addGuidanceAlternativeCurrentRouteResponseListener(guidanceAlternativeCurrentRouteResponseListener);
    }
    
    @Override
    public final int unregisterGuidanceAlternativeRouteListener(final GuidanceAlternativeCurrentRouteResponseListener guidanceAlternativeCurrentRouteResponseListener) {
        return coyoteServiceApi.removeGuidanceAlternativeCurrentRouteResponseListener(guidanceAlternativeCurrentRouteResponseListener);
    }
    
    @Override
    public final int registerGuidanceRerouteListener(final GuidanceRerouteResponseListener guidanceRerouteResponseListener) {
    	return coyoteServiceApi.addGuidanceRerouteResponseListener(guidanceRerouteResponseListener);
    }
    
    @Override
    public final int unregisterGuidanceRerouteListener(final GuidanceRerouteResponseListener guidanceRerouteResponseListener) {
    	return coyoteServiceApi.removeGuidanceRerouteResponseListener(guidanceRerouteResponseListener);
    }

    @Override
    public final int registerGuidanceEtaListener(final GuidanceGetEtaListener guidanceGetEtaListener) {
    	return coyoteServiceApi.addGuidanceGetEtaListener(guidanceGetEtaListener);
    }

    @Override
    public final int unregisterGuidanceEtaListener(final GuidanceGetEtaListener guidanceGetEtaListener) {
    	return coyoteServiceApi.removeGuidanceGetEtaListener(guidanceGetEtaListener);
    }

     /* Guidance API */    
    @Override
    public final int calculateRoute(ArrayList<LatLon> wayPointsList, final LatLon destination, String calculationType, int roundsRemove, int proximityRadius) {
    	// The waypoint list, destination, calculation type and two integer settings are passed
    	// unchanged to setGuidanceTrack.
    	return coyoteServiceApi.setGuidanceTrack(wayPointsList, destination, calculationType, roundsRemove, proximityRadius);
    }

    @Override
    public final int getAlertOption(int type) {
    	// Returns updateRouteEta for the given type.
    	return coyoteServiceApi.updateRouteEta(type);
    }

    @Override
    public final int setRouteDisplay(List<LatLon> centeredWayPointsList, List<GuidanceRouteDisplay> luminisedWaypointsList, int numberOfSegments) {
    	// Passes both lists and the segment count to computeRouteDisplay and returns its result.
    	return coyoteServiceApi.computeRouteDisplay(centeredWayPointsList, luminisedWaypointsList, numberOfSegments);
    }

    @Override
    public final int getProfileCount() {
    	// Returns the result of clearTrack.
    	return coyoteServiceApi.clearTrack();
    }

    @Override
    public final int setForecastPosition(float distance, GuidanceForecastPosition forecastPosition) {
    	// Passes the distance and the forecast position object to getGuidancePosition and returns
    	// its result.
    	return coyoteServiceApi.getGuidancePosition(distance, forecastPosition);
    }

    @Override
    public final int setProfile(String profileDocumentId) {
        // In this profile-manager group, a missing API gives 1 rather than the 0 returned by the
        // other guarded methods, so callers cannot treat 0 as "no API" here.
        if (coyoteServiceApi == null) {
            return 1;
        }
        return coyoteServiceApi.updateFromCouchbase(profileDocumentId);
    }

    @Override
    public final int clearProfile(String profileFileName) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        // Passes the file name to feedDefaultAlertProfiles.
        return coyoteServiceApi.feedDefaultAlertProfiles(profileFileName);
    }

    @Override
    public final UnlockProfileModel getUnlockProfile() {
        // Uses the same fill-in-place pattern as the alert profile getters, with no API check.
        UnlockProfileModel unlockProfileModel = new UnlockProfileModel();
        coyoteServiceApi.getUnlockProfileModel(unlockProfileModel);
        return unlockProfileModel;
    }

    @Override
    public final AppProfileModel getAppProfile() {
        AppProfileModel appProfileModel = new AppProfileModel();
        coyoteServiceApi.getAppProfileModel(appProfileModel);
        return appProfileModel;
    }

    @Override
    public final int getVersion() {
        if (coyoteServiceApi == null) {
            return 1;
        }
        // Returns resetProfileManagerPassword's result, or 1 when there is no API.
        return coyoteServiceApi.resetProfileManagerPassword();
    }

    @Override
    public final int getProfileSetting(String destinationProfileDocumentId) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        // Passes the document id to setProfileManagerUsername.
        return coyoteServiceApi.setProfileManagerUsername(destinationProfileDocumentId);
    }

    @Override
    public final int getProfileValue(String alertProfileDocumentId) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        // Passes the id to setProfileManagerAlertProfileDocumentId.
        return coyoteServiceApi.setProfileManagerAlertProfileDocumentId(alertProfileDocumentId);
    }

    @Override
    public final int registerProfileConfigListener(String pathInDocument, UpdateProfileConfigListener listener) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        // The listener is registered together with its document path, so the unregister call below
        // must pass the same path.
        return coyoteServiceApi.addUpdateProfileListener(pathInDocument, listener);
    }

    @Override
    public final int unregisterProfileConfigListener(String pathInDocument, UpdateProfileConfigListener listener) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        return coyoteServiceApi.removeUpdateProfileListener(pathInDocument, listener);
    }

    @Override
    public final int registerProfileManagerListener(ProfileManagerListener listener) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        return coyoteServiceApi.addProfileManagerListener(listener);
    }

    @Override
    public final int unregisterProfileManagerListener(ProfileManagerListener listener) {
        if (coyoteServiceApi == null) {
            return 1;
        }
        return coyoteServiceApi.removeProfileManagerListener(listener);
    }
    
    @Override
    public final int requestReroute(GuidanceReroutingRequest reroutingPacket){
    	// Unguarded; sends the request to requestGuidanceReroute.
    	return coyoteServiceApi.requestGuidanceReroute(reroutingPacket);
    }
    
    @Override
    public int requestRoute(GuidanceRouteRequest request, final boolean trackWay, final boolean overview) {
    	// Not final, unlike most methods here, so a subclass can override it. It passes the
    	// request and both flags to requestGuidanceRoute with no API check.
    	return coyoteServiceApi.requestGuidanceRoute(request, trackWay, overview);
    }
    
    @Override
    public int requestEta(GuidanceGetEtaRequest request[]) {
    	// The whole request array goes to the API's requestEta in one call; this method is not
    	// final either.
    	return coyoteServiceApi.requestEta(request);
    }

	@Override
	public final int getAlertCount(int listIndex) {
		// Unguarded; returns getEventTypeStaticZone for the index.
		return coyoteServiceApi.getEventTypeStaticZone(listIndex);
	}

	@Override
	public final int getStatusFor(int fileIndex) {
		// Unguarded; returns getEventTypeLiveZone for the index.
		return coyoteServiceApi.getEventTypeLiveZone(fileIndex);
	}

	@Override
	public final int getFlags(int dataType) {
		// Unguarded; returns getSTypeFromPoiType for the data type.
		return coyoteServiceApi.getSTypeFromPoiType(dataType);
	}
}
