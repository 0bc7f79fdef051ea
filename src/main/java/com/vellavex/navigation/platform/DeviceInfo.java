package com.vellavex.navigation.platform;

/**
 * Provides access to OS-specific information about the current device.
 */
public abstract class DeviceInfo {
    /**
     * Every field stays null until a subclass constructor calls its setter, so each getter can
     * return null.
     */
    private String phoneNumber = null;
    private String carrier = null;
    private String deviceId = null;
    private String subscriberId = null;
    private String phoneType = null;
    private String networkType = null;
    private String networkCountryIso = null;
    private String networkOperatorName = null;
    private String model = null;
    private String device = null;
    private String release = null;
    private String display = null;
    private String brand = null;
    /**
     * Set but never read here; there is no getter for it.
     */
    private boolean softwareVersionUnknown = false;

    /**
     * screen width
     * TODO Is this something we query from the OS?
     */
    protected int width = 480;
    
    /**
     * screen height
     * TODO Is this something we query from the OS?
     */
    protected int height = 800;
    
    /**
     * screen horizontal density (dpi)
     * TODO Is this something we query from the OS?
     */
    protected int xDpi = 254;
    
    /**
     * screen vertical density (dpi)
     * TODO Is this something we query from the OS?
     */
    protected int yDpi = 254;

    /**
     * Only subclasses construct this; each fills in the fields through the protected final
     * setters.
     */
    protected DeviceInfo() {}

    /**
     * @deprecated use {@link #getDeviceName()}, {@link #getModel()}
     */
    @Deprecated
    public abstract String getDescription();

    /**
     *  @return the integrated screen width in pixels
     */
    public final int getWidth() { return width; }
    
    /**
     *  @return the integrated screen height in pixels
     */
    public final int getHeight() { return height; }
    
    /**
     * Setters are protected and final so only the platform subclass writes these values and cannot
     * redefine how they are stored.
     */
    protected final void setPhoneNumber(String phoneNumber) {this.phoneNumber = phoneNumber;}
    public final String getPhoneNumber() {return phoneNumber;}
    
    protected final void setCarrier(String carrier) {this.carrier = carrier;}
    public final String getCarrier() {return carrier;}
    
    protected final void setDeviceId(String deviceId) {this.deviceId = deviceId;}
    public final String getDeviceId() {return deviceId;}

    /** get the unique ID of this Android install */
    public abstract String getAndroidId();
    
    protected final void setSubscriberId(String subscriberId) {this.subscriberId = subscriberId;}
    public final String getSubscriberId() {return subscriberId;}
    
    protected final void setPhoneType(String phoneType) {this.phoneType = phoneType;}
    public final String getPhoneType() {return phoneType;}
    
    protected final void setNetworkType(String networkType) {this.networkType = networkType;}
    public final String getNetworkType() {return networkType;}
    
    protected final void setNetworkCountryIso(String networkCountryIso) {this.networkCountryIso = networkCountryIso;}
    public final String getNetworkCountryIso() {return networkCountryIso;}
    
    protected final void setNetworkOperatorName(String networkOperatorName) {this.networkOperatorName = networkOperatorName;}
    public final String getNetworkOperatorName() {return networkOperatorName;}
    
    protected final void setModel(String model) {this.model = model;}
    /**
     * @return the model, such as "Nexus One"
     */
    public final String getModel() {return model;}

	/**
	 * No setter exists for device, so this always returns null unless a subclass changes it some
	 * other way.
	 */
	public final String getDevice() {return device;}

    protected final void setRelease(String release) {this.release = release;}
    public final String getRelease() {return release;}
    
    protected final void setDisplay(String display) {this.display = display;}
    public final String getDisplay() {return display;}
    
    /**
     * Brand has no getter here; it is stored only.
     */
    protected final void setBrand(String brand) {this.brand = brand;}
    
    protected final void setSoftwareVersionUnknown(boolean softwareVersionUnknown) {this.softwareVersionUnknown = softwareVersionUnknown;}

    /**
     * @return the name of the device
     */
    public abstract String getDeviceName();
}
