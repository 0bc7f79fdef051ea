package com.vellavex.navlib;

/**
 * Initial configuration for the navigation engine, passed to NavBridge.init
 */
public final class NavConfig {
    
    /**
     * This field is null unless it is set through a constructor or setInitialVehicleUpdate. It is
     * read as-is at init.
     */
    public VehicleUpdate initialUpdate = null;
    /**
     * All begin flags default to false, so the no-argument constructor starts inactive and not
     * north-up or overhead.
     */
    public boolean beginActive = false;
    public boolean beginNorthUp = false;
    public boolean beginOverhead = false;
    /**
     * The getter and setter names use "night mode", but the constructor parameter is autoDayNight.
     * It is the same flag.
     */
    public boolean autoNightMode = false;
    /**
     * This defaults to an empty string, not null. The six-argument constructor stores whatever it
     * is given, including null.
     */
    public String cursorPath = "";
    
    public NavConfig() {}
    
    /**
     * @param initialVehichleUpdate - Initial vehicle update
     */
    public NavConfig(VehicleUpdate initialVehichleUpdate) {
        this.initialUpdate = initialVehichleUpdate;
    }
    
    /**
     * @param initialVehichleUpdate - Initial vehicle update
     * @param beginActive - Whether to start the map in Active mode
     * @param beginNorthUp - Whether to start in north up view
     * @param beginOverhead - Whether to start in overhead view
     * @param autoDayNight - Whether to automatically switch between day & night mode
     * @param cursorPath - File path where cursor images can be found
     */
    public NavConfig(VehicleUpdate initialVehichleUpdate, 
                            boolean beginActive, 
                            boolean beginNorthUp, 
                            boolean beginOverhead, 
                            boolean autoDayNight, 
                            String cursorPath) {
        this.initialUpdate = initialVehichleUpdate;
        this.beginActive = beginActive;
        this.beginNorthUp = beginNorthUp;
        this.beginOverhead = beginOverhead;
        // The autoDayNight parameter is stored in the autoNightMode field.
        this.autoNightMode = autoDayNight;
        this.cursorPath = cursorPath;
    }
    
    /**
     * @param initialUpdate Initial vehicle update
     */
    public final void setInitialVehicleUpdate(VehicleUpdate initialUpdate) {
        this.initialUpdate = initialUpdate;
    }        
    
    /**
     * @param beginActive Whether to start the map in Active mode
     */
    public final void setBeginActive(boolean beginActive) {
        this.beginActive = beginActive;
    }
    
    /**
     * @param beginNorthUp Whether to start in north up view
     */
    public final void setBeginNorthUp(boolean beginNorthUp) {
        this.beginNorthUp = beginNorthUp;
    }
    
    /**
     * @param beginOverhead Whether to start in overhead view
     */
    public final void setBeginOverhead(boolean beginOverhead) {
        this.beginOverhead = beginOverhead;
    }
    
    /**
     * @param autoDayNight Whether to automatically switch between day & night mode
     */
    public final void setAutoNightMode(boolean autoDayNight) {
        this.autoNightMode = autoDayNight;
    }
    
    /**
     * @param cursorPath File path where cursor images can be found
     */
    public final void setCursorPath(String cursorPath) {
        this.cursorPath = cursorPath;
    }
    
    public final VehicleUpdate getInitialVehicleUpdate() {
        return initialUpdate;
    }
    
    /**
     * This reports only the configured value. Later calls to NavBridge.setNavigationCameraActive
     * do not change it.
     */
    public final boolean willBeginActive() {
        return beginActive;
    }
    
    public final boolean willBeginNorthUp() {
        return beginNorthUp;
    }
    
    public final boolean willBeginOverhead() {
        return beginOverhead;
    }
    
    public final boolean autoNightModeEnabled() {
        return autoNightMode;
    }
    
}
