/*
 * Holds the directories, guidance server address, onboard TTS provider, licence strings and TTS
 * switch that the app sets before configuring the GuidanceApi. Every field starts null or false,
 * and this class only stores and returns the values, with no checks or conversion.
 */
package com.vellavex.guidance;

import java.io.File;

/** The configuration the app hands to GuidanceApi.configure: directories, server and licences. */
public class SearchResultAdapter {
    private File applicationDir;
    private File dataDir;
    private File logDir;
    private File configDir;
    private File resourceDir;
    private String guidanceHost;
    /**
     * The port is kept as text, exactly as it was set.
     */
    private String guidancePort;
    private String ttsOnboardProvider;
    /**
     * Licence keys are plain strings here; nothing in this class masks them.
     */
    private String ispeechLicense;
    private String rmeLicense;
    /**
     * Starts false, and disableTts is the only method here that changes it; nothing here sets it
     * back, so once disabled the object stays disabled.
     */
    private boolean ttsDisabled;

    public File getApplicationDir() { return applicationDir; }
    public void setApplicationDir(File dir) { applicationDir = dir; }
    public File getDataDir() { return dataDir; }
    public void setDataDir(File dir) { dataDir = dir; }
    public File getLogDir() { return logDir; }
    public void setLogDir(File dir) { logDir = dir; }
    public File getConfigDir() { return configDir; }
    public void setConfigDir(File dir) { configDir = dir; }
    public File getResourceDir() { return resourceDir; }
    public String getGuidanceHost() { return guidanceHost; }
    public void setGuidanceHost(String host) { guidanceHost = host; }
    public String getGuidancePort() { return guidancePort; }
    public void setGuidancePort(String port) { guidancePort = port; }
    public String getTtsOnboardProvider() { return ttsOnboardProvider; }
    public void setTtsOnboardProvider(String provider) { ttsOnboardProvider = provider; }
    public String getIspeechLicense() { return ispeechLicense; }
    public void setIspeechLicense(String license) { ispeechLicense = license; }
    public String getRmeLicense() { return rmeLicense; }
    public void setRmeLicense(String license) { rmeLicense = license; }
    public boolean isTtsDisabled() { return ttsDisabled; }
    /** turns the spoken prompts off */
    public void disableTts() { ttsDisabled = true; }
}
