package com.fenlerix.android.app;

/**
 * The location sources the track chooser offers: "GPS", the device itself, and named simulated
 * tracks replayed along their coordinates.
 */
public final class CoordinateStore {

    /**
     * "GPS" has no coordinates; names() lists the entries in this order.
     */
    private final NamedCoordinates[] entries = {
            new NamedCoordinates("GPS"),
            NamedCoordinates.fromPairs("Simulation",
                    "2.29452,48.85826 2.29774,48.85602 2.30098,48.85381 2.30415,48.85158 2.30135,48.84962 2.29820,48.85180"),
    };

    public final String[] names() {
        final String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].getName();
        }
        return names;
    }

    /**
     * Returns the entry with the given name, or null if there is none.
     */
    public final NamedCoordinates lookup(final String name) {
        for (final NamedCoordinates entry : entries) {
            // Exact, case-sensitive match; the first one wins, and a null name finds nothing.
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
