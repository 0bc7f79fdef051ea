/*
 * Mirrors the engine's alert events into a map of AlertModelOld copies and republishes them as
 * local broadcasts. onCurrentAlerts and onAlertStarted copy each engine model, store it by id,
 * resend the whole map as a sticky AlertListIntent and send an AlertIntent START. onAlertStopped
 * and stop() go through removeAlert, which sends STOP, drops the entry and then either resends the
 * smaller list or removes the sticky list. Risk-zone or mobile alert types also get
 * MovingAlertIntent STARTED and STOPPED broadcasts. start() registers this tracker for events, and
 * stop() undoes that and clears every tracked alert.
 */
package com.lordevia.android;

import static com.fenlerix.android.app.intent.AlertIntent.AlertAction.START;
import static com.fenlerix.android.app.intent.AlertIntent.AlertAction.STOP;

import com.lordevia.alertsound.AlertSoundMapper;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.intent.AlertIntent;
import com.fenlerix.android.app.intent.AlertListIntent;
import com.fenlerix.android.ui.broadcast.TunnelModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.TunnelModeListener;
import com.fenlerix.android.ui.intent.MovingAlertIntent;
import com.fenlerix.android.ui.intent.MovingAlertIntent.MovingAlertState;
import com.fenlerix.android.ui.intent.UpdateAlertIntent;
import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.model.alert.AlertModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the alerts reported by the engine and broadcasts
 * the current alert list and alert start/stop events.
 */
public final class AlertTracker implements TunnelModeListener, AlertListener {
	/**
	 * Keyed by the engine model's id, which copyModel stores as the unique id, so a second start
	 * with the same id replaces the earlier copy. A concurrent map lets stop() remove entries
	 * while it iterates over them.
	 */
	private final ConcurrentHashMap<String, AlertModelOld> alertsById = new ConcurrentHashMap<>();

	private TunnelModeBroadcastReceiver tunnelModeReceiver;
	/**
	 * registered makes repeated start() or stop() calls do nothing, while active only records the
	 * last onServiceUpdate value.
	 */
	private boolean active, registered;

	public AlertTracker() {
		// The receiver is bound to the SERVICE_THREAD callback and created once, so it can be
		// registered and unregistered again across start/stop cycles.
		tunnelModeReceiver = new TunnelModeBroadcastReceiver(ThreadCallback.SERVICE_THREAD, this);
		registered=false;
	}

	/** Registers for tunnel mode broadcasts and alert events. */
	public final void start() {
		// The flag is set before registering, so the receiver and the engine listener are each
		// registered once per start/stop cycle.
		if (!registered) {
			registered = true;
			CustomLocalBroadcastManager.getInstance().registerReceiver(tunnelModeReceiver, TunnelModeBroadcastReceiver.createFilter());
			CoyoteApplication.getInstance().getEngine().registerAlertListener(this);
		}
	}

	/** Unregisters, stops all tracked alerts and clears the alert list. */
	public final void stop() {
		if (registered) {
			registered = false;
			CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
			localBroadcastManager.unregisterReceiver(tunnelModeReceiver);

			// The sticky list is dropped before the loop, but each removeAlert call still resends
			// the remaining alerts, and the last call removes the sticky list again once the map
			// is empty.
			localBroadcastManager.removeStickyIntent("AlertListIntent");
			// Removing entries inside this loop is allowed because ConcurrentHashMap iterators are
			// weakly consistent and never throw ConcurrentModificationException.
			for (Map.Entry<String, AlertModelOld> mapEntry : alertsById.entrySet()) {
				removeAlert(mapEntry.getValue());
			}

			// The engine listener is unregistered only after every tracked alert has been stopped.
			CoyoteApplication.getInstance().getEngine().unregisterAlertListener(this);
		}
	}

	@Override
	public final void onCurrentAlerts(List<AlertModel> list) {
		// Null or empty lists are ignored; otherwise a list of three alerts produces three list
		// broadcasts and three START intents.
		if (list != null && list.size() > 0) {
			for(AlertModel model: list) {
				onAlertStarted(model);
			}
		}
	}

    /**
     * Method that processes an incoming alert.
     * This can be a new alert coming in.
     *
     */
	@Override
    public final void onAlertStarted(AlertModel model) {
    	// A new copy is made even when the id is already tracked; muted is set only here because
    	// copyModel does not copy it, so updates never change it.
    	AlertModelOld alertModel = new AlertModelOld();
    	copyModel(alertModel, model);
	    alertModel.setMuted(model.isMuted());

    	if(alertsById != null) {
			alertsById.put(alertModel.getUniqueId(), alertModel);			
			ArrayList<AlertModelOld> arrayList = new ArrayList<>();
			
			// Snapshot of every tracked alert, including the one just added: with two alerts
			// tracked, the sticky AlertListIntent carries two entries.
			for (Map.Entry<String, AlertModelOld> mapEntry : alertsById.entrySet()) {
				arrayList.add(alertsById.get(mapEntry.getKey()));
			}

			CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new AlertListIntent(arrayList));
		}

	    if (AlertSoundMapper.isRiskZoneOrMobileAlert(alertModel.getPoiType())) {
		    CustomLocalBroadcastManager.getInstance().sendBroadcastStickyOrQueue(new MovingAlertIntent(MovingAlertState.STARTED, alertModel));
	    }

