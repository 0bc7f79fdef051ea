/*
 * Runs a background looper thread that listens for alert, location, speed limit, settings and mute
 * broadcasts, and turns them into announcement, beep, vibration and overspeed broadcasts.
 * Receivers are created in the constructor but registered only once the looper exists. Each
 * receiver is bound to the thread id that this looper registers. showAlert2 starts an alert,
 * showAlert refreshes it with reminder beeps and speed limit change announcements, and hideAlert
 * ends it, keeping the alerts map and the stop-time map in step. onSpeedLimit stores a limit and a
 * mode, and each later onLocationChanged2 turns them into an overspeed state that is broadcast
 * only when it changes.
 */
package com.lordevia.android;

import android.content.Context;
import android.os.Process;
import android.os.Vibrator;

import com.lordevia.alertsound.AlertSoundMapper;
import com.lordevia.service.SettingsBase;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.AlertBroadcastReceiver;
import com.fenlerix.android.app.broadcast.AlertEventListener;
import com.fenlerix.android.app.broadcast.GpsStateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.broadcast.PhaseListener;
import com.fenlerix.android.app.broadcast.SettingsChangedListener;
import com.fenlerix.android.app.broadcast.SettingsConfigurationChangedReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitListener2;
import com.fenlerix.android.app.intent.SoundIntent;
import com.fenlerix.android.app.intent.SoundIntent.SoundAction;
import com.fenlerix.android.ui.broadcast.AlertMuteBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.TunnelModeBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.TunnelModeListener;
import com.fenlerix.android.ui.broadcast.ToggleListener;
import com.fenlerix.android.ui.broadcast.UpdateAlertBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.UpdateAlertListener;
import com.fenlerix.android.ui.intent.AlertMuteIntent;
import com.fenlerix.library.common.model.settings.SettingsConfiguration;
import com.rennorex.location.Location;
import com.rennorex.units.speed.SpeedConverter;

import eu.rennorex.android.thread.WatchdogThread;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives every callback through the listener interfaces, and keeps all of its decision state in
 * the fields below.
 */
public class OverSpeedController extends WatchdogThread implements AlertEventListener, SettingsChangedListener, SpeedLimitListener2, PhaseListener, LocationListener2, TunnelModeListener, UpdateAlertListener, ToggleListener
{
	private final Context appContext;
	/**
	 * Set by onServiceUpdate. While true, it silences reminder beeps and speed limit announcements
	 * and pins the overspeed state at 1.
	 */
	private boolean suspended;
	/**
	 * Poi type and id of the alert that produced the winning state in the last
	 * computeOverspeedState pass. They are sent along with states 8, 16 and 32.
	 */
	private int lastPoiType;
	private String lastAlertId;
	/**
	 * Null until the first location arrives. Both speed checks return state 1 while it is null.
	 */
	private Location lastLocation;
	/**
	 * Set by onToggle. unmute clears it whenever an alert starts or the last alert ends.
	 */
	private boolean muted = false;
	private final LocationBroadcastReceiver locationReceiver;
	private final AlertBroadcastReceiver alertReceiver;
	private final SpeedLimitBroadcastReceiver speedLimitReceiver;
	private final UpdateAlertBroadcastReceiver updateAlertReceiver;
	private final GpsStateBroadcastReceiver gpsStateReceiver;
	private final TunnelModeBroadcastReceiver tunnelModeReceiver;
	private final SettingsConfigurationChangedReceiver settingsChangedReceiver;
	private final AlertMuteBroadcastReceiver alertMuteReceiver;
	/**
	 * Active alerts keyed by unique id. Both show methods add to it and hideAlert removes from it.
	 */
	private final ConcurrentHashMap<String, AlertModelOld> alerts;
	/**
	 * Time in milliseconds at which each alert id was hidden. showAlert2 uses it to skip
	 * re-announcing an alert that comes back within 10 seconds.
	 */
	private final ConcurrentHashMap<String, Long> alertStopTimes;
	/**
	 * Last limit taken from an alert. showAlert compares each update against it to detect a
	 * change.
	 */
	private int currentSpeedLimit;
	private int pendingSpeedLimit;
	/**
	 * Chooses the check used in onLocationChanged2. A value of 0 disables checking, and any
	 * unknown mode resets the state to 1.
	 */
	private int speedLimitMode;
	/**
	 * Starts at 1, so a first request for state 1 broadcasts nothing.
	 */
	private int overspeedState;
	/**
	 * Passed to AlertSoundMapper to rank and classify alert sounds. It is replaced as a whole when
	 * settings change.
	 */
	private SettingsConfiguration speedSettings;

