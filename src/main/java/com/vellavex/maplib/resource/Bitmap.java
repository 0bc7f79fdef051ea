package com.vellavex.maplib.resource;

import com.vellavex.maplib.MapViewSurface;
import com.vellavex.maplib.util.MapItem;

/**
  * Bitmap resource backed by a native object.
  * <p>
  * When this object is created, it is registered with the map item bridge of the creating
  * {@link MapViewSurface}.
  */
public class Bitmap extends MapItem {
  /**
    * Load a bitmap by its identifier.
    * @param mapView map whose item bridge owns the bitmap.
    * @param resourceLoaderId the identifier of the bitmap, also used as the item name.
    */
  public Bitmap(MapViewSurface mapView, String resourceLoaderId) {
    // The superclass constructor registers this item with the bridge before the native object
    // exists, so the item is briefly tracked with a zero pointer.
    super(mapView.getMapItemBridge(), TYPE_RESOURCE_BITMAP, resourceLoaderId);
    // owningBridge was set during registration, so it is the bridge of mapView here.
    this.ptr = nativeConstruct(owningBridge.getCPtr(), resourceLoaderId, 0);
  }

  /**
    * Load a bitmap by its identifier.
    * @param mapView map whose item bridge owns the bitmap.
    * @param resourceId the identifier of the bitmap, also used as the item name.
    * @param ms value passed to the native construction.
    */
  public Bitmap(MapViewSurface mapView, String resourceId, int ms) {
    super(mapView.getMapItemBridge(), TYPE_RESOURCE_BITMAP, resourceId);
    this.ptr = nativeConstruct(owningBridge.getCPtr(), resourceId, ms);
  }

  /**
    * Create a bitmap from data.
    * @param mapView map whose item bridge owns the bitmap.
    * @param resourceId the item name of the bitmap.
    * @param buffer the bitmap data.
    * @param ms value passed to the native construction.
    */
  public Bitmap(MapViewSurface mapView, String resourceId, byte buffer[], int ms) {
    super(mapView.getMapItemBridge(), TYPE_RESOURCE_BITMAP, resourceId);
    // The resource identifier is only the item name here; the native object is built from the
    // buffer alone.
    this.ptr = nativeConstructByte(owningBridge.getCPtr(), buffer, ms);
  }

  /**
    * Create a bitmap from data.
    * @param mapView map whose item bridge owns the bitmap.
    * @param resourceId the item name of the bitmap.
    * @param buffer the bitmap data.
    */
  public Bitmap(MapViewSurface mapView, String resourceId, byte buffer[]) {
    super(mapView.getMapItemBridge(), TYPE_RESOURCE_BITMAP, resourceId);
    // Uses zero for the value the four-argument form takes as ms.
    this.ptr = nativeConstructByte(owningBridge.getCPtr(), buffer, 0);
  }

  @Override
  public void kill() {
    // The native object is released before dispose clears the pointer and drops the item from its
    // bridge.
    nativeKill(ptr);
    dispose();
  }

  private native int nativeConstruct(int mapBridgePtr, String url, int ms);
  private native int nativeConstructByte(int mapBridgePtr, byte buffer[], int ms);
  private static native void nativeKill(int ptr);
}
