/*
 * Assembles playlists from recorded sound files for alerts, speed readouts, radar warnings,
 * drowsiness prompts and single beeps. Each build starts from copyPlaylist and appends paths
 * formed as folder + optional language folder + name + soundSuffix; the alert, speed and radar
 * builders then reset the item and pass it to buildFile. The play* entry points each start a new
 * thread that builds the playlist and hands it to the listener, so callbacks arrive off the
 * caller's thread. Subclasses change where files live by overriding getSoundRoot and
 * getPlaylistPrefix.
 */
package com.lordevia.sound;

import android.content.Context;

import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.exception.PlayNoSoundException;

import eu.rennorex.sound.playlist.Playlist;
import eu.rennorex.sound.playlist.PlaylistListener;
import eu.rennorex.sound.playlist.SoundFileBuilder;
import eu.rennorex.sound.playlist.SoundItem;

/**
 * copyPlaylist, addText, addFile and buildFile are inherited from SoundFileBuilder; this class
 * only decides which names go in and in what order.
 */
public class PlaylistSoundBuilder extends SoundFileBuilder implements PlaylistSource {
	/**
	 * soundSuffix is appended to every sound name, so with suffix "_x" the name "Kmh" becomes
	 * "Kmh_x".
	 */
	public PlaylistSoundBuilder(final Context context, final String soundSuffix) {
		super(context);
		this.soundSuffix=soundSuffix;
	}

	/**
	 * Folder for sounds that do not depend on language: beeps, key lookups and repeated sounds.
	 */
	protected String getPlaylistPrefix() {
		return "sound/";
	}

	/**
	 * Folder that holds one subfolder per language, e.g. language "FR" gives spoken files under
	 * "sound/FR/".
	 */
	protected String getSoundRoot() {
		return "sound/";
	}

	private String withSuffix(final String path) {
			//Appends the configured suffix to the sound name.
		return path + soundSuffix;
	}
	
	/**
	 * Adds the named sound id times, so id 3 plays it three times and id 0 or a negative id gives
	 * an empty playlist; unlike the alert, speed and radar builders it neither resets nor calls
	 * buildFile.
	 */
	public final SoundItem buildRepeatedPlaylist(final int id, final String name) {
		final SoundItem playlist = copyPlaylist();
		//play given sound
		for(int i=0; i<id; i++)
			addText(playlist, getPlaylistPrefix(), withSuffix(name));
		
		return playlist;
	}
	
