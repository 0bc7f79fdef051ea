/*
 * Keeps one integer level per string key, replacing any earlier level, and answers lookups with
 * the caller's default for keys never set.
 */
package com.priretia.javax.microedition.util;

import java.util.Collection;
import java.util.Hashtable;

public final class LevelTable {

    protected Hashtable<String, Integer> levels = new Hashtable<String, Integer>();

    public final void setLevel(String key, int level) {
        levels.put(key, new Integer(level));
    }

    public final int getLevel(String key, int defaultLevel) {
        Integer level = levels.get(key);
        return (level != null) ? level.intValue() : defaultLevel;
    }

    /**
     * Returns the Hashtable's live key view, not a copy.
     */
    public final Collection<String> getKeys() {
        return levels.keySet();
    }
}
