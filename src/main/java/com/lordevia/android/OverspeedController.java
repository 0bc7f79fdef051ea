package com.lordevia.android;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.AlertBroadcastReceiver;
import com.fenlerix.android.app.broadcast.AlertEventListener;
import com.fenlerix.android.app.broadcast.SoundBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SoundListener;
import com.fenlerix.android.app.intent.ChangeOverspeedIntent;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.drabefen.broadcast.DriveModeListener;
import com.fenlerix.android.drabefen.broadcast.MLDriveModeBroadcastReceiver;
import com.fenlerix.android.drabefen.intent.MLDriveModeIntent;
import com.fenlerix.android.ui.broadcast.TunnelModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.TunnelModeListener;
import com.fenlerix.android.ui.broadcast.UpdateAlertBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.UpdateAlertListener;
import com.fenlerix.library.common.listener.profile.UpdateProfileConfigListener;
import com.fenlerix.library.common.model.alertprofile.AlertAudioProfile.OverspeedType;
import com.fenlerix.library.common.model.profile.AppProfileModel;
import com.lordevia.alertsound.AlertSoundMapper;

import eu.rennorex.android.thread.WatchdogThread;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Overspeed alert thread.
 *
 * <p>
 * it plays the sound of an alert based on received overspeed alerts.
 * </p>
 *
 */