	/**
	 * Reads an alert as its sound name, then optionally the distance, then optionally the speed as
	 * "Vitesse", the number and "Kmh", all from the language folder.
	 */
	public final SoundItem buildAlertPlaylist( final String language, final AlertModelOld alert, final int speed ) {
		final SoundItem result = copyPlaylist();
		final String root = getSoundRoot() + language + "/";

		//First: Play distance only if it is relevant.
		boolean mustReadDistance = false;
		final int alertType = alert.getPoiType();
		final double distanceToEnd = alert.getDistanceToEnd();
		final String countryCode = alert.getCountryCode();
		switch(alertType) {
		case 104:
		case 118:
		case 121:
			//Distance is never read for these alerts.
			mustReadDistance = false;
			break;
		default:
			// Example outside GB and US: 4500.0 is still read, 4500.1 is not; the GB/US limit
			// applies to the value returned by DistanceUnits.convert, not to meters.
			if("GB".equalsIgnoreCase(countryCode) || "US".equalsIgnoreCase(countryCode)) {
				//With country GB or US, distance is read only if its converted value is not more than 2350
				mustReadDistance = !(com.rennorex.units.conversion.DistanceUnits.convert((float)distanceToEnd) > 2350.0);
			}
			else {
				//For other countries distance is read only within 4500 meters.
				mustReadDistance = !(distanceToEnd > 4500.0);
			}
		}
		// The distance flag also picks the form of the alert name: with distance,
		// getAlertSoundName returns a "_a" or "_sur" form chosen by isAtEnd and the distance sound
		// follows; without it the plain name is read.
		if(mustReadDistance) {
			addText(result, root, withSuffix(getAlertSoundName(alert.getPoiType(), alert.isAtEnd(), true)));
			addText(result, root, withSuffix(getAlertDistanceSoundName(alert.getDistanceToEnd(), alert.getCountryCode())));
		}
		else
			addText(result, root, withSuffix(getAlertSoundName(alert.getPoiType(), alert.isAtEnd(), false)));
		//Speed limit is read only for these alert types
		boolean mustReadSpeed = false;
		// 118 and 121 are in this list although they never get a distance, so for them the plain
		// name is followed by the speed.
		switch(alert.getPoiType()) {
		case 107:
		case 108:
		case 118:
		case 121:
		case 202:
		case 208:
		case 209:
		case 219:
		case 220:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 239:
		case 241:
			mustReadSpeed = true;
			break;
		}
		if(mustReadSpeed) {
			final String formatedSpeed = formatSpeed(speed);
			// A null here means formatSpeed rejected the value, and the whole speed part is left
			// out.
			if(formatedSpeed!=null) {
				addText(result, root, withSuffix("Vitesse"));
				addText(result, root, withSuffix(formatedSpeed));
				addText(result, root, withSuffix("Kmh"));
			}
		}

		// Same closing steps as buildSpeedPlaylist and buildRadarPlaylist: reset the item once all
		// sounds are added, then pass it to buildFile with soundSuffix.
		result.reset();
		buildFile(result, soundSuffix);
		return result;
	}

	/**
	 * Plays the user's start beep from the prefix folder, then reads the speed; when formatSpeed
	 * returns null nothing is added, not even the beep, but the item is still reset and built.
	 */
	public final SoundItem buildSpeedPlaylist( final String language, final int emergencyBeepId, final int speed, final String emergencyBeepName ) {
		final SoundItem result = copyPlaylist();
		final String formatedSpeed = formatSpeed(speed);
		if(formatedSpeed!=null) {
			try {
				// If resolveStartBeep throws, only the beep is dropped; the speed below is still
				// read.
				result.addFile(getPlaylistPrefix() + withSuffix(resolveStartBeep(emergencyBeepId, emergencyBeepName)));
			}
			catch (final PlayNoSoundException e) {
				//don't play anything but don't crash...
			}
			addText(result, getSoundRoot() + language + "/", withSuffix("Vitesse"));
			addText(result, getSoundRoot() + language + "/", withSuffix(formatedSpeed));
			addText(result, getSoundRoot() + language + "/", withSuffix("Kmh"));
		}

		result.reset();
		buildFile(result, soundSuffix);
		return result;
	}
	
	/**
	 * near selects the 700 m radar announcement, otherwise the 4 km danger-zone one. Example:
	 * language "FR", country "BE", near false gives Zone_de_danger_sur, 4km, Vitesse, 120, Kmh.
	 * The radar sound choice tests language, while the speed choice tests countryCode.
	 */
	public final SoundItem buildRadarPlaylist( final String language, final String countryCode, final boolean near) {
		final SoundItem result = copyPlaylist();
		final String root = getSoundRoot() + language + "/";
		
		if(near) {
			//Polish voice uses the mobile radar sound
			if("PL".equalsIgnoreCase(language)) {
				addText(result, root, withSuffix("Radar_mobile_a"));
			}
			else {
				addText(result, root, withSuffix("Radar_fixe_a"));
			}
			addText(result, root, withSuffix("700m"));
		}
		else {
			addText(result, root, withSuffix("Zone_de_danger_sur"));
			addText(result, root, withSuffix("4km"));
		}
		addText(result, root, withSuffix("Vitesse"));

		//Read specific 120 kph speed for PL, BE and ES
		if("ES".equalsIgnoreCase(countryCode) || "PL".equalsIgnoreCase(countryCode) || "BE".equalsIgnoreCase(countryCode)) {
			addText(result, root, withSuffix("120"));
		}
		else {
			addText(result, root, withSuffix("130"));
		}
		addText(result, root, withSuffix("Kmh"));

		result.reset();
		buildFile(result, soundSuffix);
		return result;
	}

