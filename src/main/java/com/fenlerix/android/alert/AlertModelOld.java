/*
 * Serializable, mutable holder for the state of one alert: its identity, road and locale, current
 * and limit speeds, distances and their display strings, confirmations, mute flags, units,
 * progress, entry and exit points and timeout status. Nearly every method is a plain getter or
 * setter with no validation, so callers alone keep related fields consistent. Only
 * getVoiceSpeedLimit derives a value, by capping the stored voice limit at speedLimit.
 * markAsClosedByTimeOut sets a flag that no method clears.
 */
package com.fenlerix.android.alert;

import com.fenlerix.carto.Localisation;
import com.rennorex.location.Location;

import java.io.Serializable;

/**
 * Every field starts at its Java default (0, false or null) until a setter runs. Default
 * serialization writes every non-transient field, so a non-null Location or Localisation stored
 * here must itself be Serializable, or writing the object throws NotSerializableException.
 */
public class AlertModelOld implements Serializable{
	
	/**
	 * A fixed serialVersionUID lets streams written by this class be read back after compatible
	 * edits; changing the value makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4134285698048693004L;
	
	/**
	 * Read and written through getUniqueId and setUniqueId; no accessor uses the field's own name.
	 */
	private String ID;
	private int poiZoneId;
	private String roadName;

	private String language;
	private String countryCode;
	private int poiType;
	
	private double currentSpeed;
	private double currentAverageSpeed;
	private double currentRecommendedAverageSpeed;

	private double distanceToBegin;
	private double distanceToEnd;
	/**
	 * These display strings are stored apart from the numeric distanceToEnd, and nothing here
	 * recomputes them when that distance changes.
	 */
	private String distanceToEndDisplayed;
	private String distanceToEndUnitDisplayed;

	/**
	 * confirmationCount and lastConfirmation are set independently, so bumping the count does not
	 * touch the timestamp.
	 */
	private int confirmationCount;
	private long lastConfirmation;
	/**
	 * isMuted and isDefaultMuted are separate flags; setting one never changes the other.
	 */
	private boolean isMuted;
	private boolean isDefaultMuted;
	private int speedLimit;
	private int averageSpeedLimit;
	/**
	 * Holds the raw value given to setVoiceSpeedLimit; readers see it only after the cap in
	 * getVoiceSpeedLimit.
	 */
	private int voiceSpeedLimit;
	/**
	 * reminderBip and bipReminder (field below) are distinct fields with their own accessors;
	 * writing one leaves the other unchanged.
	 */
	private int reminderBip;

	private String speedUnit;
	private String distanceUnit;

	private int progress;
	private Location entryPoint;
	private Location exitPoint;
	private int overSpeedMode;

	private int priority;

	private Localisation entryPointLocalisation;
	private Localisation exitPointLocalisation;
	private boolean isAtEnd;
	private int remainingTimeInJam;

	/**
	 * Starts false and becomes true only through markAsClosedByTimeOut.
	 */
	private boolean isAlreadyClosedByTimeOut = false;

	private boolean forcedAnnounce = false;
	private int bipReminder;
	
	/**
	 * Leaves every field at its default; callers fill the alert through the setters.
	 */
	public AlertModelOld(){
	}

