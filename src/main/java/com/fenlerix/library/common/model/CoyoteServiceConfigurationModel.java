/*
 * Holds a mutable set of service settings: a saved position and country code, file-system paths,
 * device and SIM identifiers, network settings, partner and key strings, component version numbers
 * and drowsiness parameters. Each getter or setter touches exactly one field, so values can be set
 * in any order, and nothing is checked, derived or combined. String fields start as empty strings,
 * the version ints at 0, the three drowsiness ints at -1, and the network settings at null until
 * set.
 */
package com.fenlerix.library.common.model;

public class CoyoteServiceConfigurationModel {

    /**
     * Latitude and longitude start at 0.0 and are stored as given, with no range check.
     */
    private double mSavedLatitude;
    private double mSavedLongitude;
    /**
     * Every String field here starts as an empty string, so its getter returns "" rather than null
     * unless a setter has stored null.
     */
    private String mSavedCountryCode = "";
    private String mDocumentPath = "";
    private String mDatabasePath = "";
    private String mProfilePath = "";
    private String mMapPath = "";
    private String mSpeedLimitPath = "";
    private String mDeviceId = "";
    private String mDeviceType = "";
    private String mICCID = "";
    private String mIMSI = "";
    /**
     * The only reference field with no initial value, so getNetworkSettings returns null until
     * setNetworkSettings has been called.
     */
    private INetworkSettingsModel mNetworkSettings;
    private String mSettingsPath = "";
    /**
     * Starts at 0 and is stored as given by its setter, with no check on sign or size.
     */
    private int mNbMinutesForConnectionNone;
    /**
     * A full-update path and an incremental-update path are kept apart, each with its own getter
     * and setter.
     */
    private String mSLFullUpdatePath = "";
    private String mSLIncrementalUpdatePath = "";
    private String mSoftwareVersion = "";
    private String mPartnerId = "";
    private String mWebServiceKey = "";
    private String mDrowsinessPath = "";
    /**
     * The eight component version numbers are plain ints that start at 0 and are set one at a
     * time, with no link between them.
     */
    private int mApplicationVersion = 0;
    private int mUsbUpdaterVersion = 0;
    private int mLauncherVersion = 0;
    private int mOsVersion = 0;
    private int mBootLoaderVersion = 0;
    private int mFlashVersion = 0;
    private int mSdVersion = 0;
    private int mRomVersion = 0;
    /**
     * The drowsiness values start at -1 instead of 0, so a read before any setter has run returns
     * -1, not 0.
     */
    private int mDrowsinessMaxDrivingTime = -1;
    private int mDrowsinessIcWeighting = -1;
    private int mDrowsinessHrWeighting = -1;

    public void setSavedLatitude(double pSavedLatitude) {
        this.mSavedLatitude = pSavedLatitude;
    }

    public double getSavedLatitude() {
        return this.mSavedLatitude;
    }

    public void setSavedLongitude(double pSavedLongitude) {
        this.mSavedLongitude = pSavedLongitude;
    }

    public double getSavedLongitude() {
        return this.mSavedLongitude;
    }

    /**
     * Stored as given, with no check on format or length.
     */
    public void setSavedCountryCode(String pSavedCountryCode) {
        this.mSavedCountryCode = pSavedCountryCode;
    }

    public String getSavedCountryCode() {
        return this.mSavedCountryCode;
    }

    public void setDocumentPath(String pDocumentPath) {
        this.mDocumentPath = pDocumentPath;
    }

    public String getDocumentPath() {
        return this.mDocumentPath;
    }

    public void setSpeedLimitPath(String pSpeedLimitPath) {
        this.mSpeedLimitPath = pSpeedLimitPath;
    }

    public String getSpeedLimitPath() {
        return this.mSpeedLimitPath;
    }

    public void setMapPath(String pMapPath) {
        this.mMapPath = pMapPath;
    }

    public String getMapPath() {
        return this.mMapPath;
    }

    public void setDatabasePath(String pDatabasePath) {
        this.mDatabasePath = pDatabasePath;
    }

    public String getDatabasePath() {
        return this.mDatabasePath;
    }

    public void setProfilePath(String pProfilePath) {
        this.mProfilePath = pProfilePath;

    }

    public String getProfilePath() {
        return this.mProfilePath;
    }