	/**
	 * Settings are filled by the engine here, so the sound mappings work before any broadcast
	 * arrives.
	 */
	public OverSpeedController(Context context)
	{
		super("OverSpeedController",Process.THREAD_PRIORITY_BACKGROUND);
		appContext = context;
		locationReceiver = new LocationBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		alertReceiver = new AlertBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		speedLimitReceiver = new SpeedLimitBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		updateAlertReceiver = new UpdateAlertBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		gpsStateReceiver = new GpsStateBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		tunnelModeReceiver = new TunnelModeBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		settingsChangedReceiver = new SettingsConfigurationChangedReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		alertMuteReceiver = new AlertMuteBroadcastReceiver(ThreadCallback.OVERSPEED_THREAD,this);
		alerts = new ConcurrentHashMap<String,AlertModelOld>();
		alertStopTimes = new ConcurrentHashMap<String,Long>();
		currentSpeedLimit = 0;
		pendingSpeedLimit = 0;
		speedLimitMode = 0;
		overspeedState = 1;
		speedSettings = new SettingsConfiguration();
		CoyoteApplication.getInstance().getEngine().applySettings(speedSettings);
	}

	@Override
	protected void onLooperPrepared()
	{
		super.onLooperPrepared();

		CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
		// The thread is registered before the receivers, because each receiver below is bound to
		// this thread id.
		manager.registerThread(ThreadCallback.OVERSPEED_THREAD,getLooper());
		manager.registerReceiver(locationReceiver,LocationBroadcastReceiver.createIntentFilter());
		manager.registerReceiver(alertReceiver,AlertBroadcastReceiver.createIntentFilter());
		manager.registerReceiver(speedLimitReceiver,SpeedLimitBroadcastReceiver.createIntentFilter());
		manager.registerReceiver(gpsStateReceiver,GpsStateBroadcastReceiver.getIntentFilter());
		manager.registerReceiver(tunnelModeReceiver,TunnelModeBroadcastReceiver.createFilter());
		manager.registerReceiver(settingsChangedReceiver,SettingsConfigurationChangedReceiver.createIntentFilter());
		// updateAlertReceiver is left out here. showAlert2 registers it with a filter built from
		// the alert being shown.
		manager.registerReceiver(alertMuteReceiver,AlertMuteBroadcastReceiver.createIntentFilter());
	}
	
	/**
	 * Unregisters all eight receivers, including the per-alert one, then the thread id, before
	 * stopping the looper.
	 */
	@Override
	public boolean quit()
	{
		CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
		manager.unregisterReceiver(locationReceiver);
		manager.unregisterReceiver(alertReceiver);
		manager.unregisterReceiver(speedLimitReceiver);
		manager.unregisterReceiver(updateAlertReceiver);
		manager.unregisterReceiver(gpsStateReceiver);
		manager.unregisterReceiver(tunnelModeReceiver);
		manager.unregisterReceiver(settingsChangedReceiver);
		manager.unregisterReceiver(alertMuteReceiver);
		getLooper();
		manager.unregisterThread(ThreadCallback.OVERSPEED_THREAD);
		return super.quit();
	}

	// returns the active alert with the highest sound type
	private AlertModelOld stopWatchdog()
	{
		AlertModelOld result = null;
		int chosenSoundType = 0;
		// The comparison is strict, so alerts whose sound type is 0 or below are never chosen. An
		// empty map returns null, and on a tie the first alert met in the map's iteration order
		// wins.
		for (AlertModelOld alert : alerts.values())
		{
			int soundType = AlertSoundMapper.getAlertSoundType(alert.getPoiType(),speedSettings);
			if (soundType > chosenSoundType)
			{
				chosenSoundType = soundType;
				result = alert;
			}
		}
		return result;
	}