	@Override
	public String toString() {
		// Builds one line headed "AlertModel [" with each field as name=value, in declaration
		// order except that voiceSpeedLimit comes before averageSpeedLimit. isDefaultMuted is not
		// included, and it prints the raw voiceSpeedLimit rather than the capped getter value.
		// Null strings and points append as "null"; Location and Localisation values use their own
		// toString.
		StringBuilder builder = new StringBuilder();
		builder.append("AlertModel [ID=");
		builder.append(ID);
		builder.append(", poiZoneId=");
		builder.append(poiZoneId);
		builder.append(", roadName=");
		builder.append(roadName);
		builder.append(", language=");
		builder.append(language);
		builder.append(", countryCode=");
		builder.append(countryCode);
		builder.append(", poiType=");
		builder.append(poiType);
		builder.append(", currentSpeed=");
		builder.append(currentSpeed);
		builder.append(", currentAverageSpeed=");
		builder.append(currentAverageSpeed);
		builder.append(", currentRecommendedAverageSpeed=");
		builder.append(currentRecommendedAverageSpeed);
		builder.append(", distanceToBegin=");
		builder.append(distanceToBegin);
		builder.append(", distanceToEnd=");
		builder.append(distanceToEnd);
		builder.append(", distanceToEndDisplayed=");
		builder.append(distanceToEndDisplayed);
		builder.append(", distanceToEndUnitDisplayed=");
		builder.append(distanceToEndUnitDisplayed);
		builder.append(", confirmationCount=");
		builder.append(confirmationCount);
		builder.append(", lastConfirmation=");
		builder.append(lastConfirmation);
		builder.append(", isMuted=");
		builder.append(isMuted);
		builder.append(", speedLimit=");
		builder.append(speedLimit);
		builder.append(", voiceSpeedLimit=");
		builder.append(voiceSpeedLimit);
		builder.append(", averageSpeedLimit=");
		builder.append(averageSpeedLimit);
		builder.append(", reminderBip=");
		builder.append(reminderBip);
		builder.append(", speedUnit=");
		builder.append(speedUnit);
		builder.append(", distanceUnit=");
		builder.append(distanceUnit);
		builder.append(", progress=");
		builder.append(progress);
		builder.append(", entryPoint=");
		builder.append(entryPoint);
		builder.append(", exitPoint=");
		builder.append(exitPoint);
		builder.append(", overSpeedMode=");
		builder.append(overSpeedMode);
		builder.append(", priority=");
		builder.append(priority);
		builder.append(", entryPointLocalisation=");
		builder.append(entryPointLocalisation);
		builder.append(", exitPointLocalisation=");
		builder.append(exitPointLocalisation);
		builder.append(", isAtEnd=");
		builder.append(isAtEnd);
		builder.append(", remainingTimeInJam=");
		builder.append(remainingTimeInJam);
		builder.append(", isAlreadyClosedByTimeOut=");
		builder.append(isAlreadyClosedByTimeOut);
		builder.append(", forcedAnnounce=");
		builder.append(forcedAnnounce);
		builder.append(", bipReminder=");
		builder.append(bipReminder);
		builder.append("]");
		return builder.toString();
	}

	public String getUniqueId() {
		return ID;
	}

	public void setUniqueId(String uniqueId) {
		this.ID = uniqueId;
	}

	public int getPoiZoneId() {
		return poiZoneId;
	}

	public void setPoiZoneId(int poiZoneId) {
		this.poiZoneId = poiZoneId;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double currentSpeed) {
		this.currentSpeed = currentSpeed;
	}

	public double getCurrentAverageSpeed() {
		return currentAverageSpeed;
	}

	public void setCurrentAverageSpeed(double currentAverageSpeed) {
		this.currentAverageSpeed = currentAverageSpeed;
	}

	public void setCurrentRecommendedAverageSpeed(double currentRecommendedAverageSpeed) {
		this.currentRecommendedAverageSpeed = currentRecommendedAverageSpeed;
	}
	
	public double getCurrentRecommendedAverageSpeed() {
		return currentRecommendedAverageSpeed;
	}

	public double getDistanceToBegin() {
		return distanceToBegin;
	}

	public void setDistanceToBegin(double distanceToBegin) {
		this.distanceToBegin = distanceToBegin;
	}

	public double getDistanceToEnd() {
		return distanceToEnd;
	}

	public void setDistanceToEnd(double distanceToEnd) {
		this.distanceToEnd = distanceToEnd;
	}

	public String getDistanceToEndDisplayed() {
		return distanceToEndDisplayed;
	}

	public void setDistanceToEndDisplayed(String distanceToEndDisplayed) {
		this.distanceToEndDisplayed = distanceToEndDisplayed;
	}

	public String getDistanceToEndUnitDisplayed() {
		return distanceToEndUnitDisplayed;
	}

	public void setDistanceToEndUnitDisplayed(String distanceToEndUnitDisplayed) {
		this.distanceToEndUnitDisplayed = distanceToEndUnitDisplayed;
	}