	/**
	 * Each call starts a new thread named PLAYLIST_BUILDER and calls the listener on that thread;
	 * playAlert, playTimed, playSoundFile and playRepeated below do the same with their own
	 * builder.
	 */
	@Override
	public final void playResource(final int beepId, final String beepName, final PlaylistListener listener) {
		new Thread(new Runnable() {
            @Override
            public void run() {
				listener.onPlaylistChanged(buildRepeatedPlaylist(beepId, beepName));
            }
        }, "PLAYLIST_BUILDER").start();
	}

	@Override
	public final void playAlert(final String language, final AlertModelOld alert, final int speed, final PlaylistListener listener) {
		new Thread(new Runnable() {
            @Override
            public void run() {
				listener.onPlaylistChanged(buildAlertPlaylist(language, alert, speed));
            }
        }, "PLAYLIST_BUILDER").start();
	}

	@Override
	public final void playTimed(final String language, final int emergencyBeepId, final int speed, final String emergencyBeepName, final PlaylistListener listener) {
		new Thread(new Runnable() {
            @Override
            public void run() {
				listener.onPlaylistChanged(buildSpeedPlaylist(language, emergencyBeepId, speed, emergencyBeepName));
            }
        }, "PLAYLIST_BUILDER").start();
	}

	@Override
	public final void playSoundFile(final String language, final String countryCode, final boolean near, final PlaylistListener listener) {
		new Thread(new Runnable() {
            @Override
            public void run() {
				listener.onPlaylistChanged(buildRadarPlaylist(language, countryCode, near));
            }
        }, "PLAYLIST_BUILDER").start();
	}

	/**
	 * name is used as a folder under the sound root, e.g. "FR" gives "sound/FR/24_bipbadnews" plus
	 * the suffix.
	 */
	@Override
	public final Playlist getPlaylistByName(final String name) {
		final SoundItem result = copyPlaylist();
		result.addFile(getSoundRoot() + name + "/" + withSuffix("24_bipbadnews"));
		return result;
	}