	/**
	 * Handles the start of an alert. It stores the alert, adopts its speed limit, listens for
	 * updates about it, lifts any mute, and announces it unless it was stopped moments ago.
	 */
	@Override
	public final void showAlert2(AlertModelOld alert)
	{
		alerts.put(alert.getUniqueId(),alert);
		// Taking the limit here means the first showAlert update with the same limit is not
		// treated as a change.
		currentSpeedLimit = alert.getSpeedLimit();
		CustomLocalBroadcastManager.getInstance().registerReceiver(updateAlertReceiver,UpdateAlertBroadcastReceiver.createFilter(alert));
		unmute();
		
		// forget alerts stopped more than 10 seconds ago
		long now = System.currentTimeMillis();
		Iterator<Map.Entry<String,Long>> iter = alertStopTimes.entrySet().iterator();
		while (iter.hasNext())
		{
			// Entries older than 10000 ms are pruned. An alert hidden 12 s ago is forgotten and
			// announced again, while one hidden 8 s ago stays and is skipped below.
			if (now - iter.next().getValue() > 10000)
				iter.remove();
		}
		
		// A forced announce overrides the recent-stop check.
		if (alertStopTimes.get(alert.getUniqueId()) == null || alert.isForcedAnnounce())
		{
			int alertSoundType = AlertSoundMapper.getAlertSoundType(alert.getPoiType(),speedSettings);
			if (CoyoteApplication.getInstance().getPreferences().getBoolean("sound_alert_beep"))
			{
				CustomLocalBroadcastManager.getInstance().sendBroadcast(new SoundIntent(SoundAction.PLAY_BIP_ALERT_ANNOUNCE,alert));
			}
			
			if (CoyoteApplication.getInstance().getPreferences().getBoolean("vibrator"))
			{
				Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 500 ms.
				v.vibrate(500);
			}
			
			// Only voice sound types get the spoken announcement that carries the limit. The beep
			// above depends only on the preference.
			if (AlertSoundMapper.isVoiceSoundType(alertSoundType))
			{
				CustomLocalBroadcastManager.getInstance().sendBroadcast(SoundIntent.createSpeedLimitSound(SoundAction.PLAY_ALERT_ANNOUNCE,alert,currentSpeedLimit));
			}
		}
	}

