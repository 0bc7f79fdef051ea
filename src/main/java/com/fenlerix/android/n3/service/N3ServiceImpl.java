/*
 * Runs the service's startup and subscription flow as a state machine. onStateChanged does the
 * work for each N3State it enters and answers with the next N3Event. That work covers
 * connectivity, GPS, database, disclaimer download, device id, operator and activation calls, and
 * manufacturer and email polls. startStateMachine attaches per-state transition listeners, some of
 * which add transitions at run time, and then sends EVENT_START. onCreate registers local
 * broadcast receivers whose callbacks land on this object, and onDestroy unregisters them, stops
 * the day/night controller and the moto beep timer, and leaves the foreground. Worker threads,
 * timers and web callbacks feed back only through stateMachine.sendEvent, while retryCount,
 * pendingRestoreEvent and lastRetryTime carry state from one state entry to the next.
 */
package com.fenlerix.android.n3.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lordevia.android.ContextHelper;
import com.lordevia.android.DayNightModeController;
import com.lordevia.android.disclaimer.DisclaimerDownloadListener;
import com.lordevia.android.disclaimer.DisclaimerDownloader;
import com.lordevia.android.feedback.ActivationCallback;
import com.lordevia.android.feedback.ActivationChecker;
import com.lordevia.android.feedback.StatusCallback;
import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.AlertDatabaseUpdateListener;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.DatabaseUpdateCompletedBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.broadcast.ParametersUpdateListener;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.broadcast.MotoModeBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.MotoModeListener;
import com.fenlerix.android.icoyote.broadcast.NightModeBroadcastReceiver;
import com.fenlerix.android.icoyote.broadcast.NightModeListener;
import com.fenlerix.android.icoyote.intent.MotoModeIntent;
import com.fenlerix.android.icoyote.intent.NightModeIntent;
import com.fenlerix.android.intent.AvailableServicesIntent;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.utils.JumpSingleton;
import com.fenlerix.android.monitoring.MonitoringManager;
import com.fenlerix.android.service.BaseServiceImpl;
import com.fenlerix.android.service.StaticDbInitializer;
import com.fenlerix.android.service.level.GpsLevel;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.ui.intent.ProgressIntent;
import com.fenlerix.app.Parameters;
import com.fenlerix.library.common.model.CoyoteServiceErrorModel;
import com.fenlerix.library.common.model.CoyoteServiceSuccessModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.alert.AlertDatabaseUpdateModel;
import com.fenlerix.transport.android.ConnectivityChecker;
import com.rennorex.location.Location;

import eu.rennorex.android.statemachine.Event;
import eu.rennorex.android.statemachine.NoOpTransitionListener;
import eu.rennorex.android.statemachine.State;
import eu.rennorex.android.statemachine.StateMachine;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each listener interface lets the receivers created in onCreate call straight back into this
 * instance, so every broadcast ends in one of the on...Changed or on...Received methods below.
 */
