/*
 * Runs as a named watchdog thread that listens to local broadcasts and turns them into calls on
 * the JumpTrackerProxy tracker. The constructor sets up the tracker and builds the receivers,
 * onLooperPrepared registers them against this thread's looper, and quit unregisters them before
 * calling super.quit. The page, display mode, tunnel flag and alert count are shared between
 * callbacks. Road, zone or AR mode is reported only while no alert is shown and tunnel mode is
 * off, and leaving the tunnel or ending the last alert replays the current page. User and menu
 * events are forwarded as tracked properties or actions.
 */
package com.lordevia.android.tracking;

import android.content.Context;

import com.lordevia.time.Clock;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.AlertBroadcastReceiver;
import com.fenlerix.android.app.broadcast.AlertDatabaseListener2;
import com.fenlerix.android.app.broadcast.AlertEventListener;
import com.fenlerix.android.app.broadcast.DatabaseLoadedBroadcastReceiver;
import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.tracking.DefaultTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.fenlerix.android.tracking.NoOpJumpTracker;
import com.fenlerix.android.ui.broadcast.CapptainActionListener;
import com.fenlerix.android.ui.broadcast.CapptainBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.DisplayModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.DisplayModeListener;
import com.fenlerix.android.ui.broadcast.DrowsinessBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.GeneralMuteBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.MenuDisplayBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.MenuDisplayListener;
import com.fenlerix.android.ui.broadcast.MenuEventBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.MenuEventListener;
import com.fenlerix.android.ui.broadcast.PagerBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.PagerListener;
import com.fenlerix.android.ui.broadcast.SimpleActionListener;
import com.fenlerix.android.ui.broadcast.BooleanListener;
import com.fenlerix.android.ui.broadcast.TunnelModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.TunnelModeListener;
import com.fenlerix.android.ui.broadcast.UserInfoBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.UserInfoListener2;
import com.fenlerix.android.ui.intent.CapptainIntent;
import com.fenlerix.android.ui.intent.DrowsinessIntent;
import com.fenlerix.android.ui.intent.MenuDisplayIntent;
import com.fenlerix.android.ui.intent.MenuEventIntent;
import com.fenlerix.android.ui.intent.PagerIntent;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.library.common.model.display.CoyoteDisplayModel;

