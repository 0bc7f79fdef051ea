package com.vellavex.maplib.util;

/**
  * Item backed by a native object and registered with a {@link MapItemBridge} by type and name.
  */
public abstract class MapItem {
  public static final int TYPE_RESOURCE_BITMAP = 0;
  public static final int TYPE_RESOURCE_FONT = 1;
  public static final int TYPE_ANNOTATION_PIN = 2;
  public static final int TYPE_ANNOTATION_ICON = 3;
  public static final int TYPE_ANNOTATION_POPUP = 4;
  public static final int TYPE_ANNOTATION_SHAPE_CIRCLE = 5;
  public static final int TYPE_ANNOTATION_SHAPE_POLYGON = 6;
  public static final int TYPE_ANNOTATION_SHAPE_POLYLINE = 7;
  public static final int TYPE_COUNT = 8;

  protected int mapItemType;
  protected int ptr;
  protected String name;
  protected MapItemBridge owningBridge;
  private Object customData;

  protected MapItem(MapItemBridge owningBridge, int mapItemType, String name) {
    // Subclasses assign the native pointer after this constructor returns.
    this.ptr = 0;
    this.mapItemType = mapItemType;
    this.name = name;
    this.owningBridge = owningBridge;
    // Registration happens in the constructor, so every item is tracked from creation; a null
    // bridge throws here.
    owningBridge.addMapItem(this);
  }

  public final MapItemBridge getOwningBridge() {
    return this.owningBridge;
  }

  public final int getType() {
    return this.mapItemType;
  }

  public final void setName(String name) {
    // The bridge swaps the name entry before the field changes; a detached item just takes the new
    // name.
    if (this.owningBridge != null)
      this.owningBridge.renameMapItem(this, this.name, name);
    this.name = name;
  }

  public final String getName() {
    return this.name;
  }

  /**
    * Set the associated object for this instance for general runtime usage in the application.
    *
    * @param customData an object with any filled data.
    */
  public final void setCustomData(Object customData) { this.customData = customData; }

  /** Retrieve the object stored in the call to {@code setCustomData}. */
  public final Object getCustomData() { return this.customData; }

  protected void dispose() {
    // The pointer is cleared so later calls see zero rather than a released native object.
    this.ptr = 0;
    if (this.owningBridge != null)
      this.owningBridge.removeMapItem(this);
  }

  public int getCPtr() {
    return ptr;
  }

  public abstract void kill();
}
