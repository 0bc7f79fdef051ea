/*
 * Wraps one native map engine instance, identified by the int handle that nativeConstruct returns
 * and passed as the first argument to every native call. The required order is: construct, then
 * preInit, then init with a GEBridge and a LaunchState. The view, appearance and layer setters do
 * not call native code directly. Each wraps its call in a Runnable and posts it with
 * geOwner.queueEvent, so it runs later on whatever thread that queue serves. The getters call
 * native code at once on the caller's thread. The jniOn* methods take engine notifications and
 * pass them unchanged to the MapListener given at construction.
 */
package com.vellavex.maplib;

public final class MapBridge {
	/**
	 * Static reference to the most recently constructed bridge; each constructor call overwrites
	 * it.
	 */
	private static MapBridge self = null;
    /**
     * Native handle from nativeConstruct; it is 0 until the constructor assigns it, and each
     * native method receives it as cptr.
     */
    int ptr = 0;
    /**
     * Becomes true only after nativeEngineInit returns; if that call throws, the flag stays false.
     */
    private boolean initialized = false;
    
    /**
     * Supplies queueEvent, which every deferred setter uses to post its native call.
     */
    private GEViewSurface geOwner;
    private MapListener delegate;

    /// Native construction
    public MapBridge(MapListener listener, GEViewSurface owner) {
    	// The handle is obtained first so that every later call, including preInit, has a valid
    	// ptr to pass.
    	ptr = nativeConstruct();
    	geOwner = owner;
    	delegate = listener;
    	self = this;
    }
    
    // -----------------------------------------------------------------------------------
    // Core level functions and accessors
    // -----------------------------------------------------------------------------------
    
     public final int getCPtr() { return ptr; };
     
     public final GEViewSurface getGEOwner() { return geOwner; };
     
    
	/**
     * Bring up preliminary pieces (must be called)
     */
	public final void preInit(final int appRType, final int appMinLodLevel, final int mapVer,
			final String cachePath, final String assetPath) 
	{
		// The native method is static, so the handle is passed explicitly rather than read from
		// this object.
		nativePreInit(ptr,appRType,appMinLodLevel,mapVer, cachePath, assetPath);
	 }
	
	/**
	 * Actually start up the engine
	 */
	public final void init(final GEBridge gemh, final LaunchState state) {
		// Passes both native handles and the LaunchState object itself, so the native side reads
		// the launch fields and the DDS configs from the Java object during this call.
		nativeEngineInit(ptr,gemh.getCPtr(),state);
        initialized = true;
	 }


	/**
	 * Interrupt internal threads (for engineering).
	 */
    public final void debugThreadInterrupt() { nativeDebugThreadInterrupt(ptr); }

    /// Setup a breakpad dir [static, ok to call before engine is itself constructed]
    public static native void nativeSetUpBreakpad(final String dirPath);

