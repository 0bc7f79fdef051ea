package com.vellavex.maplib;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * Launch-time configuration packet for the map engine (native peer).
 * <p>
 * Supplies map-engine initialization parameters to the native map engine.
 * </p>
 * 
 */
public final class LaunchState
 {

	/**
	 * Bit values for defined item numbers (i.e. which members are valid)
	 */
	private static final int MASK_UPIX = 0, 
	MASK_LONLAT = 1,
	MASK_PERSPECTIVE = 2,
	MASK_YAW = 3,
	MASK_ZOOM = 4;
	
	
	//launch state data only valid if appropriate bit is set in itemMask
	//if bit is set, value can be fetched with corresponding getter.
	int focusUPixX = 0, 
	    focusUPixY = 0;
	    
	/**
	 * Launch focus values. Each is read only when its bit in itemMask is set, so a zero here can
	 * mean either "unset" or an explicit zero.
	 */
	float focusLon = 0.f,
	      focusLat = 0.f,
	      perspectiveRatio = 0.f,
	      yawDegrees = 0.f;
	
	/**
	 * itemMask holds one bit per MASK_* index, e.g. lon/lat plus zoom gives (1<<1)|(1<<4) = 0x12.
	 */
	int zoomLevel = 0, 
		itemMask = 0;
	
	
	//
	// General parameters
	//

	HybridMode hybridMode;

	//mapindex endpoint
	DDSConfig tileConfig;
	
	//DDS Product Configs
	DDSConfig trafficConfig;
	/**
	 * Each product config may be null when left unset by the no-argument constructor.
	 */
	DDSConfig satelliteConfig;
	DDSConfig satelliteHybridConfig;
	DDSConfig staticAlertConfig;
	DDSConfig dynamicAlertConfig;
	DDSConfig poiConfig;
	DDSConfig webServicesConfig;
	
	//convert map to array of strings: k0,v0,k1,v1,...
	public static String[] mapToKVArray(Map<? extends Object,? extends Object> map){
		String[] result;
		if (map!=null) {
			
			// Two slots per entry, so the array is filled exactly with no trailing nulls.
			result = new String[2 * map.size()];
			int counter = 0;
			for (Map.Entry<? extends Object,? extends Object> e : map.entrySet()) {
				result[counter++] = (String)e.getKey();
				result[counter++] = (String)e.getValue();
			}
		} else {
			result = new String [0];
		}
		return result;
	}
	
    // predefined configuration properties passed to mobile engine
	String[] mapProperties;
    /**
     * Both property arrays use the k0,v0,k1,v1 layout from mapToKVArray and are never null once
     * the full constructor has run.
     */
    String[] configProperties;
	
	/// Constructor with hybrid mode, DDS product configs and properties
	public LaunchState(HybridMode _hybridMode,
					   DDSConfig _tileConfig,
			           DDSConfig _trafficConfig,
			           DDSConfig _satelliteConfig,
			           DDSConfig _satelliteHybridConfig,
			           DDSConfig _staticAlertConfig,
			           DDSConfig _dynamicAlertConfig,
			           DDSConfig _poiConfig,
			           DDSConfig _webServicesConfig,
			           Properties _mapProperties,
			           Map<String, String> _configProperties) {
		

		// Configs are stored by reference, so later edits to a DDSConfig are visible here.
		hybridMode = _hybridMode;
		tileConfig = _tileConfig;
		trafficConfig = _trafficConfig;
		satelliteConfig = _satelliteConfig;
		satelliteHybridConfig = _satelliteHybridConfig;
		staticAlertConfig = _staticAlertConfig;
		dynamicAlertConfig = _dynamicAlertConfig;
		poiConfig = _poiConfig;
		webServicesConfig = _webServicesConfig;
		
		// Properties is a Map<Object,Object>, so any non-String entry fails here with
		// ClassCastException.
		mapProperties = mapToKVArray(_mapProperties);
		configProperties = mapToKVArray(_configProperties);
		
		// This check runs after all fields are assigned and only when assertions are enabled, so a
		// null hybrid mode otherwise passes silently.
		assert(_hybridMode!=null);
		
	}
	
	/**
	 * Leaves every config, hybridMode and both property arrays null and the mask empty.
	 */
	public LaunchState() { }

	/// Overriders for launch params
	public final void  setFocusLonLat(final float lon, final float lat) {
		focusLon = lon;	focusLat = lat;
		// Each setter stores the value and then marks it valid. Getters alone cannot tell an unset
		// value from zero, so callers check the matching has*() first.
		itemMask |= (1 << MASK_LONLAT);
	}
	public final void setFocusUPix(final int upixX, final int upixY) {
		focusUPixX = upixX; focusUPixY = upixY;
		itemMask |= (1 << MASK_UPIX);
	}
	public final void setPerspectiveRatio(final float perspectiveRatio) {
		this.perspectiveRatio = perspectiveRatio;
		itemMask |= (1 << MASK_PERSPECTIVE);
	}
	public final void setYawDegrees(final float yawDegrees) {
		this.yawDegrees = yawDegrees;
		itemMask |= (1 << MASK_YAW);
	}
	public final void setZoomLevel(final int zoomLevel) {
		this.zoomLevel = zoomLevel;
		itemMask |= (1 << MASK_ZOOM);
	}
	
	/// Accessors for launch params
	public final int getFocusUPixX() { return focusUPixX; } 
	public final int getFocusUPixY() { return focusUPixY; } 
	public final float getFocusLongitude() { return focusLon; }
	public final float getFocusLatitude()  { return focusLat; }
	public final float getPerspectiveRatio() { return perspectiveRatio; }
	public final float getYawDegrees() { return yawDegrees; }
	public final int getZoomLevel() { return zoomLevel; }
	/**
	 * These tests must use the same MASK_* index as the setter that sets the bit.
	 */
	public final boolean hasUPix() { return (itemMask & (1 << MASK_UPIX))!=0; }
	public final boolean hasLonLat() { return (itemMask & (1 << MASK_LONLAT))!=0; }
	public final boolean hasZoomLevel() { return (itemMask & (1 << MASK_ZOOM))!=0; }
	public final boolean hasPerspectiveRatio() { return (itemMask & (1 << MASK_PERSPECTIVE))!=0; }
	public final boolean hasYaw() { return (itemMask & (1 << MASK_YAW))!=0; }

	/**
	 * Connection and style settings for one data product sent to the native engine.
	 */
	public static class DDSConfig {
		
		/**
		 * Style indices used for style overrides.
		 */
		public static final int STYLE_RASTER            = 0;
		
		public static final int STYLE_VECTOR            = 1;
		
		public static final int STYLE_BULK              = 2;
		
		public static final int STYLE_BULK_RASTER       = 3;
		
		public static final int STYLE_BULK_VECTOR       = 4;
		
		public static final int STYLE_PREFETCH          = 5;
		
		public static final int STYLE_PREFETCH_RASTER   = 6;
		
		public static final int STYLE_PREFETCH_VECTOR   = 7;
		
		/** Number of defined styles */
		public static final int STYLE_COUNT				= 8; // Number of defined styles
		
		/**
		 * useG4 is set to true only by this constructor; the empty constructor leaves it false.
		 */
		public DDSConfig(String server, String port, String style, String user,
				String password) {
			this.server = server;
			this.port = port;
			this.style = style;
			this.user = user;
			this.password = password;
			this.useG4 = true;
		}

		public DDSConfig() {
		}
		
		public String server;
	    public String port;
	    public String style;
	    public String user;
	    public String password;
	    public boolean useG4;
	    /**
	     * Style-specific style alias overrides (indexed by STYLE_* constants).
	     * null entries correspond to no override.
	     */
	    public String[] styleOverrides = new String[8];
	    
	    /**
	     * Onboard tiles directory.
	     */
	    public String onboardDirectory;
	    
	    /**
	     * Set style-specific override.
	     * 
	     * @param style  one of the STYLE_* constants
	     * @param value  style name 
	     */
	    public void setStyleOverride( int style, String value ) { 
	    	// A style outside 0..7 throws ArrayIndexOutOfBoundsException. A null value clears the
	    	// override.
	    	styleOverrides[style] = value;
	    }

		@Override
		public String toString() {
			return "DDSConfig[" + server + "," + port + "," + style + "," + user + ","
					+ password + "," + useG4+ "," + Arrays.toString(styleOverrides) + "]";
		}
	}

 }
