package com.vellavex.maplib.util;

import java.util.HashMap;

/** Map of names and corresponding {@link MapItem}s. */
final class NameMap extends HashMap<String, MapItem> {
}
