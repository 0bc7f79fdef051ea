package com.vellavex.maplib.resource;

import com.vellavex.maplib.MapViewSurface;
import com.vellavex.maplib.util.MapItem;

/**
  * Font resource backed by a native object.
  * <p>
  * When this object is created, it is registered with the map item bridge of the creating
  * {@link MapViewSurface}.
  */
public class Font extends MapItem {
  /**
    * Creates a new font.  All other properties are zero.
    *
    * @param mapView map whose item bridge owns the font.
    * @param name the font name
    * @param size the font size
    * @see #Font(com.vellavex.maplib.MapViewSurface,java.lang.String,int,float,float,int,int,int)
    */
  public Font(MapViewSurface mapView, String name, int size) {
    this(mapView, name, size,
        0,
        0,
        0,
        0,
        0);
  }

  /**
  * Creates the font with the provided parameters.
  *
  * @param mapView map whose item bridge owns the font.
  * @param name the font name
  * @param size the font size
  * @param spaceX horizontal spacing value
  * @param spaceY vertical spacing value
  * @param doubleSampledCount value passed to the native construction
  * @param transparentBackground value passed to the native construction
  * @param flags value passed to the native construction
  */
  public Font(MapViewSurface mapView, String name, int size,
      float spaceX, float spaceY, int doubleSampledCount, int transparentBackground, int flags) {
    // Fonts are registered with no name, so they cannot be found through the bridge's name lookup.
    super(mapView.getMapItemBridge(), TYPE_RESOURCE_FONT, null);
    // Registration in the superclass sets owningBridge, which supplies the native bridge pointer.
    this.ptr = nativeConstruct(owningBridge.getCPtr(), name, size,
        spaceX, spaceY, doubleSampledCount, transparentBackground, flags);
  }

  @Override
  public void kill() {
    // Release the native font first, while ptr still holds its value.
    nativeKill(ptr);
    dispose();
  }

  private native int nativeConstruct(int mapBridgePtr, String name, int size,
      float spaceX, float spaceY, int doubleSampledCount, int transparentBackground, int flags);
  private static native void nativeKill(int ptr);
}
