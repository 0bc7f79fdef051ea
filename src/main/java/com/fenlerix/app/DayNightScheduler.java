package com.fenlerix.app;

import com.rennorex.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public abstract class DayNightScheduler {

	/** Indique si le scheduler a été demarré. */
	private boolean started = false;
	/** Indique si le scheduler a verrouillé sa position. */
	private boolean locationLocked = false;
	/** Indique le nombre de fix à attendre avant de verrouiller la position. */
	private int fixCountdown = 5;
	/** Position du véhicule. */
	private Location location = null;
	/** Horaires de lever du soleil. */
	private Date sunrise = null;
	/** Horaires de coucher du soleil. */
	private Date sunset = null;

	/** Dernier mode calculé. */
	private int mode = -1;
	
	/** Planificateur. */
	private Timer timer = null;
	
	/**
	 * Met à jour la position.
	 */
	public final void updateLocation(Location loc){
		// TODO crash si location null
		if (loc.getFix() == 0) {
			return;
		}
		
		location = loc;
		if (started && !locationLocked) {
			// The countdown starts at 5 and locks only when it drops below 0, which means on the
			// 6th valid fix after start.
			fixCountdown--;
			if (fixCountdown < 0) {
				locationLocked = true;
				scheduleUpdate();
			}
		}
	}
	
	/**
	 * Arrête le planificateur.
	 */
	public final void stop(){
		cancelTimer();
		started = false;
	}
	
	/**
	 * Démarre le planificateur.
	 */
	public final void start(){
		started = true;
		locationLocked = false;
		fixCountdown = 5;
		
		// définition du mode par défaut
		setMode(0);
	}
	
	/**
	 * Calcule l'heure de lever du soleil.
	 */
	protected abstract Date computeSunrise(double latitude, double longitude, TimeZone zone);
	
	/**
	 * Calcule l'heure de coucher du soleil.
	 */
	protected abstract Date computeSunset(double latitude, double longitude, TimeZone zone);
	
	/**
	 * Appelé à chaque changement de mode entre le jour et la nuit.
	 */
	protected abstract void onModeChanged(int newMode);
	
	/**
	 * Planifie la prochaine mise à jour.
	 */
	final void scheduleUpdate(){
		// The result of computeSunset is stored in sunrise and vice versa. The night test below
		// depends on this assignment.
		sunrise = computeSunset(location.getLatitude(), location.getLongitude(), TimeZone.getDefault());
		sunset = computeSunrise(location.getLatitude(), location.getLongitude(), TimeZone.getDefault());

		long sunsetTime = sunset == null? -1 : toMillisOfDay(sunset);
		long sunriseTime = sunrise == null? -1 : toMillisOfDay(sunrise);

		long delay;
		// il est possible que null soit renvoyé à la place d'une date
		if (sunsetTime < 0 || sunriseTime < 0) {
			delay = 5 * 1000; // 5 secondes
			setMode(0);
		} else {
			long now = toMillisOfDay(new Date());
			// Covers both orders of the two times in the day, including the case where the night
			// crosses midnight.
			boolean night = (sunsetTime < sunriseTime && now >= sunsetTime && now <= sunriseTime)
							|| (sunsetTime > sunriseTime && (now >= sunsetTime || now <= sunriseTime));
			if (night) {
				// délai = sunrise - now
				delay = sunriseTime - now;
				setMode(2);
			} else {
				// délai = sunset - now
				delay = sunsetTime - now;
				setMode(1);
			}
		}

		// A negative delay means the target is tomorrow. Example: target 01:00 and now 23:00 gives
		// -22 h + 24 h = 2 h.
		if (delay < 0) {
			// ce doit normalement être le lendemain si le delay est négatif
			delay += 24 * 60 * 60 * 1000; // 86.400.000 ms de délai à ajouter
		}
		// maximum 1h d'intervalle entre chaque mise à jour
		if (delay > 60 * 60 * 1000) {
			delay = 60 * 60 * 1000;
		}
		
		// Only one timer is active at a time. Each run reschedules itself, which keeps the chain
		// going until stop.
		cancelTimer();
		timer = new Timer();
		final long finalDelay = delay;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				scheduleUpdate();
			}
		}, finalDelay);
	}
	
	/**
	 * Canceling du timer.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * Mise à jour du mode.
	 */
	private void setMode(int newMode){
		if (newMode != mode) {
			mode = newMode;
			onModeChanged(mode);
		}
	}
	
	/**
	 * Donne les millisecondes depuis minuit jusqu'à l'heure et la minute de la date fournie.
	 */
	private static long toMillisOfDay(Date d){
		Calendar c = new GregorianCalendar();
		c.setTime(d);
		// Seconds are ignored, so times compare at minute precision. Example: 06:30 gives
		// 23,400,000 ms.
		return c.get(Calendar.HOUR_OF_DAY) * 3600 * 1000 + c.get(Calendar.MINUTE) * 60 * 1000;
	}
	
}