public class N3ServiceImpl extends BaseServiceImpl implements StringListener,
                                                                AlertDatabaseUpdateListener,
                                                                LocationListener2,
                                                                ParametersUpdateListener,
                                                                MotoModeListener,
                                                                NightModeListener {

    // Accepted network operator codes (MCC + MNC)
    private static final String[] operatorCodes = new String[] { "20809", "20810", "20811", "20813" };

    /**
     * Registered in onCreate and unregistered in onDestroy; each unregister call is guarded by a
     * null check.
     */
    private CountryServerUpdateBroadcastReceiver countryServerReceiver;
    /**
     * Non-null only while automatic night mode runs. onCreate and onNightModeChanged both quit any
     * existing controller before starting another, so at most one runs at a time.
     */
    private DayNightModeController nightModeThread;
    private DatabaseUpdateCompletedBroadcastReceiver databaseUpdateReceiver;
    /**
     * Set to null once the first GPS fix arrives in a GPS check state, so it can already be null
     * when onDestroy runs.
     */
    private LocationBroadcastReceiver locationReceiver;
    private NightModeBroadcastReceiver nightModeReceiver;
    private MotoModeBroadcastReceiver motoModeReceiver;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Time in ms of the last engine reset done in STATE_COYOTE_RETRY. Because it starts at 0, the
     * first retry always passes the 15 s test.
     */
    private long lastRetryTime;
    /**
     * Event sent when STATE_CHECK_SFR_RESTORE_INITIAL_STATE is reached. It is set just before each
     * EVENT_CHECK_SFR_START, so the flow can return to the state it replaced.
     */
    private N3Event pendingRestoreEvent = null;
    /**
     * One counter shared by the status, bonus and restart retry states. It is reset only on
     * entering STATE_CHECK_SFR_BONUS and STATE_WILL_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY.
     */
    private int retryCount = 0;
    /**
     * Created on entering STATE_MANUFACTURER_WS_POLL and reused by STATE_MANUFACTURER_WS_RETRY to
     * repost the same task; both are cleared in STATE_MANUFACTURER_FINISH.
     */
    private Handler manufacturerHandler;
    private ManufacturerWsTask manufacturerPollTask;
    /**
     * Same lifecycle as the manufacturer pair, driven by the STATE_EMAIL_* states.
     */
    private Handler emailHandler;
    private EmailWsTask emailPollTask;
    /**
     * Null whenever moto mode is off; updateMotoBeepTimer creates it only when it is null.
     */
    private Timer motoModeTimer;

    public N3ServiceImpl(Service service) {
        super(service);
    }

    /**
     * Registers every receiver. The day/night controller starts only if the "automatic_night_mode"
     * preference is true, and the beep timer starts only if "motorcycle_mode" is true.
     */
    @Override
    protected void onCreate() {
        long t1 = System.currentTimeMillis();

        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // The country server, database update and location receivers are built with
        // SERVICE_THREAD, so their callbacks run on the service thread. The night and moto mode
        // receivers take no thread argument.
        countryServerReceiver = new CountryServerUpdateBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD,this);
        broadcastManager.registerReceiver(countryServerReceiver,CountryServerUpdateBroadcastReceiver.getIntentFilter());

        if ( ICoyoteNewApplication.getInstance().getPreferences().getBoolean("automatic_night_mode") ) {
            // Quitting an earlier controller first keeps two day/night threads from running
            // together.
            if (nightModeThread != null) {
                // Interrupt thread if any
                nightModeThread.quit();
                nightModeThread = null;
            }

            nightModeThread = new DayNightModeController(getAppContext());
            nightModeThread.start();
        }

        nightModeReceiver = new NightModeBroadcastReceiver(this);
        broadcastManager.registerReceiver(nightModeReceiver,NightModeBroadcastReceiver.getIntentFilter());

        motoModeReceiver = new MotoModeBroadcastReceiver(this);
        broadcastManager.registerReceiver(motoModeReceiver,MotoModeBroadcastReceiver.getIntentFilter());

        databaseUpdateReceiver = new DatabaseUpdateCompletedBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD,this);
        broadcastManager.registerReceiver(databaseUpdateReceiver, DatabaseUpdateCompletedBroadcastReceiver.getIntentFilter());

        locationReceiver = new LocationBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.SERVICE_THREAD,this);
        broadcastManager.registerReceiver(locationReceiver, LocationBroadcastReceiver.createIntentFilter());

        // Passing false here is harmless: updateMotoBeepTimer then calls stopMotoBeepTimer, which
        // does nothing while no timer exists.
        updateMotoBeepTimer(ICoyoteNewApplication.getInstance().getPreferences().getBoolean("motorcycle_mode"));

        // Elapsed time of onCreate in ms, measured from t1.
        long dt = System.currentTimeMillis() - t1;
        new StringBuilder().append("N3ServiceImpl: onCreate() : ").append(dt).append(" ms.");
    }

    /**
     * Undoes onCreate. Receivers are unregistered and the controller and timer are stopped before
     * the foreground notification is removed and the base class is torn down last.
     */
    @Override
    protected void onDestroy() {
        final CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // unregister receiver
        if (countryServerReceiver != null) {
            broadcastManager.unregisterReceiver(countryServerReceiver);
        }

        // stop night mode thread if needed
        if (nightModeThread != null) {
            nightModeThread.quit();
            nightModeThread = null;
        }

        if (databaseUpdateReceiver != null) {
            broadcastManager.unregisterReceiver(databaseUpdateReceiver);
        }

        // Guarded and nulled because onLocationChanged2 may already have unregistered this
        // receiver after the first GPS fix.
        if (locationReceiver != null) {
            broadcastManager.unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }

        if (nightModeReceiver != null) {
            broadcastManager.unregisterReceiver(nightModeReceiver);
        }

        if (motoModeReceiver != null) {
            broadcastManager.unregisterReceiver(motoModeReceiver);
        }

        stopMotoBeepTimer();

        // The true argument also removes the notification that showForegroundNotification posted
        // with id 33270.
        service.stopForeground(true);
        super.onDestroy();
    }

    /**
     * Handle country server change
     * @param pCountryServer country server received from country server change action
     */
    @Override
    public final void onStringReceived(String pCountryServer) {
        new StringBuilder("onCountryServerChanged (").append(pCountryServer).append(")");
        // If the application has no Parameters yet, the change is ignored and nothing is stored.
        final Parameters parameters = application.getParameters();
        if (parameters != null) {
            final Integer id = Parameters.getCountryId(pCountryServer);

            // Unknown server names give a null id, which is stored as 0. For example, a name with
            // no mapping sets CONFIG_CURRENT_COUNTRY to 0, and a mapped name stores its own id.
            int countryId = 0;
            if (id != null) {
                countryId = id.intValue();
            }
            parameters.setInt("CONFIG_CURRENT_COUNTRY", countryId);

            if( id != null ) {
                String.format("onCountryServerChanged(%s) id:%d OK", pCountryServer, parameters.getInt("CONFIG_CURRENT_COUNTRY", 0));
            } else {
                String.format("onCountryServerChanged(%s) id:%d KO", pCountryServer, parameters.getInt("CONFIG_CURRENT_COUNTRY", 0));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCoyoteServiceSuccess(CoyoteServiceSuccessModel pSuccessModel) {
        // Only the two subscription codes get their own events; every other code counts as a plain
        // success (EVENT_COYOTE_OK). The event is sent before the base class handles the model.
        switch (pSuccessModel.getError()) {
            case SUBSCRIPTION_TERMINATED:
                stateMachine.sendEvent(N3Event.EVENT_SUBSCRIPTION_FINISHED);
                break;
            case SUBSCRIPTION_SOON_TERMINATED:
                stateMachine.sendEvent(N3Event.EVENT_SUBSCRIPTION_SOON_TERMINATED);
                break;
            default:
                stateMachine.sendEvent(N3Event.EVENT_COYOTE_OK);
                break;
        }
        super.onCoyoteServiceSuccess(pSuccessModel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCoyoteServiceError(CoyoteServiceErrorModel pErrorModel) {
        // The connection error is tracked only when a network connection is present at that
        // moment. EVENT_COYOTE_KO is sent in both cases.
        if (ConnectivityChecker.checkConnection(ConnectivityChecker.DEFAULT_MODE)) {
            JumpTrackerProxy.getTracker().trackConnectionError();
        }
        stateMachine.sendEvent(N3Event.EVENT_COYOTE_KO);
        super.onCoyoteServiceError(pErrorModel);
    }

    /**
     * State listener
     * @param pState new state
     */
    @Override
    public final void onStateChanged(final eu.rennorex.android.statemachine.State pState) {

        // Final so the anonymous callbacks created below (disclaimer, status, activation, polling
        // tasks) can use the same settings object.
        final AppSettings appSetting = (AppSettings) application.getPreferences();

        // The result of checkConnection is not used to pick the event; both internet states always
        // move on with EVENT_CHECK_INTERNET_OK.
        if (pState == N3State.STATE_CHECK_INTERNET || pState == N3State.STATE_INTERNET_RETRY) {
            ConnectivityChecker.checkConnection(ConnectivityChecker.DEFAULT_MODE);
            stateMachine.sendEvent(N3Event.EVENT_CHECK_INTERNET_OK);
        } else if (pState == N3State.STATE_CHECK_GPS || pState == N3State.STATE_RETRY_GPS) {
            // With the provider disabled, the flow gets EVENT_CHECK_GPS_DISABLED at once.
            // Otherwise EVENT_CHECK_GPS_OK comes later from onLocationChanged2 when a fix arrives.
            if (!application.getLocationProvider().isEnabled()) {
                stateMachine.sendEvent(N3Event.EVENT_CHECK_GPS_DISABLED);
            } else {
                // Guidance has to be (re)started on the main thread
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // An already started guidance is only restarted if it stopped; a
                                // guidance that was never started is started. Either way this runs
                                // posted to the main looper.
                                CoyoteGuidance cGuidance = CoyoteGuidance.getInstance();
                                if (cGuidance.isStarted()) {
                                	cGuidance.restartIfStopped();
                                } else {
                                	cGuidance.start();
                                }
                            }
                        }
                );
            }
        } else if (pState == N3State.STATE_CHECK_DB) {
            // start a no UI thread to check DB upto date
            new Thread(new StaticDbInitializer(application) {
                // Forwards each copy step as a ProgressIntent on the local broadcast bus so a UI
                // can show the percentage and byte counts.
                @Override
                public void onCopyProgress(int totalProgress, long uncompressedSize, long copiedSize) {
                    new StringBuilder("DATABASE UDPATE PROGRESS : ").append(totalProgress).append("% (").append(uncompressedSize).append("/").append(copiedSize).append(")");
                    ProgressIntent broadcast = new ProgressIntent(totalProgress,uncompressedSize,copiedSize);
                    CustomLocalBroadcastManager.getInstance().sendBroadcast(broadcast);
                }

                @Override
                public void onFinished() {
                    // Runs on the initializer's own thread, so EVENT_CHECK_DB_OK reaches the state
                    // machine from that thread rather than the service thread.
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_DB_OK);
                }
            }).start();
        } else if (pState == N3State.STATE_CHECK_DISCLAIMER) {
            // The disclaimer is always skipped
            ((AppSettings) application.getPreferences()).setDefaultBoolean("disclaimer_already_seen",false);
            // STATE_CHECK_DISCLAIMER never downloads anything; it only resets the flag and moves
            // on.
            stateMachine.sendEvent(N3Event.EVENT_SKIP_DISCLAIMER);
        } else if (pState == N3State.STATE_DOWNLOAD_DISCLAIMER) {
            // Each download outcome maps to its own event. Only failure clears the stored
            // disclaimer first, so a timeout keeps whatever was stored before.
            DisclaimerDownloadListener disclaimerListener = new DisclaimerDownloadListener() {
                @Override
                public void onSuccess() {
                    stateMachine.sendEvent(N3Event.EVENT_DOWNLOAD_DISCLAIMER_OK);
                }

                @Override
                public void onFailure()
                {
                    appSetting.clearDisclaimer();
                    stateMachine.sendEvent(N3Event.EVENT_DOWNLOAD_DISCLAIMER_KO);
                }

                @Override
                public void onTimeout() {
                    stateMachine.sendEvent(N3Event.EVENT_DOWNLOAD_DISCLAIMER_TIMEOUT);
                }
            };
            // The URL is the help server resource followed by /help/disclaimer/, the software
            // version, the lower-cased default country code (for example "DE" becomes "de"), the
            // default language, and /disclaimer.php.
            String url = getAppContext().getString(R.string.help_server_url) + "/help/disclaimer/" +
                    ((ICoyoteNewApplication)getAppContext()).getPreferences().getSoftwareVersion() + "/"
                    + ((ICoyoteNewApplication)getAppContext()).getDefaultCountryCode().toLowerCase() + "/"
                    + ((ICoyoteNewApplication)getAppContext()).getDefaultLanguage() +
                    "/disclaimer.php";
            String disclaimerPath = ICoyoteNewApplication.getDisclaimerPage();
            DisclaimerDownloader.startDownload(getAppContext(), url, disclaimerPath, disclaimerListener);
        } else if (pState == N3State.STATE_CHECK_COYOTE) {
            stateMachine.sendEvent(N3Event.EVENT_START_COYOTE);
        } else if (pState == N3State.STATE_COYOTE_RETRY) {
            // Engine resets are throttled to one per 15000 ms. A retry 10 s after the last reset
            // sends no event and does not reset, so the machine waits here for another event.
            long currentTime = System.currentTimeMillis();
            // wait 15 seconds before retry. Only one retry per 15s
            if (currentTime - lastRetryTime > 15 * 1000) {
                lastRetryTime = currentTime;
                application.getEngine().resetServices();
            }
        } else if (pState == N3State.STATE_COYOTE_OK) {
            // incrementLaunchCounter is called only while the counter is at most 2, so the
            // increment stops once the counter is past 2.
            if (application.getPreferences().getLaunchCounter() <= 2) {
                application.getPreferences().incrementLaunchCounter();
            }
            stateMachine.sendEvent(N3Event.EVENT_RUN);
        } else if (pState == N3State.STATE_CHECK_SFR_INSTEAD_OF_STATE_START_COYOTE) {
            // A user counts as registered if either the coyote id or the stored
            // credit_activation_key is non-empty. Only when both are null or empty does the flow
            // detour through the SFR checks.
            final String userId = appSetting.getCoyoteId();
            final String activationKey = appSetting.getString("credit_activation_key");
            boolean validUserIdEntry = userId != null && !userId.isEmpty();
            boolean validActivationKeyEntry = activationKey != null && !activationKey.isEmpty();
            String.format("coyoteid %b creditactivationkey %b", validUserIdEntry, validActivationKeyEntry);
            if (validUserIdEntry || validActivationKeyEntry) {
                stateMachine.sendEvent(N3Event.EVENT_USER_ALREADY_REGISTERED);
            }
            else {
                // Remembered so that STATE_CHECK_SFR_RESTORE_INITIAL_STATE can send it later and
                // return to the start-engine path.
                pendingRestoreEvent = N3Event.EVENT_RESTORE_STATE_START_COYOTE;
                stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_START);
            }
        } else if (pState == N3State.STATE_CHECK_SFR_INSTEAD_OF_STATE_SERVER_WELCOME) {
            // Unlike the start case, this detour never checks for an existing registration.
            pendingRestoreEvent = N3Event.EVENT_RESTORE_STATE_SERVER_WELCOME;
            stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_START);
        } else if (pState == N3State.STATE_CHECK_SFR_INSTEAD_OF_STATE_SUBSCRIPTION_FINISHED) {
            // First we raise the status not subscriber
            application.getPreferences().setUserStatus("StatusNotSubscriber");
            // The user status is set before the detour starts, so it is already stored whatever
            // the SFR checks decide.
            pendingRestoreEvent = N3Event.EVENT_RESTORE_STATE_SUBSCRIPTION_FINISHED;
            stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_START);
        } else if (pState == N3State.STATE_CHECK_SFR_MNC) {
            // Sends EVENT_CHECK_SFR_MNC_OK or EVENT_CHECK_SFR_MNC_KO depending on the current
            // network operator code.
            checkOperatorMnc();
        } else if (pState == N3State.STATE_CHECK_DEVICE_ID) {
            // An id that is null or an empty string leads to EVENT_DEVICE_ID_KO. The target of
            // EVENT_DEVICE_ID_OK is set at run time by the STATE_CHECK_DEVICE_ID listener.
            String deviceId = MonitoringManager.getCoyoteId();
            if (deviceId != null && !"".equals(deviceId)) {
                stateMachine.sendEvent(N3Event.EVENT_DEVICE_ID_OK);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_DEVICE_ID_KO);
            }
        } else if (pState == N3State.STATE_START_COYOTE_TO_GET_DEVICE_ID) {
            // This is the same engine call the STATE_START_COYOTE listener uses to start the
            // engine. No event is sent here, so the machine waits for the engine's own callbacks.
            application.getEngine().stopServices();
        } else if (pState == N3State.STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID) {
            // Pauses the engine after it has produced an id. EVENT_STOP_COYOTE_OK then leads to
            // the same success state that the device id listener registered.
            application.getEngine().pauseServices();
            stateMachine.sendEvent(N3Event.EVENT_STOP_COYOTE_OK);
        } else if (pState == N3State.STATE_CHECK_WIFI) {
            // Only the Wi-Fi network info is consulted; any other active connection still yields
            // EVENT_CHECK_WIFI_KO.
            ConnectivityManager connectivityManager =(ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                stateMachine.sendEvent(N3Event.EVENT_CHECK_WIFI_OK);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_CHECK_WIFI_KO);
            }
        } else if (pState == N3State.STATE_CHECK_SFR_STATUS ) {
            stateMachine.sendEvent(N3Event.EVENT_CALL_SFR_STATUS);
        } else if (pState == N3State.STATE_CALL_SFR_STATUS ) {
            // The client name is "coyote" followed by the software version, the same form that is
            // passed to activate.
            final String clientName = "coyote" + appSetting.getSoftwareVersion();
            // Each status callback is turned into its own event. Expired, pending, active and
            // fault are also reported to the tracker, while none and check error are not.
            ActivationChecker.checkStatus(new StatusCallback() {
                @Override
                public void onStatusNone() {
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_NOT_CLIENT);
                }

                @Override
                public void onStatusExpired() {
                    JumpTrackerProxy.getTracker().trackNoBonus();
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_NO_BONUS);
                }

                @Override
                public void onStatusPending() {
                    JumpTrackerProxy.getTracker().trackBonusNotActivated();
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_BONUS_NOT_ACTIVATED);
                }

                @Override
                public void onStatusActive() {
                    JumpTrackerProxy.getTracker().trackBonusActivated();
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_BONUS_ACTIVATED);
                }

                @Override
                public void onFault(String errorCode) {
                    JumpTrackerProxy.getTracker().trackStatusError(errorCode);
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_ERROR);
                }

                @Override
                public void onCheckError() {
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_KO);
                }

            }, clientName);
        } else if (pState == N3State.STATE_RECHECK_SFR_STATUS ) {
            // The counter is incremented before the test, so entries 1 and 2 sleep 2000 ms and
            // call again, and the third entry sends EVENT_CHECK_SFR_STATUS_FAILURE. The sleep
            // blocks the thread that delivers this state change.
            retryCount++;
            if (retryCount < 3) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // ignore.
                }
                stateMachine.sendEvent(N3Event.EVENT_CALL_SFR_STATUS);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_STATUS_FAILURE);
            }
        } else if (pState == N3State.STATE_CHECK_SFR_BONUS) {
            // reset the failure count
            retryCount = 0;
            // Resetting here gives the bonus calls their own budget of retries, separate from the
            // status calls.
            stateMachine.sendEvent(N3Event.EVENT_CALL_SFR_BONUS);
        } else if (pState == N3State.STATE_CALL_SFR_BONUS) {
            String deviceId = MonitoringManager.getCoyoteId();
            String softwareVersion = appSetting.getSoftwareVersion();
            // Takes the same "coyote" plus version client name, and the device id read just
            // before.
            ActivationChecker.activate(new ActivationCallback() {
                @Override
                public void onActivated(String s) {
                    // save the activationKey in application settings
                    JumpTrackerProxy.getTracker().trackBonusOk();
                    // The key is stored under "credit_activation_key", the same key
                    // STATE_CHECK_SFR_INSTEAD_OF_STATE_START_COYOTE reads, and it is synced before
                    // the OK event is sent.
                    appSetting.setString("credit_activation_key", s);
                    application.syncSettings();
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_BONUS_OK);
                }

                @Override
                public void onActivationFailed() {
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_BONUS_KO);
                }

                @Override
                public void onActivationFault(String s) {
                    JumpTrackerProxy.getTracker().trackBonusError(s);
                    stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_BONUS_ERROR);
                }
            }, "coyote" + softwareVersion, deviceId);
        } else if (pState == N3State.STATE_RECHECK_SFR_BONUS) {
            // Same counting as the status recheck: two delayed retries of 2000 ms each, then
            // EVENT_CHECK_SFR_BONUS_FAILURE on the third entry.
            retryCount++;
            if (retryCount < 3) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // ignore.
                }
                stateMachine.sendEvent(N3Event.EVENT_CALL_SFR_BONUS);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_BONUS_FAILURE);
            }
        } else if (pState == N3State.STATE_WILL_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY) {
            // reset error counter and trigger engine restart
            retryCount = 0;
            // The user status "StatusSwap" is both tracked and stored, and the shared counter was
            // just reset for the restart attempts.
            JumpTrackerProxy.getTracker().trackStatus("StatusSwap");
            appSetting.setUserStatus("StatusSwap");
            stateMachine.sendEvent(N3Event.EVENT_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY);
        } else if (pState == N3State.STATE_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY) {
            // Settings are synced before the engine call so that the engine starts with the newly
            // stored activation key.
            application.syncSettings();
            application.getEngine().stopServices();
        } else if (pState == N3State.STATE_WILL_RESTART_AGAIN_COYOTE_WITH_CREDIT_ACTIVATION_KEY) {
            // Up to two delayed restarts; the third entry gives up with
            // EVENT_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY_FAILURE.
            retryCount++;
            if (retryCount < 3) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // ignore.
                }
                stateMachine.sendEvent(N3Event.EVENT_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_RESTART_COYOTE_WITH_CREDIT_ACTIVATION_KEY_FAILURE);
            }
        } else if (pState == N3State.STATE_DISPLAY_SFR_ACTIVATION_FAILURE) {
            // The key that failed to activate is removed and synced, so the next launch no longer
            // counts the user as registered through it.
            appSetting.clearCreditActivationKey();
            application.syncSettings();
        } else if (pState == N3State.STATE_DISPLAY_WELCOME_SFR) {
            // Nothing to do
        } else if (pState == N3State.STATE_CHECK_SFR_RESTORE_INITIAL_STATE) {
            // Clears the key and then resumes the state recorded in pendingRestoreEvent by one of
            // the three STATE_CHECK_SFR_INSTEAD_OF_* states.
            appSetting.clearCreditActivationKey();
            stateMachine.sendEvent(pendingRestoreEvent);
        } else if( pState == N3State.STATE_MANUFACTURER_CHECK ) {
            // Either offer flag ends the manufacturer flow. Otherwise the flow polls at once if a
            // coyote id exists, or first gets one through the device id states.
            if( appSetting.getBoolean("manufacturer_offer_expired") ||
                appSetting.getBoolean("manufacturer_offer_over")
            ) {
                stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_SKIP);
            }
            else if( appSetting.hasCoyoteId() ) {
                stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_WS_POLL);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_GET_COYOTEID);
            }
        } else if( pState == N3State.STATE_MANUFACTURER_WS_POLL ) {
            // A fresh task and handler are made for each new poll, bound to the base class's
            // looper. The task receives this object and the settings.
            manufacturerPollTask = new ManufacturerWsTask(this,appSetting);
            manufacturerHandler = new Handler(getLooper());
            manufacturerHandler.post(manufacturerPollTask);
        } else if( pState == N3State.STATE_MANUFACTURER_WS_RETRY ) {
            // Reposts the task that was kept from STATE_MANUFACTURER_WS_POLL instead of building a
            // new one.
            manufacturerHandler.post(manufacturerPollTask);
        } else if( pState == N3State.STATE_MANUFACTURER_FINISH ) {
            // Dropping both references lets a later STATE_MANUFACTURER_WS_POLL start from a new
            // task.
            if( manufacturerHandler != null ) {
                manufacturerHandler = null;
                manufacturerPollTask = null;
            }
        } else if( pState == N3State.STATE_EMAIL_CHECK ) {
            // Once "email_activated" is stored, the email flow is skipped; the remaining branches
            // mirror the manufacturer check.
            if( appSetting.getBoolean("email_activated") ) {
                stateMachine.sendEvent(N3Event.EVENT_EMAIL_SKIP);
            }
            else if( appSetting.hasCoyoteId() ) {
                stateMachine.sendEvent(N3Event.EVENT_EMAIL_WS_POLL);
            }
            else {
                stateMachine.sendEvent(N3Event.EVENT_EMAIL_GET_COYOTEID);
            }
        } else if( pState == N3State.STATE_EMAIL_WS_POLL ) {
            emailPollTask = new EmailWsTask(this, appSetting);
            emailHandler = new Handler(getLooper());
            emailHandler.post(emailPollTask);
        } else if( pState == N3State.STATE_EMAIL_WS_RETRY ) {
            emailHandler.post(emailPollTask);
        } else if( pState == N3State.STATE_EMAIL_FINISH ) {
            if( emailHandler != null ) {
                emailHandler = null;
                emailPollTask = null;
            }
        }
    }

    /**
     * Every listener must be in place before EVENT_START is sent at the end, or the first
     * transitions would pass through without their side effects.
     */
    @Override
    public final void startStateMachine() {
        // Trigger callback for engine start
        stateMachine.setListener(N3State.STATE_START_COYOTE, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                // The facade's stopServices starts the native service (see CoyoteServiceManager).
                application.getEngine().stopServices();
                startSession();
            }
        });


        // An empty listener: entering STATE_RUNNING has no side effect here.
        stateMachine.setListener(N3State.STATE_RUNNING, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
            }
        });

        // Service has been blocked by server
        stateMachine.setListener(N3State.STATE_SERVER_BLOCK, new NoOpTransitionListener() {
            // After shutdown, a None AvailableServicesIntent is broadcast so that listeners learn
            // that no service remains available.
            @Override
            public void onTransition(Event pEvent) {
                shutdown();

                // Notify that all services will be stopped
                AvailableServicesIntent intent = new AvailableServicesIntent(AvailableServicesIntent.AvailableServices.None);
                CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
            }
        });

        stateMachine.setListener(N3State.STATE_QUIT, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                shutdown();
            }
        });

        // STATE_CHECK_DEVICE_ID is shared by three flows, so the event used to enter it picks
        // where the success events lead. For example, entering with EVENT_CHECK_SFR_MNC_OK sends
        // both DEVICE_ID_OK and STOP_COYOTE_OK to STATE_CHECK_WIFI.
        stateMachine.setListener(N3State.STATE_CHECK_DEVICE_ID, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                N3State successState = null;
                if( N3Event.EVENT_MANUFACTURER_GET_COYOTEID.equals(pEvent) )
                    successState = N3State.STATE_MANUFACTURER_WS_POLL;
                else if( N3Event.EVENT_CHECK_SFR_MNC_OK.equals(pEvent) )
                    successState = N3State.STATE_CHECK_WIFI;
                else if( N3Event.EVENT_EMAIL_GET_COYOTEID.equals(pEvent) )
                    successState = N3State.STATE_EMAIL_WS_POLL;
                else
                    String.format("STATE_CHECK_DEVICE_ID doesn't expect initialization on state %s", pEvent.getEvent());

                // Any other entering event adds no transition, so the success events keep whatever
                // targets they had before.
                if( successState != null ) {
                    stateMachine.addTransition(N3State.STATE_CHECK_DEVICE_ID, N3Event.EVENT_DEVICE_ID_OK, successState);
                    stateMachine.addTransition(N3State.STATE_STOP_COYOTE_AFTER_GETTING_DEVICE_ID, N3Event.EVENT_STOP_COYOTE_OK, successState);
                }
            }
        });

        // The entering event decides where poll results go. EVENT_EMAIL_CHECK sends them to the
        // welcome or prompt screens, and EVENT_EMAIL_CHECK_SKIP sends every result straight to
        // STATE_EMAIL_FINISH.
        stateMachine.setListener(N3State.STATE_EMAIL_CHECK, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                if( N3Event.EVENT_EMAIL_CHECK.equals(pEvent) ) {
                    stateMachine.addTransition(N3State.STATE_EMAIL_WS_POLL,
                            N3Event.EVENT_EMAIL_WS_ACTIVATED,
                            N3State.STATE_EMAIL_WELCOME);
                    stateMachine.addTransition(N3State.STATE_EMAIL_WS_POLL,
                            N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED,
                            N3State.STATE_EMAIL_PROMPT);

                    stateMachine.addTransition(N3State.STATE_EMAIL_WS_RETRY,
                            N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED,
                            N3State.STATE_EMAIL_PROMPT);
                }
                else if( N3Event.EVENT_EMAIL_CHECK_SKIP.equals(pEvent) ) {
                    stateMachine.addTransition(N3State.STATE_EMAIL_WS_POLL,
                            N3Event.EVENT_EMAIL_WS_ACTIVATED,
                            N3State.STATE_EMAIL_FINISH);
                    stateMachine.addTransition(N3State.STATE_EMAIL_WS_POLL,
                            N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED,
                            N3State.STATE_EMAIL_FINISH);

                    stateMachine.addTransition(N3State.STATE_EMAIL_WS_RETRY,
                            N3Event.EVENT_EMAIL_WS_NOT_ACTIVATED,
                            N3State.STATE_EMAIL_FINISH);
                }
                else {
                    String.format("STATE_EMAIL_CHECK doesn't expect initialization on state %s", pEvent.getEvent());
                }
            }
        });

        // Passes 2 to JumpSingleton's push and then leaves the state at once with
        // EVENT_EMAIL_PROMPT_DONE. The welcome listener below does the same with 4.
        stateMachine.setListener(N3State.STATE_EMAIL_PROMPT, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                JumpSingleton.getInstance().push(2);
                stateMachine.sendEvent(N3Event.EVENT_EMAIL_PROMPT_DONE);
            }
        });

        stateMachine.setListener(N3State.STATE_EMAIL_WELCOME, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                JumpSingleton.getInstance().push(4);
                stateMachine.sendEvent(N3Event.EVENT_EMAIL_WELCOME_DONE);
            }
        });

        // Persisting "manufacturer_offer_over" makes later STATE_MANUFACTURER_CHECK entries skip
        // the manufacturer flow.
        stateMachine.setListener(N3State.STATE_MANUFACTURER_OVER, new NoOpTransitionListener() {
            @Override
            public void onTransition(Event pEvent) {
                ((AppSettings) ICoyoteNewApplication.getInstance().getPreferences()).setBoolean("manufacturer_offer_over",true);
                stateMachine.sendEvent(N3Event.EVENT_MANUFACTURER_OFFER_OVER_DONE);
            }
        });

        stateMachine.sendEvent(N3Event.EVENT_START);
    }

    /**
     * Returns a new N3ServiceStateMachine on each call.
     */
    @Override
    public final StateMachine createStateMachine() {
        return new N3ServiceStateMachine();
    }

    /**
     * No map check is done; a new thread sends EVENT_CHECK_MAP_UPDATE_OK, so the event arrives off
     * the calling thread.
     */
    @Override
    public final void checkMapUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                stateMachine.sendEvent(N3Event.EVENT_CHECK_MAP_UPDATE_OK);
            }
        }).start();
    }

    @Override
    public final void onLocationChanged2(Location pLocation) {
        // Fixes matter only while a GPS check state is current. The first one moves the flow on
        // and unregisters this receiver so later fixes stop arriving.
        if (stateMachine.getCurrentState() == N3State.STATE_CHECK_GPS || stateMachine.getCurrentState() == N3State.STATE_RETRY_GPS) {
            stateMachine.sendEvent(N3Event.EVENT_CHECK_GPS_OK);
            if (locationReceiver != null) {
                CustomLocalBroadcastManager.getInstance().unregisterReceiver(locationReceiver);
                locationReceiver = null;
            }
        }
    }

    /**
     * Builds the ongoing notification and makes the service a foreground service with it.
     */
    @Override
    public final void showForegroundNotification() {
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        String tikerText = application.getResources().getString(com.fenlerix.android.app.jump.R.string.status_bar_notification_ticker);
        String title = application.getResources().getString(com.fenlerix.android.app.jump.R.string.notification_title);
        Context context = getAppContext();
        Intent notificationIntent = new Intent(application, application.getMainActivityClass());
        // This intent will just show the activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request codes 1 and 2 keep the activity and exit PendingIntents apart.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code, so repeated
        // calls keep a single live one of each.
        PendingIntent contentIntent = PendingIntent.getActivity(application, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Creates an Intent for the Service.
        Intent serviceIntent = new Intent(application, application.getServiceClass());
        // Sets the reason for the intent on serviceIntent
        serviceIntent.putExtra("REASON", "exit");

        // Creates a PendingIntent and sets it to serviceIntent.
        PendingIntent servicePendingIntent = PendingIntent.getService(application, 2, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(tikerText)
                // Set the title of notification window.
        .setContentTitle(title)
                // Set the pending action of this notification.
        .setContentIntent(contentIntent)
                // Set the icon of notification status bar
        .setSmallIcon(com.fenlerix.android.app.jump.R.drawable.icon_status);
        // Adds some action buttons for expanded notification
        builder.addAction(0, context.getResources().getString(com.fenlerix.android.app.jump.R.string.exit), servicePendingIntent);
        // The content text is set only below Jelly Bean; newer versions show just the title and
        // the exit action.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            builder.setContentText(application.getResources().getString(com.fenlerix.android.app.jump.R.string.notification_text));
        }
        notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // create notification window and put it in notification bar.


        service.startForeground(33270,notification);
        // Uses the same id 33270 as startForeground, so it updates that notification rather than
        // adding a second one.
        notificationManager.notify(33270, notification);
    }

    /**
     * Synchronized and guarded on null, so concurrent or repeated calls create at most one
     * ContextHelper.
     */
    @Override
     protected final synchronized void startWorkerThread() {
        if (workerThread == null) {
            workerThread = new ContextHelper(getAppContext());
            workerThread.start();
        }
    }

    /**
     * Only asks the helper to quit; the field itself is left as it is.
     */
    @Override
    protected final synchronized void stopWorkerThread() {
        if (workerThread != null) {
            // Request the worker thread to finish.
            workerThread.quit();
        }
    }

    /**
     * Returns early on null models or when the update is a restoration, so only real updates with
     * added alerts go on to choose a message.
     */
    @Override
    public final void onAlertDatabaseUpdated(AlertDatabaseModel pAlertDatabaseModel, AlertDatabaseUpdateModel pDatabaseUpdateModel) {
        if (pAlertDatabaseModel == null || pDatabaseUpdateModel == null || pDatabaseUpdateModel.isRestoration()) {
            // Do nothing if it's a restoration
            return;
        }
        int nbNewAlerts = pDatabaseUpdateModel.getNbOtherAlertsAdded();

        if (nbNewAlerts > 0) {
            Context context = getAppContext();
            String currentCountryCode = pAlertDatabaseModel.getCountry();
            // The country codes FR, DE, AT and NONE choose the danger zone wording; any other code
            // chooses the radar wording.
            boolean isDangerZone = "FR".equals(currentCountryCode) || "DE".equals(currentCountryCode) || "AT".equals(currentCountryCode) || "NONE".equals(currentCountryCode);
            String sound_message;
            // The count picks singular or plural text. For example, 3 alerts added for country
            // "DE" select many_danger_zones_added formatted with 3.
            if (nbNewAlerts == 1 ) {
                // One alert addded
                sound_message = isDangerZone ? context.getString(R.string.one_danger_zone_added) : context.getString(R.string.one_radar_added);
            } else {
                // Multiple alert addded
                sound_message = isDangerZone ? context.getString(R.string.many_danger_zones_added,nbNewAlerts) : context.getString(R.string.many_radars_added,nbNewAlerts);
            }
        }
    }

    /**
     * Automatic mode replaces any running controller with a new one. Both manual modes only stop
     * the controller, and any other value changes nothing.
     */
    @Override
    public final void onNightModeChanged(NightModeIntent.NightMode pMode) {
        new StringBuilder("onNightModeChanged ").append(pMode);

        if (pMode == NightModeIntent.NightMode.Automatic) {
            if (nightModeThread != null) {
                nightModeThread.quit();
                nightModeThread = null;
            }

            nightModeThread = new DayNightModeController(getAppContext());
            nightModeThread.start();
        }
        else if (pMode == NightModeIntent.NightMode.ManualActivated || pMode == NightModeIntent.NightMode.ManualDesactivated) {
            if (nightModeThread != null) {
                nightModeThread.quit();
                nightModeThread = null;
            }
        }
    }

    /**
     * Enabling while a timer already exists does nothing, so repeated moto mode broadcasts never
     * stack timers.
     */
    private void updateMotoBeepTimer(boolean enabled) {
        if( enabled ) {
            if( motoModeTimer == null ) {
                motoModeTimer = new Timer("BIP_MOTO_TIMER");
                // Beep every 2 minutes while there is no connection and the GPS level is at least medium
                motoModeTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        new StringBuilder().append("beep moto : connection ").append(getNetworkStatus()).append(" gps : ").append(getGpsLevel().code);
                        // A tick beeps only when the network status is 0 and the GPS level code is
                        // at least MEDIUM's code. Ticks run first at once and then every 120000
                        // ms, which is every 2 minutes.
                        if (getNetworkStatus() == 0 && getGpsLevel().code >= GpsLevel.MEDIUM.code) {
                            CoyoteSoundManager.playMotoBip();
                        }
                    }
                }, 0, 120000);
            }
        }
        else {
            stopMotoBeepTimer();
        }
    }

    /**
     * cancel stops future ticks and purge drops them from the queue. Setting the field to null
     * matters because a cancelled java.util.Timer cannot schedule again, so the next enable must
     * build a new timer.
     */
    private void stopMotoBeepTimer() {
        if( motoModeTimer != null ) {
            motoModeTimer.cancel();
            motoModeTimer.purge();
            motoModeTimer = null;
        }
    }

    /**
     * Activated starts the beep timer; every other mode value stops it.
     */
    @Override
    public final void onMotoModeChanged(MotoModeIntent.MotoMode pMotoMode) {
        if( pMotoMode == MotoModeIntent.MotoMode.Activated ) {
            updateMotoBeepTimer(true);
        }
        else {
            updateMotoBeepTimer(false);
        }
    }

    /**
     * getNetworkOperator returns the MCC and MNC of the registered network. Only an exact string
     * match against one of the four operatorCodes entries counts, so an empty result leads to
     * EVENT_CHECK_SFR_MNC_KO.
     */
    private void checkOperatorMnc() {
        // Check that the current network operator is one of the accepted ones
        final String mnc = ((android.telephony.TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

        boolean isKnownOperator = false;
        for( String code : operatorCodes) {
            if (code.equals(mnc)) {
                isKnownOperator = true;
                break;
            }
        }

        if (!isKnownOperator) {
            stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_MNC_KO);
        }
        else {
            stateMachine.sendEvent(N3Event.EVENT_CHECK_SFR_MNC_OK);
        }
    }
}