		// START is sent on every call, including a repeated id.
		notifyStart(alertModel);		
	}

    @Override
    public final void onAlertUpdated(AlertModel model) {
        if (model != null) {
            // The engine id matches the map key because copyModel stored it as the unique id.
            AlertModelOld genericAlertModel = alertsById.get(model.getId());
            if (genericAlertModel != null) {
	            // When the type changes, the START sent after copyModel carries the new type with
	            // forced announce set; this branch sends no UpdateAlertIntent, no
	            // MovingAlertIntent and no new list.
	            if (genericAlertModel.getPoiType() != model.getPoiType()) {
		            // The type changed: stop the alert and announce it again.
		            notifyStop(genericAlertModel);
		            copyModel(genericAlertModel, model);
		            genericAlertModel.setForcedAnnounce(true);
		            notifyStart(genericAlertModel);
	            }
	            else {
		            // With the same type, fields are refreshed in place, and only types that are
		            // not risk-zone or mobile get an UpdateAlertIntent.
		            copyModel(genericAlertModel, model);
		            if (!AlertSoundMapper.isRiskZoneOrMobileAlert(model.getPoiType())) {
			            new StringBuilder("update alert : ").append(genericAlertModel.toString());
			            CustomLocalBroadcastManager.getInstance().sendBroadcast(new UpdateAlertIntent(genericAlertModel));
		            }
	            }
            } else {
                // An update for an untracked id changes nothing and sends nothing.
                String.format("onAlertUpdated could not find AlertModelOld(%s)", model.getId());
            }
        }
    }

    @Override
    public final void onAlertStopped(AlertModel model) {
        AlertModelOld genericAlertModel = alertsById.get(model.getId());
        if(genericAlertModel != null){
            removeAlert(genericAlertModel);
        }else{
            // A stop for an untracked id sends nothing.
            String.format("onAlertStopped could not find AlertModelOld(%s)", model.getId());
        }
    }
		
	/**
	 * The moving-alert STOPPED and the STOP intent go out before the entry leaves the map. Then
	 * the list is resent, or, when the map is empty, the sticky AlertListIntent is removed so no
	 * list of stopped alerts stays behind.
	 */
	private void removeAlert(AlertModelOld genericAlertModel) {
		if (AlertSoundMapper.isRiskZoneOrMobileAlert(genericAlertModel.getPoiType())) {
			CustomLocalBroadcastManager.getInstance().sendBroadcastStickyOrQueue(new MovingAlertIntent(MovingAlertState.STOPPED, genericAlertModel));
		}
		notifyStop(genericAlertModel);

		if(alertsById != null && genericAlertModel != null){
			alertsById.remove(genericAlertModel.getUniqueId());
			if(alertsById.size() > 0){
				ArrayList<AlertModelOld> arrayList = new ArrayList<>();
				
				for (Map.Entry<String, AlertModelOld> mapEntry : alertsById.entrySet()) {
					arrayList.add(alertsById.get(mapEntry.getKey()));
				}

				CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new AlertListIntent(arrayList));
			} else {
				CustomLocalBroadcastManager.getInstance().removeStickyIntent("AlertListIntent");
			}			
		}
		
	}

	/**
	 * START and STOP use sendBroadcastOrQueue, unlike the sticky list broadcasts.
	 */
	private static void notifyStart(AlertModelOld alertModel) {
		new StringBuilder("start alert : ").append(alertModel.toString());
		CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new AlertIntent(START, alertModel));
	}

	/**
	 * A null model sends nothing.
	 */
	private static void notifyStop(AlertModelOld alertModel) {
		if (alertModel != null) {
			new StringBuilder("stop alert : ").append(alertModel.toString());
			CustomLocalBroadcastManager.getInstance().sendBroadcastOrQueue(new AlertIntent(STOP, alertModel));
		}
	}

	/**
	 * Overwrites the target's fields with the engine model's, mapping id to unique id, zone id to
	 * poi zone id and recommended average speed to current recommended average speed; muted and
	 * forced announce keep their values.
	 */
	private static void copyModel(AlertModelOld alertModelCopy, AlertModel model) {
		alertModelCopy.setUniqueId(model.getId());
		alertModelCopy.setPoiZoneId(model.getZoneId());
		alertModelCopy.setPoiType(model.getPoiType());
		alertModelCopy.setCurrentSpeed(model.getCurrentSpeed());
		alertModelCopy.setCurrentAverageSpeed(model.getCurrentAverageSpeed());
		alertModelCopy.setDistanceToEnd(model.getDistanceToEnd());
		alertModelCopy.setDistanceToEndDisplayed(model.getDistanceToEndDisplayed());
		alertModelCopy.setDistanceToEndUnitDisplayed(model.getDistanceToEndUnitDisplayed());
		alertModelCopy.setConfirmationCount(model.getConfirmationCount());
		alertModelCopy.setLastConfirmation(model.getLastConfirmation());
		alertModelCopy.setSpeedLimit(model.getSpeedLimit());
		alertModelCopy.setAverageSpeedLimit(model.getAverageSpeedLimit());
		alertModelCopy.setProgress(model.getProgress());
		alertModelCopy.setCurrentRecommendedAverageSpeed(model.getRecommendedAverageSpeed());
		alertModelCopy.setRemainingTimeInJam(model.getRemainingTimeInJam());
		alertModelCopy.setPriority(model.getPriority());
		alertModelCopy.setAtEnd(model.isAtEnd());
		alertModelCopy.setCountryCode(model.getCountryCode());
	}

	@Override
	public void onServiceUpdate(boolean isActive){
		// Stores the tunnel mode state reported through the receiver.
		this.active = isActive;
	}
}