import eu.rennorex.android.thread.WatchdogThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackerController extends WatchdogThread implements
        AlertEventListener, AlertDatabaseListener2,
        PagerListener, TunnelModeListener,
        UserInfoListener2, CapptainActionListener,
        DisplayModeListener, SimpleActionListener,
        BooleanListener, MenuDisplayListener, MenuEventListener {
    private final Context context;
    // coyote display mode
    private PagerIntent.Page currentPage = PagerIntent.Page.UNDEFINED;
    /**
     * Last display mode received; it is kept even when not reported, so a later showPage on the
     * COYOTE page can report it.
     */
    private CoyoteDisplayModel.CoyoteDisplayMode displayMode = CoyoteDisplayModel.CoyoteDisplayMode.UNDEFINED;
    /**
     * While true, page and display-mode tracking is held back; onServiceUpdate replays the page
     * when it turns false.
     */
    private boolean tunnelMode = false;
    // receiver
    private final PagerBroadcastReceiver pagerReceiver;
    private final DisplayModeBroadcastReceiver displayModeReceiver;
    private final TunnelModeBroadcastReceiver tunnelModeReceiver;
    private final DrowsinessBroadcastReceiver drowsinessReceiver ;
    private final DatabaseLoadedBroadcastReceiver databaseLoadedReceiver ;
    private final AlertBroadcastReceiver alertReceiver ;
    private final CapptainBroadcastReceiver capptainReceiver ;
    private final UserInfoBroadcastReceiver userInfoReceiver ;
    private final MenuDisplayBroadcastReceiver menuDisplayReceiver ;
    private final MenuEventBroadcastReceiver menuEventReceiver ;
    private final GeneralMuteBroadcastReceiver generalMuteReceiver ;
    private final EventReceiver eventReceiver ;

    // alert management
    private ConcurrentHashMap<String, AlertModelOld> alertsById;
    /**
     * Number of alerts shown and not yet hidden; page and mode tracking runs only while it is
     * zero.
     */
    private int alertCount;
    /**
     * Unique id of the one alert whose start was tracked; the other alerts wait in alertsById
     * until it is hidden.
     */
    private String currentAlertId;

    /**
     * handleAlert switches on the literals 0 and 1, so these two codes must keep those values for
     * start and stop to be recognised.
     */
    private final int startCode;
    private final int stopCode;
    
    public TrackerController(final Context context) {
        super("TrackerController", 10);
        
        startCode = 0; stopCode = 1;
        this.context = context;
        // The proxy is initialised with a single DefaultTracker on the application context, before
        // any receiver is created or registered.
        List<NoOpJumpTracker> trackers = new ArrayList<>();
        trackers.add(new DefaultTracker(context.getApplicationContext()));
        JumpTrackerProxy.init(context,trackers);

        this.alertsById = new ConcurrentHashMap<String, AlertModelOld>();
        this.alertCount = 0;
        this.currentAlertId = "";

        // receiver init
        pagerReceiver = new PagerBroadcastReceiver(CustomLocalBroadcastManager
                .ThreadCallback.TRACKER_CONTROLLER, this);
        // Like the pager receiver, every receiver is tied to the TRACKER_CONTROLLER callback and
        // gets this controller as its listener; they are only created here and are registered
        // later in onLooperPrepared.
        displayModeReceiver = new DisplayModeBroadcastReceiver(CustomLocalBroadcastManager
                .ThreadCallback.TRACKER_CONTROLLER, this);
        tunnelModeReceiver = new TunnelModeBroadcastReceiver(CustomLocalBroadcastManager
                .ThreadCallback.TRACKER_CONTROLLER, this);
        drowsinessReceiver = new DrowsinessBroadcastReceiver(CustomLocalBroadcastManager
                .ThreadCallback.TRACKER_CONTROLLER, this);
        databaseLoadedReceiver = new DatabaseLoadedBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        alertReceiver = new AlertBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        capptainReceiver = new CapptainBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        userInfoReceiver = new UserInfoBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        menuDisplayReceiver = new MenuDisplayBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        menuEventReceiver = new MenuEventBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        generalMuteReceiver = new GeneralMuteBroadcastReceiver(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, this);
        eventReceiver = new EventReceiver(this);
    }
    
    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        // bind the tracker callback to this thread's looper
        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // The TRACKER_CONTROLLER callback is bound to this thread's looper before any receiver
        // that uses it is registered.
        broadcastManager.registerThread(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER, getLooper());
        
        // register receivers
        broadcastManager.registerReceiver(pagerReceiver, PagerBroadcastReceiver.createFilter());
        broadcastManager.registerReceiver(displayModeReceiver, DisplayModeBroadcastReceiver.createIntentFilter());
        broadcastManager.registerReceiver(tunnelModeReceiver, TunnelModeBroadcastReceiver.createFilter());
        // Only drowsiness intents of type TRACK are matched for this receiver.
        broadcastManager.registerReceiver(drowsinessReceiver, DrowsinessBroadcastReceiver
                .createIntentFilter(DrowsinessIntent.DrowsinessIntentType.TRACK));
        broadcastManager.registerReceiver(databaseLoadedReceiver, DatabaseLoadedBroadcastReceiver.getIntentFilter());
        broadcastManager.registerReceiver(alertReceiver, AlertBroadcastReceiver.createIntentFilter());
        broadcastManager.registerReceiver(capptainReceiver, CapptainBroadcastReceiver.createIntentFilter());
        broadcastManager.registerReceiver(userInfoReceiver, UserInfoBroadcastReceiver.createFilter());
        broadcastManager.registerReceiver(menuDisplayReceiver, MenuDisplayBroadcastReceiver.createFilter());
        broadcastManager.registerReceiver(menuEventReceiver, MenuEventBroadcastReceiver.createFilter());
        broadcastManager.registerReceiver(generalMuteReceiver, GeneralMuteBroadcastReceiver.createIntentFilter());
        broadcastManager.registerReceiver(eventReceiver, EventReceiver.createEventFilter());
    }
    
    @Override
    public final boolean quit() {
        // Unregister the different receivers
        CustomLocalBroadcastManager broadcastManager = CustomLocalBroadcastManager.getInstance();
        // Receivers are removed before the thread's callback is unregistered and before
        // super.quit, the reverse of the setup order.
        broadcastManager.unregisterReceiver(pagerReceiver);
        broadcastManager.unregisterReceiver(displayModeReceiver);
        broadcastManager.unregisterReceiver(tunnelModeReceiver);
        broadcastManager.unregisterReceiver(drowsinessReceiver);
        broadcastManager.unregisterReceiver(databaseLoadedReceiver);
        broadcastManager.unregisterReceiver(alertReceiver);
        broadcastManager.unregisterReceiver(capptainReceiver);
        broadcastManager.unregisterReceiver(userInfoReceiver);
        broadcastManager.unregisterReceiver(menuDisplayReceiver);
        broadcastManager.unregisterReceiver(menuEventReceiver);
        broadcastManager.unregisterReceiver(generalMuteReceiver);
        broadcastManager.unregisterReceiver(eventReceiver);
        getLooper();
        broadcastManager.unregisterThread(CustomLocalBroadcastManager.ThreadCallback.TRACKER_CONTROLLER);
        return super.quit();
    }

    /**
     * Reports the stored display mode: ROAD and ZONE each have a tracking call, and any other
     * mode, such as UNDEFINED, reports nothing. Callers check the alert, tunnel and page
     * conditions first.
     */
    private void trackDisplayMode2() {
            String.format("trackDisplayMode(%s) ", displayMode);
            switch (displayMode) {
            case ROAD:
                JumpTrackerProxy.getTracker().trackRoadMode();
                break;
            case ZONE:
                JumpTrackerProxy.getTracker().trackZoneMode();
                break;
            default:
                    String.format("trackDisplayMode(%s) unexpected", displayMode);
                break;
            }
        }
        
        @Override
    public final void onDisplayMode(CoyoteDisplayModel.CoyoteDisplayMode displayModel) {
            String.format("onDisplayChanged(new:%s, old:%s) currentTunnelMode=%b alertCount=%d",
                displayModel,displayMode,tunnelMode,alertCount);
            // The new mode is stored before the check, so it is not lost when tracking is held
            // back by an alert, the tunnel or another page.
            this.displayMode = displayModel;
		if (alertCount == 0 && !tunnelMode && currentPage == PagerIntent.Page.COYOTE) {
			trackDisplayMode2();
        }
    }

    @Override
    public final void showPage(PagerIntent.Page page) {
            String.format("onPageChanged(new:%s, old:%s) currentTunnelMode=%b alertCount=%d"
            ,page, currentPage, tunnelMode, alertCount);
            // The page is recorded whether or not anything is tracked, so handleAlert and
            // onServiceUpdate can replay it later.
            this.currentPage = page;
            
        // Only the COYOTE and AR pages are tracked; every other page just updates currentPage. For
        // example, while one alert is shown alertCount is 1, and a switch to AR tracks nothing.
        switch (page) {
        case COYOTE:
            // manage display mode change only if not in tunnel mode or alerts on screen
		if (alertCount == 0 && !tunnelMode) {
                trackDisplayMode2();
            }
            break;
        case AR:
            // manage 'ar activated' only if not in tunnel mode or alerts on screen
		if (alertCount == 0 && !tunnelMode) {
                    JumpTrackerProxy.getTracker().trackArMode();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onServiceUpdate(boolean newTunnelMode) {
        String.format("onTunnelMode(new:%b,old:%b)",newTunnelMode,tunnelMode);
        // Repeated updates with the same value do nothing. Only a change from true to false
        // replays the current page, so leaving a tunnel on the COYOTE page with no alert reports
        // the stored ROAD or ZONE mode.
        if (tunnelMode != newTunnelMode) {
            tunnelMode = newTunnelMode;
            // manage pager change when leaving tunnel mode
            if (!tunnelMode) {
                showPage(currentPage);
            }
        }
    }
    
    @Override
    public final void onTrigger() {
        // Replays the current page so its mode is tracked again under the usual alert and tunnel
        // conditions.
        showPage(currentPage);
    }

    /**
     * Database changes are received but not tracked.
     */
    @Override
    public final void onAlertDatabaseChanged(AlertDatabaseModel alertinfo2) {
    }


    /**
     * Both alert callbacks go through handleAlert and differ only in the start or stop code.
     */
    @Override
    public final void showAlert2(AlertModelOld alert) {
        handleAlert(alert, startCode);
    }

    @Override
    public final void hideAlert(AlertModelOld alert) {
        handleAlert(alert, stopCode);
    }

       
        /**
         * Tracks at most one alert at a time. On start, the first alert becomes current and its
         * start is tracked, while later ones wait in alertsById; the count rises either way. On
         * stop, the current alert's stop is tracked, while a waiting alert is just dropped. The
         * count falls, and if the current alert ended while others wait, one is promoted. At zero,
         * the page is replayed. A null alert changes nothing.
         */
        private void handleAlert(final AlertModelOld alert , int code) {
            if (alert == null) {
        	new StringBuilder("handleAlerts ").append((code == startCode) ? "START" : "STOP").append(" : NULL");
        	
            } else {
            	String alertUniqueId = alert.getUniqueId();
                switch (code) {
                // Example: showing A gives count 1 with A current; showing B gives count 2 with B
                // waiting; hiding A tracks A's stop, leaves count 1, promotes B and empties the
                // map; hiding B tracks B's stop and, at 0, calls showPage.
                case 0: {

                    // this alert is first
                    if (alertCount == 0) {
			currentAlertId = alertUniqueId;
                        JumpTrackerProxy.getTracker().trackAlertStart(alert.getPoiType());
                        // another alert is already tracked
			} else {
				alertsById.put(alertUniqueId, alert);
			}
                    alertCount++;
                    break;
		}
                case 1:
                    // stop tracking the current alert, or forget a waiting one
			if (alertUniqueId.equals(currentAlertId)) {
                        JumpTrackerProxy.getTracker().trackAlertStop(alert.getPoiType());
		} else {
				alertsById.remove(alertUniqueId);
			}
                    // Each stop must pair with an earlier start of the same alert, since the count
                    // falls whatever the id.
                    alertCount--;
                    if (alertCount != 0) {
                    	List<AlertModelOld> alertList = new ArrayList<AlertModelOld>(this.alertsById.values());

                    	// A waiting alert is promoted only when the hidden alert was the current
                    	// one; hiding a waiting alert leaves the current tracking untouched.
                    	if (alertList.size() != 0 && alertUniqueId.equals(currentAlertId)) {
							// take the first waiting alert; the map has no order
							AlertModelOld alertNew = alertList.get(0);
							currentAlertId = alertNew.getUniqueId();

							new StringBuilder("TRACK ALERT : ").append(currentAlertId);
							JumpTrackerProxy.getTracker().trackAlertStart(alertNew.getPoiType());

							new StringBuilder("REMOVE ALERT : ").append(currentAlertId);

							// The promoted alert leaves the waiting map, so alertsById holds only
							// alerts whose start has not been tracked.
							alertsById.remove(currentAlertId);

						}
					} else {
						// With no alert left on screen the page is replayed, so the COYOTE or AR
						// mode held back during the alerts gets tracked.
						showPage(currentPage);
                    }
                    break;
            default:
            	break;
                }
            }
            
     }

    // ----------
    // Capptain  listeners
    // ----------
    @Override
    public final void onCapptainAction(CapptainIntent.CapptainAction action) {
        // Each listed action maps to one tracking call; any other action is ignored.
        switch (action) {
        case SHOW_CONFIRM_RISK_ZONE_SCREEN:
            JumpTrackerProxy.getTracker().trackConfirmRiskZoneScreen();
            break;
        case CONFIRM_RISK_ZONE:
            JumpTrackerProxy.getTracker().trackRiskZoneConfirmed();
            break;
        case DECLARE_DECLARATION:
            JumpTrackerProxy.getTracker().trackDeclaration();
            break;
        case CANCEL_DECLARATION:
            JumpTrackerProxy.getTracker().trackDeclarationCancelled();
            break;
        case SHOW_PERTURBATIONS_SCREEN:
            JumpTrackerProxy.getTracker().trackPerturbationsScreen();
            break;
        case ACKNOWLEDGMENT_PERTURBATION:
            JumpTrackerProxy.getTracker().trackPerturbationAcknowledged();
            break;
        case CANCEL_PERTURBATION:
            JumpTrackerProxy.getTracker().trackPerturbationCancelled();
            break;
        default:
            break;
        }
    }

    // ----------
    // UserInfoListener2 interface
    // ----------
    @Override
    public final void setReliability(int nbreliability) {
        String.format("Tracks reliability %d", nbreliability);
        // The reliability value is sent unchanged as the number_stars property.
        JumpTrackerProxy.getTracker().trackProperty("number_stars", nbreliability);
    }

    @Override
    public final void setSubscriptionEnd(Date enddate) {
        // Milliseconds from now until the end date, negative once the date has passed. The end
        // date must not be null, since getTime is called first.
        final long newDurationInMillis = enddate.getTime() - Clock.now();
        final ICoyoteNewApplication application = ICoyoteNewApplication.getInstance();
        final AppSettings preferenceHelper = (AppSettings)application.getPreferences();
        final String userStatus = preferenceHelper.getString("user_status");

        // Two spellings are accepted for each state, and a missing user_status counts as neither
        // paid nor trial.
        boolean isPaid = "StatusPaying".equals(userStatus) || "payant".equals(userStatus);
        boolean isTrial = "StatusDiscovery".equals(userStatus) || "decouverte".equals(userStatus);
        // unless swapped, a non-paying status or a discovery one lasting more than 31 days becomes paying
        if (!"StatusSwap".equals(userStatus) && (!isPaid || (isTrial && newDurationInMillis > 2678400000L))) {
            application.getPreferences().setUserStatus("StatusPaying");
        }

        String feature;
        // 63072000000 ms is 730 days and 2678400000 ms is 31 days. For example, 400 days left
        // gives "1 an", 20 days gives "1 mois", and only more than 730 days gives "2 ans".
        if (newDurationInMillis > 63072000000L) {
            feature = "2 ans";
        }
        else if(newDurationInMillis > 2678400000L) {
            feature = "1 an";
        }
        else {
            feature = "1 mois";
        }
        // Whole days, rounded down and clamped at 0. For example, 45.5 days is 3931200000 ms,
        // giving 45, and a past end date gives 0 instead of a negative count.
        int daysRemaining = Math.max((int)(newDurationInMillis / 86400000L),0);
        String.format("Track subscription(%s,%s,%d days)",feature,enddate.toString(),daysRemaining);
        JumpTrackerProxy.getTracker().trackProperty("subscription", feature);
        JumpTrackerProxy.getTracker().trackProperty("remaining_days", daysRemaining);
        // The end date is sent as a yyyy-MM-dd string, formatted in the SimpleDateFormat's default
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JumpTrackerProxy.getTracker().trackProperty("end_subscription", format.format(enddate));
    }

    @Override
    public final void setFirstStart(boolean isFirst) {
    	// not tracked
    }

    @Override
    public final void onStringReceived(String coyoteId) {
        // The received string is tracked as the coyote_id property.
        JumpTrackerProxy.getTracker().trackProperty("coyote_id", coyoteId);
    }

    @Override
    public final void onMenuDisplayAction(MenuDisplayIntent.MenuDisplayAction action) {
        switch (action) {
        case SHOW:
            JumpTrackerProxy.getTracker().trackMenuShown();
            break;
        case HIDE:
            JumpTrackerProxy.getTracker().trackMenuHidden();
            break;
        // BACK is reported as a hidden menu, the same as HIDE; other actions are not tracked.
        case BACK:
            JumpTrackerProxy.getTracker().trackMenuHidden();
            break;
        default:
                String.format("onMenuAction(%s) untracked", action.name());
            break;
        }
    }

    @Override
    public final void onMenuEvent(String displayItem, MenuEventIntent info) {
            // Menu item events are received but never tracked.
            String.format("onMenuChanged(%s) untracked",displayItem);
    }

    @Override
    public final void onFlagChanged(boolean generalSilent) {
        // The sound property is the inverse of the flag, so general silence set to true is tracked
        // as sound false.
        JumpTrackerProxy.getTracker().trackProperty("sound", !generalSilent);
    }
}