    /** Add a font face to the font lookup list. */
    public final void addFontFace(final String uriString) {
        // uriString is captured by the anonymous Runnable, which is why it must be final; the font
        // is added only when the queued event runs.
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeAddFontFace(ptr, uriString);
            }
        });
    }
    
	// -----------------------------------------------------------------------------------
	// Mid-level convenience functions (basically setView*() for specific things)
	// -----------------------------------------------------------------------------------
    
    /** Set night mode. */
    public final void setNightMode(final boolean set) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetNightMode(ptr, set);
            }
        });
    }

    /**
     * Arguments are forwarded in this order: units, top, right, bottom.
     */
    public final void setMarginPixels(final int margUnits, final int margTop, final int margRight, final int margBottom) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetMarginPixels(ptr, margUnits,margTop,margRight,margBottom);
            }
        });
    }
    
    /** Set lon/lat/zoom level */
    final void setMapOrientation(final MapOrientation orient, final boolean animate) {
        // The Runnable holds a reference to orient, not a copy. Any change made to that
        // MapOrientation before the queued event runs is what the engine receives.
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetMapOrientation(ptr, orient, animate);
            }
        });
    }

    /** Step zoom level in or out */
    public final void zoomStep(final boolean zoomIn) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeZoomStep(ptr, zoomIn);
            }
        });
    }

    /** Toggle perspective view */
    public final void togglePerspective() {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeTogglePerspective(ptr);
            }
        });
    }

    /**
     * Both flags are forwarded as given; the same deferred pattern is used for the alert, POI and
     * satellite layers below.
     */
    public final void setTrafficEnabled(final boolean enabled, final boolean animate) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetTrafficEnabled(ptr, enabled, animate);
            }
        });
    }

       public final void setAlertEnabled(final boolean enabled, final boolean animate) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetAlertEnabled(ptr, enabled, animate);
            }
        });
    }

    public final void setPOIEnabled(final boolean enabled, final boolean animate) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetPOIEnabled(ptr, enabled, animate);
            }
        });
    }

    public final void setSatelliteEnabled(final boolean enabled, final boolean animate) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetSatelliteEnabled(ptr, enabled, animate);
            }
        });
    }

    public final void setDisplayRoadNames(final boolean labels) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetDisplayRoadNames(ptr, labels);
            }
        });
    }

	/**
	 * Unlike LaunchState.setPerspectiveRatio, which only records a launch value, this call changes
	 * the running engine through the event queue.
	 */
	public final void setPerspectiveRatio(final float ratio) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetPerspectiveRatio(ptr, ratio);
            }
        });
    }

	final void setCompassVisible(final boolean visible) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetCompassVisible(ptr, visible);
            }
        });
    }

    final void setCompassPositionRatios(final float normX, final float normY) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetCompassPositionRatios(ptr, normX, normY);
            }
        });
    }

    /** Activate/deactivate 'north up' orientation. */
    public final void setNorthUp(final boolean isNorthUp) {
        geOwner.queueEvent(new Runnable() {
            public void run() {
                nativeSetNorthUp(ptr, isNorthUp);
            }
        });
    }

    /** Get current map focal point */
    public final void getMapFocalPoint(final float[] fclPnt) {
        // This runs synchronously on the calling thread and fills the caller's array. Setters
        // still waiting in the queue are therefore not yet reflected in the result.
        nativeGetMapFocalPoint(ptr, fclPnt);
    }

    /** Get current map bounding box */
    public final void getMapBoundingBox(final float[] bounds) {
        nativeGetMapBoundingBox(ptr, bounds);
    }

	/** Get zoom level lower bound for spec bounds */
	public final int getZoomLevelForBoundingBox(final double minLon, final double minLat, final double maxLon, final double maxLat) {
		// Synchronous like the other getters; the bounds are passed in min/max longitude-latitude
		// order and the native result is returned unchanged.
		return nativeGetZoomLevelForBoundingBox(ptr, minLon, minLat, maxLon, maxLat);
	}

	// Notification calls from the native engine, forwarded to the listener
	public final void jniOnMapTap() {
		// Forwards to the listener given at construction with no null check, so a bridge built
		// with a null listener throws NullPointerException on any notification.
		delegate.onMapTap();
	}

	public final void jniOnMapTouch(final float lon, final float lat) {
		delegate.onMapTouch(lon, lat);
	}

	public final void jniOnMapTouchFinished() {
		delegate.onMapTouchFinished();
	}

	/**
	 * Both geographic and screen coordinates are passed through, so the listener can place UI at
	 * the press point without another lookup.
	 */
	public final void jniOnMapLongPress(final float lon, final float lat, final float screenX, final float screenY) {
		delegate.onMapLongPress(lon, lat, screenX, screenY);

	}

	public final void jniOnViewChange(final float lon, final float lat,
			final int zoom, final float yaw, final float pratio) {
		delegate.onViewChange(lon,lat,zoom,yaw,pratio);
	}

	public final void jniOnZoomLevelChange(int zoom, boolean smooth,
			boolean redraw) {
		delegate.onZoomLevelChange(zoom, smooth, redraw);
	}

	public final void jniOnOverheadPerspectiveChange(boolean overhead) {
		delegate.onOverheadPerspectiveChange(overhead);
	}

    // -----------------------------------------------------------------------------------
    // JNI Calls
    // -----------------------------------------------------------------------------------
	
    //General Methods
    private native void nativeEngineInit(int cptr, int gemh, LaunchState state);
    /**
     * The static natives take the handle as a parameter; nativeEngineInit is the only instance
     * native here.
     */
    private native static void nativePreInit(int cptr, int appRType, int appMinLodLevel, int mapVer, String cachePath, String assetPath);
    /**
     * The returned value becomes ptr, the handle used by every other native call.
     */
    private native static int nativeConstruct();
    private native static void nativeDebugThreadInterrupt(int cptr);
    
    //ViewPointAPI
    static native void nativeZoomStep(int cptr, boolean in);
    static native void nativeTogglePerspective(int cptr);
    static native void nativeSetMarginPixels(int cptr, int units, int t, int r, int b);
    static native void nativeSetMapOrientation(int cptr, MapOrientation mapViewport, boolean animate);
    private static native void nativeGetMapFocalPoint(int cptr, float [] out);
    private static native void nativeGetMapBoundingBox(int cptr, float[] out);
    private static native int nativeGetZoomLevelForBoundingBox(int cptr,
    		double minlon, double minlat, double maxlon, double maxlat);
    
    
    // AppearanceAPI
    static native void nativeSetDisplayRoadNames(int cptr, boolean displayRoadNames);
    static native void nativeSetNorthUp(int cptr, boolean northUp);
    static native void nativeSetPerspectiveRatio(int cptr, float perspectiveRatio);
    static native void nativeSetCompassVisible(int cptr, boolean isVisible);
    static native void nativeSetCompassPositionRatios(int cptr, float relativeX, float relativeY);
    static native void nativeSetNightMode(int cptr, boolean isOn);

    // LayerLayoutAPI
    static native void nativeSetTrafficEnabled(int cptr, boolean isOn, boolean instant);
    static native void nativeSetAlertEnabled(int cptr, boolean isOn, boolean instant);
    static native void nativeSetPOIEnabled(int cptr, boolean isOn, boolean instant);
    static native void nativeSetSatelliteEnabled(int cptr, boolean isOn, boolean instant);

    // GlyphAPI
    static native void nativeAddFontFace(int cptr, String faceUriString);

}
