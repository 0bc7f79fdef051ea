package com.vellavex.maplib.util;

import java.util.HashSet;

/** Set of {@link MapItem}s. */
final class MapItemSet extends HashSet<MapItem> {
}