public final class OverspeedController extends WatchdogThread implements
    AlertEventListener, SoundListener, DriveModeListener, TunnelModeListener, UpdateAlertListener, UpdateProfileConfigListener {

  /**
   * Intent receiver for alert model coming from NAV.
   */
  private final AlertBroadcastReceiver alertReceiver = new AlertBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD, this);

  /**
   * Intent receiver to be called to get notified about tunnel mode.
   */
  private final TunnelModeBroadcastReceiver tunnelModeReceiver = new TunnelModeBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD, this);

  /**
   * Intent receiver to be called to get notified about overspeed type update.
   */
  private final SoundBroadcastReceiver soundReceiver = new SoundBroadcastReceiver(this);

  /**
   * Intent receiver to be called to get notified about drabefen drive mode.
   */
  private MLDriveModeBroadcastReceiver driveModeReceiver = new MLDriveModeBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD, this);

  /**
   * Intent receivers for alert model updates, by alert id.
   */
  private final HashMap<String, UpdateAlertBroadcastReceiver> updateReceivers = new HashMap<>();

  /**
   * Alerts currently known, by alert id.
   */
  private final ConcurrentHashMap<String, AlertModelOld> alertModels = new ConcurrentHashMap<>();

  /**
   * Map of pending overspeed poi. AlertId -> OverspeedType.
   */
  private final ConcurrentHashMap<String, Integer> pendingOverspeedTypes = new ConcurrentHashMap<>();

  /**
   * Overspeed type.
   */
  private int overspeedType = 1;

  /**
   * Current active alert.
   */
  private String currentAlertId = "";

  /**
   * Beep tier of the alert currently played.
   */
  private int radarBeepTier = 0;

  /**
   * Previous Beep frequency sent.
   */
  private int lastBeepFrequency = 0;

  /**
   * Previous Flash frequency sent.
   */
  private int lastFlashFrequency = 0;

  /**
   * Drive mode.
   */
  private boolean inTunnel = false;

  /**
   * Flash Active.
   */
  private boolean flashActive;

  /**
   * Beep Active.
   */
  private boolean beepActive;

  /**
   * Degraded Flash Active.
   */
  private boolean degradedFlashActive;

  /**
   * Degraded Beep Active.
   */
  private boolean degradedBeepActive;

  /**
   * Is navigation currently in pause.
   */
  private boolean suspended;

  /**
   * Flag indicating if overspeed is unlocked for alert beep.
   */
  private boolean beepUnlocked;

  /**
   * Flag indicating if overspeed is unlocked for alert flash.
   */
  private boolean flashUnlocked;

  /**
   * Flag indicating if overspeed is unlocked for bgm beep.
   */
  private boolean mapBeepUnlocked;

  /**
   * Flag indicating if overspeed is unlocked for bgm flash.
   */
  private boolean mapFlashUnlocked;

  /**
   * Constructor: reads the last drive mode and the overspeed unlock flags.
   */
  public OverspeedController() {
    // The last drive-mode intent is sticky, so a tunnel state sent before this thread was created
    // still applies.
    super("OverspeedController", 10);
    //get the last value of drabefenIntent if it exist
    MLDriveModeIntent driveModeIntent = (MLDriveModeIntent) CustomLocalBroadcastManager.getInstance().getStickyIntent("MLDriveModeIntent");
    if (driveModeIntent != null) {
      this.inTunnel = driveModeIntent.getDriveMode();
    }
    flashActive = false;
    beepActive = false;
    degradedFlashActive = false;
    degradedBeepActive = false;

    // The unlock flags decide whether each beep or flash broadcast may be sent at all. They are
    // refreshed in onProfilesUpdated.
    beepUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isAlertOverspeedBeepUnlocked();
    flashUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isAlertOverspeedFlashUnlocked();
    mapBeepUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isMapOverspeedBeepUnlocked();
    mapFlashUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isMapOverspeedFlashUnlocked();

  }

  /**
   * Register broadcast receivers for alerts and overspeed types.
   *
   * @see WatchdogThread#onLooperPrepared()
   */
  @Override
  protected final void onLooperPrepared() {
    super.onLooperPrepared();
    CustomLocalBroadcastManager localBM = CustomLocalBroadcastManager.getInstance();
    // The thread must be registered before the receivers that deliver on OVERSPEED_THREAD, so
    // their callbacks run on this looper.
    localBM.registerThread(ThreadCallback.OVERSPEED_THREAD, getLooper());
    localBM.registerReceiver(alertReceiver, AlertBroadcastReceiver.createIntentFilter());
    localBM.registerReceiver(tunnelModeReceiver, TunnelModeBroadcastReceiver.createFilter());
    localBM.registerReceiver(soundReceiver, SoundBroadcastReceiver.createIntentFilter(SoundAction.CHANGE_OVERSPEED));
    localBM.registerReceiver(driveModeReceiver, MLDriveModeBroadcastReceiver.createIntentFilter());
    // This listener is removed in quit, mirroring the receivers registered above.
    CoyoteApplication.getInstance().getEngine().registerProfileConfigListener("UnlockConfig", this);
  }

  /**
   * Unregister broadcast receivers for alerts and overspeed types.
   *
   * @see WatchdogThread#quit()
   */
  @Override
  public final boolean quit() {
    // The per-alert update receivers in updateReceivers are not unregistered here, only the four
    // fixed receivers.
    CustomLocalBroadcastManager localBM = CustomLocalBroadcastManager.getInstance();
    localBM.unregisterReceiver(alertReceiver);
    localBM.unregisterReceiver(tunnelModeReceiver);
    localBM.unregisterReceiver(soundReceiver);
    localBM.unregisterReceiver(driveModeReceiver);
    CoyoteApplication.getInstance().getEngine().unregisterProfileConfigListener("UnlockConfig", this);
    return super.quit();
  }

  /**
   * Notifies when the navigation service has been paused / resumed.
   *
   * @param suspend is the service suspended?
   */
  @Override
  public final void onServiceUpdate(final boolean suspend) {
    // Resuming replays the current alert's signals from its latest stored model. Pausing stops
    // everything through a single pause broadcast.
    this.suspended = suspend;
    if (this.suspended) {
      stopAll();
    } else {
      if (isOverspeedActive(overspeedType)) {
        final AlertModelOld alertModel = alertModels.get(currentAlertId);
        if (alertModel != null) {
          playBeep(alertModel);
          playFlash(alertModel);
        }
      }
    }
  }

  /**
   * Set {@link #inTunnel} from the intent.
   *
   * @see DriveModeListener#onDriveModeChanged(boolean)
   */
  @Override
  public final void onDriveModeChanged(final boolean driveMode) {
    inTunnel = driveMode;
    // Entering a tunnel stops all signals. Leaving one does not restart them: the next alert
    // update does that.
    if (inTunnel)
      stopAll();
  }

  /**
   * Add the {@link AlertModelOld} to {@link #alertModels}.
   *
   * @see AlertEventListener#showAlert2(com.fenlerix.android.alert.AlertModelOld)
   */
  @Override
  public final void showAlert2(AlertModelOld alertModel) {
    //add into alertModels and register the broadcast receiver.
    alertModels.put(alertModel.getUniqueId(), alertModel);
    // There is one update receiver per alert id, kept so hideAlert can unregister it. A repeated
    // id replaces the map entry, but the receiver registered earlier stays registered.
    UpdateAlertBroadcastReceiver updateAlertReceiver = new UpdateAlertBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD, this);
    CustomLocalBroadcastManager.getInstance().registerReceiver(updateAlertReceiver, UpdateAlertBroadcastReceiver.createFilter(alertModel));
    updateReceivers.put(alertModel.getUniqueId(), updateAlertReceiver);
    // An alert counts as current when no alert is current yet or when it already is the current
    // one. Only other, non-current overspeed alerts are parked as pending, with the setting in
    // force now.
    final boolean isCurrentAlert = onStringReceived(alertModel.getUniqueId());
    final boolean isCandidate = isOverspeedPoi(alertModel);
    if (!isCurrentAlert && isCandidate) {
      pendingOverspeedTypes.put(alertModel.getUniqueId(), overspeedType);
    }
  }

  /**
   * Store the updated {@link AlertModelOld} and play its overspeed signals if needed.
   *
   * @see AlertEventListener#showAlert(com.fenlerix.android.alert.AlertModelOld)
   */
  @Override
  public final void showAlert(AlertModelOld alertModelOld) {
    alertModels.put(alertModelOld.getUniqueId(), alertModelOld);
    if (isOverspeedActive(overspeedType)) {
      handleQuarterAlert(alertModelOld);
      //play a pending alert once it is active
      if (isActiveAlert(alertModelOld) && !isAccordingToQuarter(alertModelOld) && !pendingOverspeedTypes.isEmpty() && pendingOverspeedTypes.containsKey(alertModelOld.getUniqueId())) {
        // The value is the overspeed setting as it was when the alert first appeared. It is used
        // as the soundKey for the start frequency, not the current setting.
        final int status = pendingOverspeedTypes.get(alertModelOld.getUniqueId());
        pendingOverspeedTypes.remove(alertModelOld.getUniqueId());
        playOverspeedAlert(alertModelOld, getOverspeedType2(alertModelOld), status);
      }
    }
  }

  /**
   * Remove the {@link AlertModelOld} to be updated.
   *
   * @see AlertEventListener#hideAlert(com.fenlerix.android.alert.AlertModelOld)
   */
  @Override
  public final void hideAlert(AlertModelOld alertModelOld) {
    alertModels.remove(alertModelOld.getUniqueId());
    final UpdateAlertBroadcastReceiver receiver = updateReceivers.get(alertModelOld.getUniqueId());
    if (receiver != null) {
      CustomLocalBroadcastManager.getInstance().unregisterReceiver(receiver);
    }
    // Non-overspeed alerts leave the current alert and the signals untouched. Hiding the current
    // overspeed alert clears currentAlertId, so the next alert can become current.
    final boolean isCandidate = isOverspeedPoi(alertModelOld);
    if (isCandidate) {
      pendingOverspeedTypes.remove(alertModelOld.getUniqueId());
    }
    if (isCandidate && onStringReceived(alertModelOld.getUniqueId())) {
      currentAlertId = "";
      if(beepUnlocked) {
        beepActive = false;
        // Resetting the tier and the last frequency lets the next alert start again from the first
        // tier and send its first frequency.
        radarBeepTier = 0;
        lastBeepFrequency = 0;
        CustomLocalBroadcastManager.getInstance().sendBroadcast(ChangeOverspeedIntent.stopBeepAlertOverspeed(alertModelOld));
      }
      stopFlash(alertModelOld);
    }
  }

  /**
   * Sound intent receipt.
   *
   * @see SoundListener#onSoundIntent(com.fenlerix.android.app.intent.SoundIntent)
   */
  @Override
  public final void onSoundIntent(SoundIntent intent) {
    // Only CHANGE_OVERSPEED intents are handled. valueOf throws on an action that is not a
    // SoundAction name.
    if (SoundAction.valueOf(intent.getAction()).name().equals(SoundAction.CHANGE_OVERSPEED.name())) {
      // A missing alert type (-1) means a setting change without an alert. Settings 2 and 4 then
      // start the map-level (degraded) beep and flash. Otherwise the named alert is played and any
      // map-level signals are stopped first.
      final int soundTypeKey = intent.getIntExtra("OVERSPEED_ALERT_TYPE_KEY", -1);
      String alertId = intent.getStringExtra("OVERSPEED_ALERT_ID_KEY") != null ? intent.getStringExtra("OVERSPEED_ALERT_ID_KEY") : "";
      AlertModelOld alertModel;
      // A missing value falls back to 1, which isOverspeedActive treats as off, so every signal is
      // stopped.
      overspeedType = intent.getIntExtra("OVERSPEED_KEY", 1);
      if (!isOverspeedActive(overspeedType)) {
        stopAll();
      } else {
        if (soundTypeKey == -1) {
          if(overspeedType == 2 || overspeedType == 4) {
            AppProfileModel appProfileConfig = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
            int bgmOverspeedBeepPeriod = appProfileConfig.getDegradedOverspeedBeepFrequency();
            if(mapBeepUnlocked) {
              degradedBeepActive = true;
              CustomLocalBroadcastManager.getInstance().sendBroadcast(ChangeOverspeedIntent.startBeepMapOverspeed(bgmOverspeedBeepPeriod, overspeedType));
            }
            // The flash period is read from the beep frequency setting, the same value as the
            // beep.
            bgmOverspeedBeepPeriod = appProfileConfig.getDegradedOverspeedBeepFrequency();
            if(mapFlashUnlocked) {
              degradedFlashActive = true;
              CustomLocalBroadcastManager.getInstance().sendBroadcast(ChangeOverspeedIntent.startFlashMapOverspeed(bgmOverspeedBeepPeriod, overspeedType));
            }
          }
        } else {
          alertModel = alertModels.get(alertId);
          // When the alert is unknown, get returns null, and isActiveAlert rejects it, so nothing
          // is sent.
          if (isActiveAlert(alertModel)) {
            if(degradedBeepActive && mapBeepUnlocked) {
              degradedBeepActive = false;
              lastBeepFrequency = 0;
              CustomLocalBroadcastManager.getInstance().sendBroadcast(ChangeOverspeedIntent.stopBeepMapOverspeed());
            }
            if(degradedFlashActive && mapFlashUnlocked) {
              degradedFlashActive = false;
              lastFlashFrequency = 0;
              CustomLocalBroadcastManager.getInstance().sendBroadcast(ChangeOverspeedIntent.stopFlashMapOverspeed());
            }
            playOverspeedAlert(alertModel, getOverspeedType2(alertModel), overspeedType);
          }
        }
      }
    }

  }

  /**
   * Reloads the overspeed unlock flags when the unlock profile is updated.
   *
   * @param profileName name of the updated profile.
   */
  @Override
  public final void onProfilesUpdated(String profileName) {
    // Only the UnlockConfig profile affects these flags. Signals already running are not stopped
    // when a flag becomes locked.
    if(profileName.equals("UnlockConfig")) {
      beepUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isAlertOverspeedBeepUnlocked();
      flashUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isAlertOverspeedFlashUnlocked();
      mapBeepUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isMapOverspeedBeepUnlocked();
      mapFlashUnlocked = CoyoteApplication.getInstance().getGuidanceService().getUnlockProfileModel().isMapOverspeedFlashUnlocked();
    }
  }

  /**
   * Linear interpolation method.
   *
   * @param xValue current x value.
   * @param xStart x start value.
   * @param xEnd   x end value.
   * @param yStart y start value.
   * @param yEnd   y end value.
   * @return y interpolated value, or 0 if xStart equals xEnd.
   */
  private static int interpolateFrequency(int xValue, int xStart, int xEnd, int yStart, int yEnd) {
    // Integer arithmetic throughout. For example, xStart 0, xEnd 50, xValue 25, yStart 600 and
    // yEnd 200 give dXPercent 2, calcXPercent 50, dYPercent 4 and a result of 600 - 200 = 400. A
    // zero-width range yields 0, which callers treat as "no frequency" because they only send when
    // the frequency is above 0.
    int dXPercent = (xStart == xEnd) ? 0 : (100 / (xEnd - xStart));
    int calcXPercent = dXPercent * (xValue - xStart);
    int dYPercent = (yStart - yEnd) / 100;
    int calcYPercent = calcXPercent * dYPercent;
    // The same xStart == xEnd guard as above, so an empty range returns 0 instead of yStart.
    return (xStart == xEnd) ? 0 : (yStart - calcYPercent);
  }

  /**
   * Plays the overspeed signals of an alert according to its overspeed type.
   *
   * @param alertModel    the alert.
   * @param overspeedType the overspeed type of the alert.
   * @param soundKey      the overspeed setting used to pick the start frequency.
   */
  private void playOverspeedAlert(final AlertModelOld alertModel, final OverspeedType overspeedType, final int soundKey) {
    switch (overspeedType) {
      case NORMAL:
        int startFrequency = 0;
        // The start frequency depends on the overspeed setting. Setting 1, or any value not
        // listed, leaves it at 0, so nothing starts and the alert does not become current.
        switch (soundKey) {
          case 1:
            break;
          case 2:
          case 4:
            startFrequency = 6000;
            break;
          case 8:
            startFrequency = 3000;
            break;
          case 16:
            startFrequency = 5000;
            break;
          case 32:
            startFrequency = 2000;
        }
        if (startFrequency > 0) {
          currentAlertId = alertModel.getUniqueId();
          startBeep(alertModel, startFrequency);
          startFlash(alertModel, startFrequency);
        }
        break;
      // Degraded alerts use the profile's degraded beep frequency for both the beep and the flash.
      // They do not change currentAlertId.
      case DEGRADED:
        AppProfileModel appProfileConfig = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
        startBeep(alertModel, appProfileConfig.getDegradedOverspeedBeepFrequency());
        startFlash(alertModel, appProfileConfig.getDegradedOverspeedBeepFrequency());
        break;
      case ACCORDING_TO_QUARTER:
        handleQuarterAlert(alertModel);
        break;
    }
  }

  /**
   * Start the beep sound.
   */
  private void playBeep(final AlertModelOld alertModel) {
    int startFrequency = 0;
    final int distance = alertModel.getProgress();
    AppProfileModel appProfileConfig = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
    if (AlertSoundMapper.isCameraAlert(alertModel.getPoiType())) {
      // RADAR DANGER
      if (distance > appProfileConfig.getRadarOverspeedBeepSecondTierLimit() && radarBeepTier < 3) {
        radarBeepTier = 3;
        // Only in the third tier does the frequency follow the progress, interpolated between the
        // second and third tier limits. Because radarBeepTier is set to 3 here, later calls leave
        // startFrequency at 0 and send nothing.
        startFrequency = interpolateFrequency(distance, appProfileConfig.getRadarOverspeedBeepSecondTierLimit(), appProfileConfig.getRadarOverspeedBeepThirdTierLimit(), appProfileConfig.getRadarOverspeedBeepThirdTierStartFrequency(), appProfileConfig.getRadarOverspeedBeepThirdTierEndFrequency()) ;
      } else if (distance > appProfileConfig.getRadarOverspeedBeepFirstTierLimit() && radarBeepTier < 2) {
        radarBeepTier = 2;
        startFrequency = appProfileConfig.getRadarOverspeedBeepSecondTierFrequency();
      } else if (radarBeepTier <= 0) {
        radarBeepTier = 1;
        startFrequency = appProfileConfig.getRadarOverspeedBeepFirstTierFrequency();
      }
    } else if (AlertSoundMapper.isDangerZoneSoundAlert(alertModel.getPoiType())) {
      // ZONE DE DANGER
      if (distance > appProfileConfig.getZoneOverspeedBeepThirdTierLimit()) {
        radarBeepTier = 4;
        startFrequency = appProfileConfig.getZoneOverspeedBeepFourthTierFrequency();
      } else if (distance > appProfileConfig.getZoneOverspeedBeepSecondTierLimit()) {
        radarBeepTier = 3;
        startFrequency = interpolateFrequency(distance, appProfileConfig.getZoneOverspeedBeepSecondTierLimit(), appProfileConfig.getZoneOverspeedBeepThirdTierLimit(), appProfileConfig.getZoneOverspeedBeepThirdTierStartFrequency(), appProfileConfig.getZoneOverspeedBeepThirdTierEndFrequency());
      } else if (distance > appProfileConfig.getZoneOverspeedBeepFirstTierLimit()) {
        radarBeepTier = 2;
        startFrequency = appProfileConfig.getZoneOverspeedBeepSecondTierFrequency();
      } else if (radarBeepTier <= 0) {
        radarBeepTier = 1;
        startFrequency = appProfileConfig.getZoneOverspeedBeepFirstTierFrequency();
      }
    }
    //if the frequency is different we must send broadcast
    if (startFrequency > 0 && startFrequency != lastBeepFrequency) {
      currentAlertId = alertModel.getUniqueId();
      if(beepUnlocked) {
        // The first send uses a start intent, which also marks the beep active. Later changes use
        // an update intent on the running beep.
        if (!beepActive) {
          startBeep(alertModel, startFrequency);
        } else {
          final ChangeOverspeedIntent intent = ChangeOverspeedIntent.updateBeepAlertOverspeed(alertModel, startFrequency);
          lastBeepFrequency = startFrequency;
          CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        }
      }
    }

  }

  /**
   * Start the flash lights.
   */
  private void playFlash(final AlertModelOld alertModel) {
    int startFrequency = 0;
    final int distance = alertModel.getProgress();
    AppProfileModel appProfileConfig = CoyoteApplication.getInstance().getGuidanceService().getAppProfileModel();
    if (AlertSoundMapper.isCameraAlert(alertModel.getPoiType())) {
      // RADAR DANGER
      if (distance > appProfileConfig.getRadarOverspeedFlashThresholdEnd()) {
        stopFlash(alertModel);
      } else if (distance > appProfileConfig.getRadarOverspeedFlashThresholdStart()) {
        startFrequency = interpolateFrequency(distance, appProfileConfig.getRadarOverspeedFlashThresholdStart(), appProfileConfig.getRadarOverspeedFlashThresholdEnd(), appProfileConfig.getRadarOverspeedFlashStartFrequency(), appProfileConfig.getRadarOverspeedFlashEndFrequency());
      }
    } else if (AlertSoundMapper.isDangerZoneSoundAlert(alertModel.getPoiType())) {
      // ZONE DE DANGER
      if (distance > appProfileConfig.getZoneOverspeedFlashThresholdEnd()) {
        stopFlash(alertModel);
      } else if (distance > appProfileConfig.getZoneOverspeedFlashThresholdStart()) {
        startFrequency = interpolateFrequency(distance, appProfileConfig.getZoneOverspeedFlashThresholdStart(), appProfileConfig.getZoneOverspeedFlashThresholdEnd(), appProfileConfig.getZoneOverspeedFlashStartFrequency(), appProfileConfig.getZoneOverspeedFlashEndFrequency());
      }
    }
    //if the frequency is different we must send broadcast
    if (startFrequency > 0 && startFrequency != lastFlashFrequency) {
      currentAlertId = alertModel.getUniqueId();
      if(flashUnlocked) {
        if (!flashActive) {
          startFlash(alertModel, startFrequency);
        } else {
          final ChangeOverspeedIntent intent = ChangeOverspeedIntent.updateFlashAlertOverspeed(alertModel, startFrequency);
          lastFlashFrequency = startFrequency;
          CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        }
      }
    }
  }

  /**
   * Handle {@link OverspeedType#ACCORDING_TO_QUARTER} type overspeed.
   */
  private void handleQuarterAlert(final AlertModelOld alertModel) {
    // Quarter signals play only for an active alert whose overspeed type is ACCORDING_TO_QUARTER,
    // while the overspeed setting is 32 or 16. In any other case nothing is sent here.
    if (isActiveAlert(alertModel) && isAccordingToQuarter(alertModel) && (!suspended) && (overspeedType == 32 || overspeedType == 16) && !inTunnel) {
      playBeep(alertModel);
      playFlash(alertModel);
    }
  }

  /**
   * Get the {@link OverspeedType} for the {@link com.fenlerix.android.alert.AlertModelOld}.
   *
   * @param alertModel the {@link com.fenlerix.android.alert.AlertModelOld}.
   * @return The {@link OverspeedType}.
   */
  private static OverspeedType getOverspeedType2(final AlertModelOld alertModel) {
    return CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile().getOverspeedType(alertModel.getPoiType(), alertModel.getCountryCode());
  }

  /**
   * Method which check if the alert is active: not null, the current alert (or no alert is current),
   * drive mode off, not on pause and an overspeed poi.
   *
   * @param alertModel the {@link com.fenlerix.android.alert.AlertModelOld}.
   * @return <code>true</code> if active alert.
   */
  private boolean isActiveAlert(final AlertModelOld alertModel) {
    // Being current includes "no alert current yet", so the first overspeed alert seen while not
    // paused or in a tunnel can take over.
    return (alertModel != null && onStringReceived(alertModel.getUniqueId()) && !inTunnel && !suspended && isOverspeedPoi(alertModel));
  }

  /**
   * True if alert id is the same as current alert id or current alert id is empty.
   *
   * @param alertId Alert id.
   * @return True if alert id is the same as current alert id or current alert id is empty.
   */
  private boolean onStringReceived(final String alertId) {
    return (alertId.equals(currentAlertId) || currentAlertId.isEmpty());
  }

  /**
   * if the alert model type is an overspeed poi.
   *
   * @param alertModel the {@link com.fenlerix.android.alert.AlertModelOld}.
   * @return <code>true</code> if overspeed poi
   */
  private static boolean isOverspeedPoi(final AlertModelOld alertModel) {
    // This is wider than the sets that playBeep and playFlash act on. Alerts matched only by
    // isDangerZoneAlert are candidates but get no beep or flash frequency there.
    return (AlertSoundMapper.isCameraAlert(alertModel.getPoiType()) || AlertSoundMapper.isDangerZoneSoundAlert(alertModel.getPoiType()) || AlertSoundMapper.isDangerZoneAlert(alertModel.getPoiType()));
  }

  /**
   * To know if the {@link com.fenlerix.android.alert.AlertModelOld} is related to a quarter overspeed.
   *
   * @param alertModel the {@link com.fenlerix.android.alert.AlertModelOld}.
   * @return <code>true</code> if alert is related to quarter.
   */
  private static boolean isAccordingToQuarter(final AlertModelOld alertModel) {
    return (getOverspeedType2(alertModel) == OverspeedType.ACCORDING_TO_QUARTER);
  }

  /**
   * @param overspeedType int.
   * @return true if overspeedType is not 1 (overspeed off).
   */
  private static boolean isOverspeedActive(final int overspeedType) {
    // 1 is the overspeed setting meaning off. It is also the default when no setting is known.
    return (overspeedType != 1);
  }

  /**
   * Helper for start beep sending sendBroadcast with a {@link ChangeOverspeedIntent} and
   * setting {@link #lastBeepFrequency} to last frequency and {@link #beepActive}
   * to <code>true</code>.
   *
   * @param alertModel    AlertModel.
   * @param startFrequency last frequency.
   */
  private void startBeep(final AlertModelOld alertModel, final int startFrequency) {
    // When the beep is locked, neither the state nor lastBeepFrequency changes, so beepActive
    // stays false.
    if(beepUnlocked) {
      beepActive = true;
      final ChangeOverspeedIntent intent = ChangeOverspeedIntent.startBeepAlertOverspeed(alertModel, startFrequency, overspeedType);
      lastBeepFrequency = startFrequency;
      CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }
  }

  /**
   * Helper for start flash sending sendBroadcast with a {@link ChangeOverspeedIntent} and
   * setting {@link #lastFlashFrequency} to last frequency and {@link #flashActive}
   * to <code>true</code>.
   *
   * @param alertModel    AlertModel.
   * @param startFrequency last frequency.
   */
  private void startFlash(final AlertModelOld alertModel, final int startFrequency) {
    if(flashUnlocked) {
      flashActive = true;
      final ChangeOverspeedIntent intent = ChangeOverspeedIntent.startFlashAlertOverspeed(alertModel, startFrequency, overspeedType);
      lastFlashFrequency = startFrequency;
      CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }
  }

  /**
   * Helper for stop flash sending sendBroadcast with a {@link ChangeOverspeedIntent} and
   * setting {@link #lastFlashFrequency} to <code>0</code> and {@link #flashActive}
   * to <code>false</code>.
   *
   * @param alertModel AlertModel.
   */
  private void stopFlash(final AlertModelOld alertModel) {
    if(flashUnlocked) {
      flashActive = false;
      lastFlashFrequency = 0;
      final ChangeOverspeedIntent intent = ChangeOverspeedIntent.stopFlashAlertOverspeed(alertModel);
      CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }
  }

  /**
   * Helper for stop all sound and flash.
   */
  private void stopAll() {
    // The pause is sent only if some signal kind is unlocked. When all are locked, the state flags
    // are left as they are.
    if((flashUnlocked || beepUnlocked) || (mapBeepUnlocked || mapFlashUnlocked)) {
      flashActive = false;
      beepActive = false;
      degradedFlashActive = false;
      degradedBeepActive = false;
      lastBeepFrequency = 0;
      lastFlashFrequency = 0;
      final ChangeOverspeedIntent intent = ChangeOverspeedIntent.pauseOverspeed();
      CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }
  }
}