	public int getConfirmationCount() {
		return confirmationCount;
	}

	public void setConfirmationCount(int confirmationCount) {
		this.confirmationCount = confirmationCount;
	}

	public long getLastConfirmation() {
		return lastConfirmation;
	}

	public void setLastConfirmation(long lastConfirmation) {
		this.lastConfirmation = lastConfirmation;
	}

	public boolean isMuted() {
		return isMuted;
	}
	
	public void setMuted(boolean isMuted) {
		this.isMuted = isMuted;
	}
	
	public boolean isDefaultMuted() {
		return isDefaultMuted;
	}
	
	public void setDefaultMuted(boolean isDefaultMuted) {
		this.isDefaultMuted = isDefaultMuted;
	}
	
	public int getSpeedLimit() {
		return speedLimit;
	}

	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}

	public int getVoiceSpeedLimit() {
		// Returns the smaller of the two limits. Voice 130 with speedLimit 110 gives 110; voice 90
		// with 110 gives 90; equal values return the voice limit. With speedLimit still at its
		// default 0, any positive voice limit reads as 0.
		return voiceSpeedLimit>speedLimit? speedLimit : voiceSpeedLimit;
	}

	public void setVoiceSpeedLimit(int voiceSpeedLimit) {
		this.voiceSpeedLimit = voiceSpeedLimit;
	}

	public int getAverageSpeedLimit() {
		return averageSpeedLimit;
	}

	public void setAverageSpeedLimit(int averageSpeedLimit) {
		this.averageSpeedLimit = averageSpeedLimit;
	}

	public int getReminderBip() {
		return reminderBip;
	}

	public void setReminderBip(int reminderBip) {
		this.reminderBip = reminderBip;
	}

	public String getSpeedUnit() {
		return speedUnit;
	}

	public void setSpeedUnit(String speedUnit) {
		this.speedUnit = speedUnit;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Location getEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(Location entryPoint) {
		this.entryPoint = entryPoint;
	}

	public Location getExitPoint() {
		return exitPoint;
	}

	public void setExitPoint(Location exitPoint) {
		this.exitPoint = exitPoint;
	}

	public int getOverSpeedMode() {
		return overSpeedMode;
	}

	public void setOverSpeedMode(int overSpeedMode) {
		this.overSpeedMode = overSpeedMode;
	}

	public void setPriority(int value) {
		this.priority = value;
	}
	
	public int getPriority() {
		return priority;
	}

	public Localisation getEntryPointLocalisation() {
		return entryPointLocalisation;
	}

	public void setEntryPointLocalisation(Localisation entryPointLocalisation) {
		this.entryPointLocalisation = entryPointLocalisation;
	}

	public Localisation getExitPointLocalisation() {
		return exitPointLocalisation;
	}

	public void setExitPointLocalisation(Localisation exitPointLocalisation) {
		this.exitPointLocalisation = exitPointLocalisation;
	}

	public boolean isAtEnd() {
		return isAtEnd;
	}

	public void setAtEnd(boolean isAtEnd) {
		this.isAtEnd = isAtEnd;
	}

	public int getRemainingTimeInJam() {
		return remainingTimeInJam;
	}

	public void setRemainingTimeInJam(int remainingTimeInJam) {
		this.remainingTimeInJam = remainingTimeInJam;
	}

	/**
	 * One-way: the flag stays true for the life of the object, and of any copy deserialized from
	 * it.
	 */
	public void markAsClosedByTimeOut() {
		this.isAlreadyClosedByTimeOut = true;
	}

	/**
	 * Reads the flag set by markAsClosedByTimeOut; the method name is spelled isAllReady.
	 */
	public boolean isAllReadyClosedByTimeOut() {
		return isAlreadyClosedByTimeOut;
	}

	public boolean isForcedAnnounce() {
		return forcedAnnounce;
	}

	public void setForcedAnnounce(boolean forcedAnnounce) {
		this.forcedAnnounce = forcedAnnounce;
	}

	public int getBipReminder() {
		return bipReminder;
	}

	public void setBipReminder(int bipReminder) {
		this.bipReminder = bipReminder;
	}
}