	private void unmute()
	{
		muted = false;
		CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new AlertMuteIntent(muted));
	}

	/**
	 * Handles an alert update. It may play a reminder beep based on progress, and it announces the
	 * speed limit when it differs from the last one.
	 */
	@Override
	public final void showAlert(AlertModelOld alert)
	{
		alerts.put(alert.getUniqueId(),alert);
		// Reminder beeps are skipped while muted or suspended, but the speed limit check below
		// still runs.
		boolean isBeeping = !muted && !suspended;
		if (isBeeping)
		{
			int percent = alert.getProgress();
			boolean supports = false;
			int numberOfBeep = 0;
			SettingsBase pref = CoyoteApplication.getInstance().getPreferences();
			// Only these poi types have a reminder preference. Every other type never beeps.
			switch (alert.getPoiType())
			{
			case 107:
				supports = pref.getBoolean("french_risk_zone_sound_type_reminder");
				break;
			case 108:
				supports = pref.getBoolean("radar_mobile_sound_type_reminder");
				break;
			case 201:
			case 208:
			case 209:
			case 230:
				supports = pref.getBoolean("radar_fixed_sound_type_reminder");
				break;
			case 231:
				supports = pref.getBoolean("french_dangerous_zone_sound_type_reminder");
				break;
			default:
				supports = false;
				break;
			}
			
			if (supports && percent >= 25)
			{
				boolean shoudBeep = false;
				// Each band fires once, because getBipReminder records the count already played.
				// For example, at 80 percent with a reminder of 2, three beeps play and the
				// reminder becomes 3, so 85 percent plays nothing. The gaps between bands, such as
				// 87 to 98, never beep.
				if (percent >= 99 && alert.getBipReminder() < 4)
				{
					numberOfBeep = 4;
					shoudBeep = true;
				}
				else if (percent >= 75 && percent < 87 && alert.getBipReminder() < 3)
				{
					numberOfBeep = 3;
					shoudBeep = true;
				}
				else if (percent >= 50 && percent < 62 && alert.getBipReminder() < 2)
				{
					numberOfBeep = 2;
					shoudBeep = true;
				}
				else if (percent >= 25 && percent < 37 && alert.getBipReminder() <= 0)
				{
					numberOfBeep = 1;
					shoudBeep = true;
				}
					
				if (shoudBeep)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("BEEP NUMBER : ").append(numberOfBeep).append(" / ");
					sb.append("PROGRESS : ").append(percent).append(" (");
					sb.append("ALERT ID : ").append(alert.getUniqueId());
					sb.append(")");
	
					// Recorded before broadcasting, so the next update in the same band sees the
					// new count.
					alert.setBipReminder(numberOfBeep);
					CustomLocalBroadcastManager.getInstance().sendBroadcast(SoundIntent.createBeepSound(SoundAction.PLAY_BIP_REMINDER,alert,numberOfBeep,percent));
				}
			}
		}
		// announce speed limit changes
		int newSpeedLimit = alert.getSpeedLimit();
		// The limit is adopted even when muted, so a later unmute does not replay an old change.
		if (currentSpeedLimit != newSpeedLimit)
		{
			currentSpeedLimit = newSpeedLimit;
			CoyoteApplication app = CoyoteApplication.getInstance();
			if (!muted && app.getGuidanceService().getAlertAudioProfile().shouldPlaySpeedLimitChange(alert.getPoiType(),alert.getCountryCode()))
				switch (currentSpeedLimit)
				{
				// Values -111 and 0 stay silent. Value 255 only beeps for the highest-ranked
				// alert, and any other value gets a voice or beep announcement.
				case -111:
				case 0:
					break;
				case 255: 
				{
					AlertModelOld alertaux = stopWatchdog();
					int alertSoundType = alertaux != null ? AlertSoundMapper.getAlertSoundType(alertaux.getPoiType(),speedSettings) : 0;
					if (alertSoundType != 0 && !suspended)
						CustomLocalBroadcastManager.getInstance().sendBroadcast(new SoundIntent(SoundAction.PLAY_BIP_ALERT_ANNOUNCE,alertaux));
					break;
				}
				default:
				{
					AlertModelOld alertaux = stopWatchdog();
					if (alertaux != null)
					{
						int alertSoundType = AlertSoundMapper.getAlertSoundType(alertaux.getPoiType(),speedSettings);
						// Voice types speak the new limit. Other types with a sound type of 2 or
						// more fall back to a beep, and lower types stay silent.
						if(AlertSoundMapper.isVoiceSoundType(alertSoundType) && !suspended)
						{
							CustomLocalBroadcastManager.getInstance().sendBroadcast(SoundIntent.createSpeedLimitSound(SoundAction.PLAY_ALERT_SPEED_LIMIT_CHANGED_ANNOUNCE,alertaux,currentSpeedLimit));
						}
						else if (alertSoundType >= 2 && !suspended)
						{
							CustomLocalBroadcastManager.getInstance().sendBroadcast(new SoundIntent(SoundAction.PLAY_BIP_ALERT_ANNOUNCE, alertaux));
						}
					}
					break;
				}
				}
		}
	}
	
	/**
	 * Removes the alert and stamps its stop time, which showAlert2 later reads to suppress a quick
	 * re-announce.
	 */
	@Override
	public final void hideAlert(AlertModelOld alert)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Alert STOP : ").append(alert.getUniqueId());
		
		alerts.remove(alert.getUniqueId());
		alertStopTimes.put(alert.getUniqueId(),System.currentTimeMillis());
		
		// The mute and the update receiver are reset only once no alert remains.
		if (alerts.size() == 0)
		{
			unmute();
			CustomLocalBroadcastManager.getInstance().unregisterReceiver(updateAlertReceiver);
		}
	}

	/**
	 * Broadcasts only actual changes.
	 */
	private void setOverspeedState(int state)
	{
		if (overspeedState != state)
		{
			overspeedState = state;
			int poiType = -1;
			String alertUid = "";
			switch (state)
			{
			// Only states 8, 16 and 32 carry the winning alert's poi type and id. Other states
			// send -1 and an empty id.
			case 8:
			case 16:
			case 32:
				poiType = lastPoiType;
				alertUid = lastAlertId;
				break;
			}
			CustomLocalBroadcastManager.getInstance().sendBroadcast(SoundIntent.createOverspeedSound(SoundAction.CHANGE_OVERSPEED,state,poiType,alertUid));
		}
	}

	/**
	 * Every position update re-evaluates the overspeed state using the stored mode. Mode 3 checks
	 * against each alert's own limit, mode 4 against the pending limit alone, and modes 1 and 2
	 * against the pending limit applied to the alerts.
	 */
	@Override
	public final void onLocationChanged2(Location pos)
	{
		lastLocation = pos;
		if (!suspended && speedLimitMode != 0)
		{
			switch (speedLimitMode)
			{
			case 3:
				setOverspeedState(computeOverspeedState(-1));
				break;
			case 4:
				setOverspeedState(getSpeedLimitState());
				break;
			case 1:
			case 2:
				// without an active alert, fall back to the plain speed limit check
				if (alerts.size() == 0)
					setOverspeedState(getSpeedLimitState());
				else
					setOverspeedState(computeOverspeedState(pendingSpeedLimit));
				break;
			default:
				setOverspeedState(1);
				break;
			}
		}
		else
			setOverspeedState(1);
	}
	
	/**
	 * Only stores the values. They take effect at the next location update.
	 */
	@Override
	public final void onSpeedLimit(int val, int mode)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SPEED LIMIT CHANGED : ").append(val).append(" / ").append(mode);
		
		pendingSpeedLimit = val;
		speedLimitMode = mode;
	}

	/**
	 * Returns 1 when within the limit, 2 when above the tolerated limit but not above the raw
	 * limit, and 4 when above both.
	 */
	private int getSpeedLimitState()
	{
		int state = 1;
		// no check without a location or a usable speed limit
		if (lastLocation != null && pendingSpeedLimit != 0 && pendingSpeedLimit != 255 && pendingSpeedLimit != -111)
		{
			final int speedLimitNoTolerance = pendingSpeedLimit;

			SettingsBase preferences = ((CoyoteApplication) appContext.getApplicationContext()).getPreferences();
			int ostPercent = preferences.getInt("OST_SPEEDLIMIT");
			// The tolerance percentage scales the limit down, for example 90 percent of 50 gives
			// 45. Then a speed of 48 gives state 2 and a speed of 52 gives state 4. A percentage
			// of 100 or more skips state 2 entirely.
			int toleratedSpeedLimit = (int) ((ostPercent * speedLimitNoTolerance) / 100F); // speed limit with tolerance
			// A scaled limit of 0, for example from a 0 percentage, disables the check.
			if (toleratedSpeedLimit != 0)
			{
				float currentSpeedKmh = SpeedConverter.convert(lastLocation.getSpeed(),0,1);
				
				if (toleratedSpeedLimit < speedLimitNoTolerance && currentSpeedKmh > toleratedSpeedLimit && currentSpeedKmh <= speedLimitNoTolerance)
				{
					state = 2;
				}
				else if (currentSpeedKmh > toleratedSpeedLimit)
				{
					state = 4;
				}
			}
		}
		return state;
	}

	/**
	 * A parameter of -1 means each alert's own speed limit is used instead of the pending one. The
	 * result is the highest state found across all active alerts.
	 */
	private int computeOverspeedState(int pendingSpeedLimit)
	{
		int state = 1;
		// Returns 1 while muted, without a location, or when the overspeed sound preference is
		// off.
		if (lastLocation != null && !muted && CoyoteApplication.getInstance().getPreferences().getBoolean("sound_alert_overspeed"))
		{
			for (AlertModelOld alert : alerts.values())
			{
				int speedLimit = pendingSpeedLimit != -1 ? pendingSpeedLimit : alert.getSpeedLimit();
				
				int ostPercent = 100;
				SettingsBase pref = CoyoteApplication.getInstance().getPreferences();
				// The tolerance percentage depends on the alert's poi type. Unlisted types use the
				// raw limit, that is 100 percent.
				switch (alert.getPoiType())
				{
				case 107:
					ostPercent = pref.getInt("OST_RISK_ZONE");
					break;
				case 108:
					ostPercent = pref.getInt("OST_MOBILE_CAMERA");
					break;
				case 208:
				case 209:
				case 220:
				case 230:
					ostPercent = pref.getInt("OST_FIXED_CAMERA");
					break;
				case 231:
				case 232:
				case 233:
				case 234:
					ostPercent = pref.getInt("OST_DANGER_ZONE");
					break;
				case 235:
				case 236:
				case 237:
					ostPercent = pref.getInt("OST_FREQUENT_MOBILE");
					break;
				case 238:
					ostPercent = pref.getInt("OST_FREQUENT_RISK");
					break;
				default:
					ostPercent = 100;
					break;
				}
				
				int speedLimitNoTolerance = speedLimit;
				// For example, a limit of 70 at 90 percent becomes 63, so speeds from 64 to 70
				// give state 8 and 71 or more gives state 32.
				speedLimit = (int) (((float) (ostPercent * speedLimit)) / 100F); // Alert speedLimit with tolerance
				
				if (speedLimit != 0)
				{
					int currentState = 1;
					if (speedLimitNoTolerance != 255 && speedLimitNoTolerance != 0 && speedLimitNoTolerance != -111 && CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile().shouldWarnAboutOverspeed(alert.getPoiType(),alert.getCountryCode()))
					{
						int currentSpeedKmh = (int) SpeedConverter.convert(lastLocation.getSpeed(),0,1);
						int averageSpeedKmh = (int) alert.getCurrentAverageSpeed();
						int averageLimit = alert.getAverageSpeedLimit();
						
						// grace
						if (speedLimit < speedLimitNoTolerance && currentSpeedKmh > speedLimit && currentSpeedKmh <= speedLimitNoTolerance)
						{
							currentState = 8;
						}
						else if (currentSpeedKmh > speedLimit)
						{
							currentState = 32;
						}
						else if (averageLimit > 0 && averageSpeedKmh > averageLimit && state != 32)
						{
							currentState = 16;
						}
					}
					// Strictly greater, so on equal states the first alert found keeps its poi
					// type and id.
					if (currentState > state)
					{
						state = currentState;
						lastPoiType = alert.getPoiType();
						lastAlertId = alert.getUniqueId();
					}
				}
			}
		}
		return state;
	}

	/**
	 * Resets the state to 1, which broadcasts only if it was something else.
	 */
	@Override
	public final void onBegin() 
	{ 
		setOverspeedState(1); 
	}

	@Override
	public final void onSuspend()
	{
	}

	@Override
	public final void onFinish()
	{
	}
	
	@Override
	public final void onServiceUpdate(boolean isPrepared)
	{
		this.suspended = isPrepared;
	}

	/**
	 * The field is replaced only after the new configuration has been filled by the engine.
	 */
	@Override
	public final void onSettingsChanged() 
	{
		SettingsConfiguration sc = new SettingsConfiguration();
		CoyoteApplication.getInstance().getEngine().applySettings(sc);
		speedSettings = sc;
	}

	@Override
	public final void onToggle(boolean muted)
	{
		// Only the flag changes here. Unlike unmute, no mute broadcast is sent.
		if (muted != this.muted)
		{
			this.muted = muted;
		}
	}
}