    public void setDeviceId(String pDeviceId) {
        this.mDeviceId = pDeviceId;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public void setDeviceType(String pDeviceType) {
        this.mDeviceType = pDeviceType;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public void setICCID(String pICCID) {
        this.mICCID = pICCID;
    }

    public String getICCID() {
        return this.mICCID;
    }

    public void setIMSI(String pIMSI) {
        this.mIMSI = pIMSI;
    }

    public String getIMSI() {
        return this.mIMSI;
    }

    /**
     * Stores the passed reference without copying it; INetworkSettingsModel's fields are final, so
     * that object's values cannot change after it is built.
     */
    public void setNetworkSettings(INetworkSettingsModel pNetworkSettings) {
        this.mNetworkSettings = pNetworkSettings;
    }

    public INetworkSettingsModel getNetworkSettings() {
        return this.mNetworkSettings;
    }

    public String getSettingsPath() {
        return this.mSettingsPath;
    }

    public void setSettingsPath(String pSettingsPath) {
        this.mSettingsPath = pSettingsPath;
    }

    /**
     * Takes the count as a plain int; 0 is also the value held before this is first called.
     */
    public void setNbMinutesForConnectionNone(int nbMinutesForConnectionNone) {
        this.mNbMinutesForConnectionNone = nbMinutesForConnectionNone;
    }

    public int getNbMinutesForConnectionNone() {
        return this.mNbMinutesForConnectionNone;
    }

    public String getSLFullUpdatePath() {
        return mSLFullUpdatePath;
    }

    public void setSLFullUpdatePath(String pPath) {
        mSLFullUpdatePath = pPath;
    }

    public String getSLIncrementalUpdatePath() {
        return mSLIncrementalUpdatePath;
    }

    public void setSLIncrementalUpdatePath(String pPath) {
        mSLIncrementalUpdatePath = pPath;
    }

    public String getSoftwareVersion() {
        return this.mSoftwareVersion;
    }

    public void setSoftwareVersion(String pVersion) {
        this.mSoftwareVersion = pVersion;
    }

    public String getPartnerId() {
        return this.mPartnerId;
    }

    public void setPartnerId(String pPartnerId) {
        this.mPartnerId = pPartnerId;
    }

    public String getWebServiceKey() {
        return this.mWebServiceKey;
    }

    public void setWebServiceKey(String pWebServiceKey) {
        this.mWebServiceKey = pWebServiceKey;
    }

    public String getDrowsinessPath() {
        return mDrowsinessPath;
    }

    public void setDrowsinessPath(String pPath) {
        mDrowsinessPath = pPath;
    }

    /**
     * Returns the value last passed to setApplicationVersion, or 0 if that setter has never been
     * called.
     */
    public int gemApplicationVersion() {
        return mApplicationVersion;
    }

    public void setApplicationVersion(int pVersion) {
        mApplicationVersion = pVersion;
    }

    public int getLauncherVersion() {
        return mLauncherVersion;
    }

    public void setLauncherVersion(int pVersion) {
        mLauncherVersion = pVersion;
    }

    public int getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(int pVersion) {
        mOsVersion = pVersion;
    }

    public int getBootLoaderVersion() {
        return mBootLoaderVersion;
    }

    public void setBootLoaderVersion(int pVersion) {
        mBootLoaderVersion = pVersion;
    }

    public int getFlashVersion() {
        return mFlashVersion;
    }

    public void setFlashVersion(int pVersion) {
        mFlashVersion = pVersion;
    }

    public int getSdVersion() {
        return mSdVersion;
    }

    public void setSdVersion(int pVersion) {
        mSdVersion = pVersion;
    }

    public int getRomVersion() {
        return mRomVersion;
    }

    public void setRomVersion(int pVersion) {
        mRomVersion = pVersion;
    }

    public int getUsbUpdaterVersion() {
        return mUsbUpdaterVersion;
    }

    public void setUsbUpdaterVersion(int pVersion) {
        mUsbUpdaterVersion = pVersion;
    }

    /**
     * Returns -1 until setDrowsinessMaxDrivingTime stores some other value.
     */
    public int getDrowsinessMaxDrivingTime() {
        return mDrowsinessMaxDrivingTime;
    }

    public void setDrowsinessMaxDrivingTime(int pValue) {
        mDrowsinessMaxDrivingTime = pValue;
    }

    public int getDrowsinessIcWeighting() {
        return mDrowsinessIcWeighting;
    }

    public void setDrowsinessIcWeighting(int pValue) {
        mDrowsinessIcWeighting = pValue;
    }

    public int getDrowsinessHrWeighting() {
        return mDrowsinessHrWeighting;
    }

    public void setDrowsinessHrWeighting(int pValue) {
        mDrowsinessHrWeighting = pValue;
    }
}