	/**
	 * The beep name comes from the application's audio profile; a PlayNoSoundException from it
	 * reaches the caller.
	 */
	@Override
	public final Playlist getPlaylistById(final int id, final String name) throws PlayNoSoundException {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix(resolveStartBeep(id, name)));
		return result;
	}
	
	/**
	 * key is treated as a sound name under the prefix and added with addText, not addFile.
	 */
	@Override
	public final Playlist getPlaylistByKey(final String key) {
		final SoundItem result = copyPlaylist();
		addText(result, getPlaylistPrefix(), withSuffix(key));
		return result;
	}

	/**
	 * Each fixed getter from here on adds files under the prefix; several share a file, e.g. the
	 * camera, weather, GPS and warning playlists all use 21_message.
	 */
	@Override
	public final Playlist getBeepPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("1_startup"));
		return result;
	}

	@Override
	public final Playlist getCameraPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("21_message"));
		return result;
	}

	@Override
	public final Playlist getSpeedPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("beep17"));
		return result;
	}

	@Override
	public final Playlist getTunnelPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("2_connectgps"));
		return result;
	}

	/**
	 * Same file as getAdvicePlaylist, built through playBadNewsSound.
	 */
	@Override
	public final Playlist getRadarPlaylist() {
		return playBadNewsSound();
	}

	/**
	 * The same file is added twice, so it sounds two times in a row.
	 */
	@Override
	public final Playlist getSpeedCameraPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("10_alerteradar"));
		result.addFile(getPlaylistPrefix() + withSuffix("10_alerteradar"));
		return result;
	}

	@Override
	public final Playlist getAccidentPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("9_biptouch"));
		return result;
	}

	@Override
	public final Playlist getTrafficPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("6_quart"));
		return result;
	}

	@Override
	public final Playlist getWeatherPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("21_message"));
		return result;
	}

	@Override
	public final Playlist getGpsPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("21_message"));
		return result;
	}

	@Override
	public final Playlist getWarningPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("21_message"));
		return result;
	}

	@Override
	public final Playlist getAdvicePlaylist() {
		return playBadNewsSound();
	}

	@Override
	public final Playlist getRoutePlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("23_modifcondition"));
		return result;
	}

	@Override
	public final Playlist getParkingPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("19_arrivedatdestination"));
		return result;
	}

	@Override
	public final Playlist getFuelPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("15_jumpon"));
		return result;
	}

	@Override
	public final Playlist getSafetyPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("14_jumpoff"));
		return result;
	}

	@Override
	public final Playlist getHornPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("7_validate"));
		return result;
	}

	@Override
	public final Playlist getVoicePlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("20_noanswer"));
		return result;
	}

	@Override
	public final Playlist getChimePlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("13_bipquestion"));
		return result;
	}

	@Override
	public final Playlist getNotifyPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("13_bipquestion"));
		return result;
	}

	@Override
	public final Playlist getErrorPlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("15_jumpon"));
		return result;
	}

	@Override
	public final Playlist getIdlePlaylist() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("14_jumpoff"));
		return result;
	}

	/**
	 * alertSlipDetection true, meaning a distance will follow, picks a form ending in "_a" or
	 * "_sur"; where a type has both, sideDefined true gives "_a". Types 104, 201, 209 and 240
	 * ignore both flags, and unlisted types fall back to the Perturbation names. Example: type 103
	 * with true and false gives "Travaux_sur".
	 */
	private static String getAlertSoundName(final int alertType, final boolean sideDefined, final boolean alertSlipDetection) {
		String alertSoundName;
		switch(alertType) 
		{
		case 101:
		case 105:
		case 106:
		case 110:
		case 116:
		case 199:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Perturbation_a":"Perturbation_sur"):"Perturbation";
			break;
		case 102:
		case 122:
		case 123:
		case 124:
		case 223:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Ralentissement_a":"Ralentissement_sur"):"Ralentissement";
			break;
		case 103:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Travaux_a":"Travaux_sur"):"Travaux";
			break;
		case 104:
			alertSoundName = "Vehicule_a_contre_sens";
			break;
		case 107:
			alertSoundName = (alertSlipDetection)?"Zone_a_risque_sur":"Zone_a_risque";
			break;
		case 108:
			alertSoundName = (alertSlipDetection)?"Radar_mobile_a":"Radar_mobile";
			break;
		case 109:
		case 115:
			alertSoundName = (alertSlipDetection)?"Accident_a":"Accident";
			break;
		case 111:
			alertSoundName = (alertSlipDetection)?"Objet_sur_voie_a":"Objet_sur_voie";
			break;
		case 112:
			alertSoundName = (alertSlipDetection)?"Vehicule_arrete_a":"Vehicule_arrete";
			break;
		case 113:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Intervention_patrouilleur_a":"Intervention_patrouilleur_sur"):"Intervention_patrouilleur";
			break;
		case 114:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Condition_dangereuse_a":"Condition_dangereuse_sur"):"Condition_dangereuse";
			break;
		case 117:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Chaussee_retrecie_a":"Chaussee_retrecie_sur"):"Chaussee_retrecie";
			break;
		case 118:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Zone_a_risque_en_mouvement_a":"Zone_a_risque_en_mouvement_sur"):"Zone_a_risque_en_mouvement";
			break;
		case 119:
		case 120:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Route_fermee_a":"Route_fermee_sur"):"Route_fermee";
			break;
		case 121:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Radar_mobile_mobile_a":"Radar_mobile_mobile_sur"):"Radar_mobile_mobile";
			break;
		case 125:
			alertSoundName = (alertSlipDetection)?"Chaussee_degradee_a":"Chaussee_degradee";
			break;
		case 126:
			alertSoundName = (alertSlipDetection)?"Visibilite_reduite_a":"Visibilite_reduite";
			break;
		case 127:
			alertSoundName = (alertSlipDetection)?"Route_glissante_a":"Route_glissante";
			break;
		case 201:
		case 209:
			alertSoundName = "Radar_feu_rouge_a";
			break;
		case 202:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Zone_de_danger_distance_a":"Zone_de_danger_distance_sur"):"Zone_de_danger_distance";
			break;
		case 208:
			alertSoundName = (alertSlipDetection)?"Radar_fixe_a":"Radar_fixe";
			break;
		case 219:
		case 241:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Zone_accidentogene_a":"Zone_accidentogene_sur"):"Zone_accidentogene";
			break;
		case 220:
		case 221:
			alertSoundName = (alertSlipDetection)?"Radar_troncon_sur":"Radar_troncon";
			break;
		case 230:
			alertSoundName = (alertSlipDetection)?"Radar_troncon_a":"Radar_troncon";
			break;
		case 231:
		case 232:
		case 233:
		case 234:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Zone_de_danger_a":"Zone_de_danger_sur"):"Zone_de_danger";
			break;
		case 235:
			alertSoundName = (alertSlipDetection)?"Zone_a_risque_frequent_sur":"Zone_a_risque_frequent";
			break;
		case 236:
			alertSoundName = (alertSlipDetection)?"Zone_a_risque_tres_frequent_sur":"Zone_a_risque_tres_frequent";
			break;
		case 237:
			alertSoundName = (alertSlipDetection)?"Zone_a_risque_peu_frequent_sur":"Zone_a_risque_peu_frequent";
			break;
		case 238:
			alertSoundName = (alertSlipDetection)?"Zone_a_risque_sur":"Zone_a_risque";
			break;
		case 239:
			alertSoundName = (alertSlipDetection)?"Zone_radar_fixe_sur":"Zone_radar_fixe";
			break;
		case 240:
			alertSoundName = "Zone_a_traffic_limite";
			break;
		default:
			alertSoundName = (alertSlipDetection)?((sideDefined)?"Perturbation_a":"Perturbation_sur"):"Perturbation";			
			break;
		}
		return alertSoundName;
	}

	/**
	 * Returns the emergency beep indicated by given parameters
	 * @param emergencyBeepIndex the index of the notification sound used
	 * @param emergencyBeepName the file name of the notification sound used
	 * @return the name of the emergency beep sound to use
	 */
	private static String resolveStartBeep(final int emergencyBeepIndex, final String emergencyBeepName) throws PlayNoSoundException{
		// The audio profile is reached through the CoyoteApplication singleton at each call, so
		// the beep file name follows whatever profile is current.
		return CoyoteApplication.getInstance().getGuidanceService().getAlertAudioProfile().getStartBeep(emergencyBeepIndex, emergencyBeepName);
	}

	/**
	 * Returns null for -111, 255 and 0, which callers treat as nothing to read; any other value,
	 * e.g. 90, becomes "90".
	 */
	private static String formatSpeed(final int speed) {
		return (speed!=-111 && speed!=255 && speed!=0)?Integer.toString(speed):null;
	}

	private SoundItem playBadNewsSound() {
		final SoundItem result = copyPlaylist();
		result.addFile(getPlaylistPrefix() + withSuffix("24_bipbadnews"));
		return result;
	}

	/**
	 * Rounds a distance in meters to an announced step: 3800 and up is 4 km, 3000 up to 3800 is 3
	 * km, 1000 up to 3000 is the nearest half kilometre, 100 up to 1000 is the nearest hundred
	 * meters, 75 up to 100 is 100 m and anything lower, including negative values, is 50 m.
	 */
	private static String getAlertDistanceSoundName( final double alertDistance, final String countryCode ) {
		String distanceSoundName;
		int roundedAlertDistance;
		if(alertDistance>=3800.0) {
			roundedAlertDistance=4000;
		}
		else if(alertDistance>=3000.0) {
			roundedAlertDistance=3000;
		}
		else if(alertDistance>=1000.0) {
			// Example: 1760 gives round(3.52) = 4, times 500 = 2000, read as "2km"; 2900 gives
			// 3000, read as "3km".
			roundedAlertDistance=Math.round((float)alertDistance / 1000.0f * 2.0f) * 500;
		}
		else if (alertDistance>=100.0){
			// Adding 0.5 and later subtracting 50 cancel out, so this is round(d/100)*100: 949
			// gives 900 and 950 gives 1000, which the switch reads as "1km".
			roundedAlertDistance=(int)((Math.round((float)(alertDistance / 100.0)) + 0.5) * 100.0) - 50;
		}
		else if (alertDistance>=75.0){
			roundedAlertDistance=100;
		}
		else {
			roundedAlertDistance=50;
		}
		roundedAlertDistance = Math.max(roundedAlertDistance, 50);
		// Whole and half kilometres have their own sound names; every other value is read in
		// meters, e.g. 300 becomes "300m".
		switch(roundedAlertDistance) {
		case 2000:
			distanceSoundName="2km";
			break;
		case 1000:
			distanceSoundName="1km";
			break;
		case 3000:
			distanceSoundName="3km";
			break;
		case 4000:
			distanceSoundName="4km";
			break;
		case 1500:
			distanceSoundName="1km_et_demi";
			break;
		case 2500:
			distanceSoundName="2km_et_demi";
			break;
		default:
			distanceSoundName = Integer.toString(roundedAlertDistance) + "m";
		}
		return distanceSoundName;
	}

	/**
	 * Maps idSound to a drowsiness sound in the language folder, giving the path root + language +
	 * "/" + name + suffix. Ids other than 0 to 2 and 10 to 14 leave the playlist empty, and the
	 * item is neither reset nor passed to buildFile.
	 */
	public final SoundItem buildDrowsinessPlaylist(final String language, final int idSound) {
		final SoundItem result = copyPlaylist();
		String soundName = null;
		switch(idSound) {
			case 0:
				soundName = "/" + withSuffix("drowsiness_alert");
				break;
			case 1:
				soundName = "/" + withSuffix("drowsiness_question");
				break;
			case 2:
				soundName = "/" + withSuffix("drowsiness_stop");
				break;
			case 10:
				soundName = "/" + withSuffix("drowsiness_symptoms_eyes");
				break;
			case 11:
				soundName = "/" + withSuffix("drowsiness_symptoms_back");
				break;
			case 12:
				soundName = "/" + withSuffix("drowsiness_symptoms_eyelids");
				break;
			case 13:
				soundName = "/" + withSuffix("drowsiness_symptoms_neck");
				break;
			case 14:
				soundName = "/" + withSuffix("drowsiness_symptoms_yawn");
				break;
		}
		if(null!=soundName) {
			result.addFile(getSoundRoot() + language + soundName);
		}
		return result;
	}

	@Override
	public final void playRepeated(final String language, final int idSound, final PlaylistListener listener) {
		new Thread(new Runnable() {
            @Override
            public void run() {
				listener.onPlaylistChanged(buildDrowsinessPlaylist(language, idSound));
            }
        }, "PLAYLIST_BUILDER").start();
	}

	/**
	 * Set once by the constructor; read by withSuffix and passed to buildFile.
	 */
	private final String soundSuffix;}
