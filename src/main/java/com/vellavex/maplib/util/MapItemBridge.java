/*
 * Keeps each map item in a per-type set and, when named, in a name map, so items can be looked up
 * by type or by name. The constructor builds the native bridge, then adopts any items that already
 * exist natively. MapItem's constructor registers through addMapItem, setName goes through
 * renameMapItem, and dispose goes through removeMapItem.
 */
package com.vellavex.maplib.util;

import com.vellavex.maplib.MapViewSurface;

import java.util.ArrayList;
import java.util.Collection;

/**
  * Tracks the map items of a map view by type and by name.
  */
public final class MapItemBridge {
  private int ptr = 0;
  private MapViewSurface mapView = null;
  private boolean initialized = false;
  private MapItemSet mapItems[];
  private NameMap names;

  public MapItemBridge(MapViewSurface mapView) {
    this.mapView = mapView;
    ptr = nativeConstruct(mapView.getMapBridge().getCPtr());
    // Indexed by mapItemType, so a type outside 0 to TYPE_COUNT - 1 throws in the lookup and kill
    // methods.
    mapItems = new MapItemSet[MapItem.TYPE_COUNT];
    names = new NameMap();
    for (int i = 0; i < MapItem.TYPE_COUNT; i++) {
      MapItemSet typeItems = new MapItemSet();
      MapItem loaded[] = nativeLoadExistingMapItems(ptr, i);
      if (loaded != null) {
        for (MapItem e : loaded) {
          if (e != null) {
            // Register items that already exist natively with this bridge.
            typeItems.add(e);
            e.owningBridge = this;
            if (e.name != null)
              names.put(e.name, e);
          }
        }
      }
      mapItems[i] = typeItems;
    }
  }

  public final int getCPtr() {
    return ptr;
  }

  public final Collection<MapItem> getActiveMapItems(int type) {
    // Returns a copy, so callers can't change the bridge's own set.
    return new ArrayList<MapItem>(mapItems[type]);
  }

  public final Collection<MapItem> getAllActiveMapItems() {
    Collection<MapItem> all = new ArrayList<MapItem>();
    for (MapItemSet itemSet : mapItems) {
      all.addAll(itemSet);
    }
    return all;
  }

  public final MapItem getNamedMapItem(String name) {
    return names.get(name);
  }

  public final void killActiveMapItems(int type) {
    // Iterates a copy because Bitmap and Font kill call dispose, which removes the item from this
    // set mid-loop.
    for (MapItem m : new ArrayList<MapItem>(mapItems[type])) {
      m.kill();
    }
  }

  public final void killAllActiveMapItems() {
    for (MapItem m : getAllActiveMapItems()) {
      m.kill();
    }
  }

  final void addMapItem(MapItem m) {
    // An item moving from another bridge is first removed there, so it is tracked by only one
    // bridge.
    if (m.owningBridge != null)
      m.owningBridge.removeMapItem(m);
    mapItems[m.mapItemType].add(m);
    m.owningBridge = this;
    // With a duplicate name, the later item replaces the earlier one in the name map, but both
    // stay in their type set.
    if (m.name != null)
      names.put(m.name, m);
  }

  final void removeMapItem(MapItem m) {
    mapItems[m.mapItemType].remove(m);
    m.owningBridge = null;
    // Removes the entry for this name only if it still points at this item.
    if (m.name != null && names.get(m.name) == m)
      names.remove(m.name);
  }

  /**
   * Called from setName before the item's name field changes.
   */
  final void renameMapItem(MapItem m, String oldName, String newName) {
    if (oldName != null)
      names.remove(oldName);
    if (newName != null)
      names.put(newName, m);
  }

  private static native int nativeConstruct(int mapViewPtr);
  private static native MapItem[] nativeLoadExistingMapItems(int bridgePtr, int type);
}
