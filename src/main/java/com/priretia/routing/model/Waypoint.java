package com.priretia.routing.model;

/**
 * A navigation waypoint.
 *
 * <p>Encapsulates a geographic location (latitude/longitude in 1e-5 degrees)
 * together with display names and search metadata.
 *
 * <h3>Coordinate units</h3>
 * Latitude and longitude are each stored as {@code int} in 1e-5 degree units
 * (divide by {@link #LONGITUDE_PRECISION} to get decimal degrees).
 */
public final class Waypoint {

    // ── Coordinates ───────────────────────────────────────────────────────────

    /** Latitude in 1e-5 degree units. */
    public int latitudeRaw;

    /** Longitude in 1e-5 degree units. */
    public int longitudeRaw;

    // ── Identification ────────────────────────────────────────────────────────

    /** Zone ID; -1 if unset. */
    public int zoneId = -1;

    /** Waypoint mode. */
    public int mode = 0;

    // ── Display fields ────────────────────────────────────────────────────────

    /** Display name. */
    public String name = "";

    /** Street. */
    public String street = "";

    /** City. */
    public String city = "";

    /** Country code. */
    public String countryCode = "";

    /** Title shown first by {@link #toString()}. */
    public String title = "";

    /** Postal code; nullable. */
    public String postcode = null;

    /** Region; nullable. */
    public String region = null;

    /** Extra display line; nullable. */
    public String extra = null;

    /** District; nullable. */
    public String district = null;

    /** Tag; nullable. */
    public String tag = null;

    /** Note; nullable. */
    public String note = null;

    /** {@code true} if this waypoint is a POI. */
    public boolean isPoi = false;

    /** {@code true} if this waypoint is an address. */
    public boolean isAddress = false;

    /** Category; nullable. */
    public String category = null;

    /** Free-text description. Defaults to empty string. */
    public String description = "";

    /** Level. -1 = unused. */
    public int level = -1;

    /** Variant. -1 = unused. */
    public int variant = -1;

    // ── Match quality flags ───────────────────────────────────────────────────

    /** Reliability flag. */
    public boolean reliable;

    /** Lock flag. */
    public boolean locked;

    /** Confirmation flag. */
    public boolean confirmed;

    /** Fuzzy-match flag. */
    public boolean fuzzy;

    /** Verification flag. */
    public boolean verified;

    // ── Search metadata ───────────────────────────────────────────────────────

    /** Sort position. */
    public int sortOrder;

    /** Hit count. */
    public int hitCount;

    // ── Navigation metadata ───────────────────────────────────────────────────

    /** Precision; defaults to 4. */
    public int precision = 4;

    /** Priority; -1 if unused. */
    public int priority = -1;

    /** Weight; -1 if unused. */
    public int weight = -1;

    /** Code string; nullable. */
    public String code = null;

    /** Minimum zoom level; -1 if unspecified. */
    public int minZoom = -1;

    /** Maximum zoom level; -1 if unspecified. */
    public int maxZoom = -1;

    /** Alternative display name; nullable. */
    public String altName = null;

    // ── Constructors ──────────────────────────────────────────────────────────

    /** Creates an empty waypoint with all defaults. */
    public Waypoint() { }

    /**
     * Creates a waypoint from a longitude/latitude pair and a display name.
     * The country code is set to {@code "XX"}.
     *
     * @param longitude decimal degrees
     * @param latitude  decimal degrees
     * @param name      display name
     */
    public Waypoint(double longitude, double latitude, String name) {
        // The cast truncates toward zero. Example: 13.404954 degrees becomes 1340495 raw units.
        this.longitudeRaw = (int)(longitude * LONGITUDE_PRECISION);
        this.latitudeRaw  = (int)(latitude  * LONGITUDE_PRECISION);
        // Every waypoint built from coordinates gets country code XX, whatever the location.
        this.countryCode = "XX";
        this.name         = name;
    }

    /**
     * Copy constructor. Copies a subset of the fields (shallow).
     *
     * @param other waypoint to copy
     */
    public Waypoint(Waypoint other) {
        // Only some fields are copied. zoneId, region, postcode, altName, confirmed, fuzzy,
        // verified, sortOrder, hitCount, precision, priority and weight keep their defaults.
        // Because of that a copy is often not equal to its source.
        this.name        = other.name;
        this.street      = other.street;
        this.city        = other.city;
        this.countryCode = other.countryCode;
        this.title       = other.title;
        this.latitudeRaw = other.latitudeRaw;
        this.longitudeRaw = other.longitudeRaw;
        this.mode        = other.mode;
        this.reliable    = other.reliable;
        this.extra       = other.extra;
        this.district    = other.district;
        this.code        = other.code;
        this.tag         = other.tag;
        this.note        = other.note;
        this.isPoi       = other.isPoi;
        this.isAddress   = other.isAddress;
        this.category    = other.category;
        this.description = other.description;
        this.maxZoom     = other.maxZoom;
        this.minZoom     = other.minZoom;
        this.locked      = other.locked;
        this.level       = other.level;
        this.variant     = other.variant;
    }

    // ── Equality ──────────────────────────────────────────────────────────────

    @Override
    public final int hashCode() {
        // Every field takes part, so changing any field, such as sortOrder or hitCount, changes
        // the hash. A waypoint must not be mutated while it sits in a hash set or map.
        final int p = 31;
        int h = p + (isPoi ? 1231 : 1237);
        h = p * h + (isAddress ? 1231 : 1237);
        h = p * h + mode;
        h = p * h + (city == null ? 0 : city.hashCode());
        h = p * h + (countryCode == null ? 0 : countryCode.hashCode());
        h = p * h + (region   == null ? 0 : region.hashCode());
        h = p * h + (reliable ? 1231 : 1237);
        h = p * h + (locked   ? 1231 : 1237);
        h = p * h + zoneId;
        h = p * h + (confirmed ? 1231 : 1237);
        h = p * h + priority;
        h = p * h + (district == null ? 0 : district.hashCode());
        h = p * h + minZoom;
        h = p * h + variant;
        h = p * h + (category == null ? 0 : category.hashCode());
        h = p * h + (fuzzy ? 1231 : 1237);
        h = p * h + weight;
        h = p * h + (verified ? 1231 : 1237);
        h = p * h + (note   == null ? 0 : note.hashCode());
        h = p * h + (title  == null ? 0 : title.hashCode());
        h = p * h + (code   == null ? 0 : code.hashCode());
        h = p * h + (altName == null ? 0 : altName.hashCode());
        h = p * h + (extra  == null ? 0 : extra.hashCode());
        h = p * h + (postcode == null ? 0 : postcode.hashCode());
        h = p * h + sortOrder;
        h = p * h + hitCount;
        h = p * h + (name   == null ? 0 : name.hashCode());
        h = p * h + level;
        h = p * h + (description == null ? 0 : description.hashCode());
        h = p * h + (tag    == null ? 0 : tag.hashCode());
        h = p * h + maxZoom;
        h = p * h + precision;
        h = p * h + latitudeRaw;
        h = p * h + longitudeRaw;
        h = p * h + (street == null ? 0 : street.hashCode());
        return h;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Exact class comparison; Waypoint is final, so no subclass can ever be equal.
        if (getClass() != obj.getClass()) return false;
        Waypoint o = (Waypoint) obj;
        if (isPoi != o.isPoi) return false;
        if (isAddress != o.isAddress) return false;
        if (mode != o.mode) return false;
        // Null strings are equal only to null. An empty string is a real value, so an empty string
        // and null are different.
        if (city == null) { if (o.city != null) return false; } else if (!city.equals(o.city)) return false;
        if (countryCode == null) { if (o.countryCode != null) return false; } else if (!countryCode.equals(o.countryCode)) return false;
        if (region == null) { if (o.region != null) return false; } else if (!region.equals(o.region)) return false;
        if (reliable != o.reliable) return false;
        if (locked != o.locked) return false;
        if (zoneId != o.zoneId) return false;
        if (confirmed != o.confirmed) return false;
        if (priority != o.priority) return false;
        if (district == null) { if (o.district != null) return false; } else if (!district.equals(o.district)) return false;
        if (minZoom != o.minZoom) return false;
        if (variant != o.variant) return false;
        if (category == null) { if (o.category != null) return false; } else if (!category.equals(o.category)) return false;
        if (fuzzy != o.fuzzy) return false;
        if (weight != o.weight) return false;
        if (verified != o.verified) return false;
        if (note == null) { if (o.note != null) return false; } else if (!note.equals(o.note)) return false;
        if (title == null) { if (o.title != null) return false; } else if (!title.equals(o.title)) return false;
        if (code == null) { if (o.code != null) return false; } else if (!code.equals(o.code)) return false;
        if (altName == null) { if (o.altName != null) return false; } else if (!altName.equals(o.altName)) return false;
        if (extra == null) { if (o.extra != null) return false; } else if (!extra.equals(o.extra)) return false;
        if (postcode == null) { if (o.postcode != null) return false; } else if (!postcode.equals(o.postcode)) return false;
        if (sortOrder != o.sortOrder) return false;
        if (hitCount != o.hitCount) return false;
        if (name == null) { if (o.name != null) return false; } else if (!name.equals(o.name)) return false;
        if (level != o.level) return false;
        if (description == null) { if (o.description != null) return false; } else if (!description.equals(o.description)) return false;
        if (tag == null) { if (o.tag != null) return false; } else if (!tag.equals(o.tag)) return false;
        if (maxZoom != o.maxZoom) return false;
        if (precision != o.precision) return false;
        if (latitudeRaw != o.latitudeRaw) return false;
        if (longitudeRaw != o.longitudeRaw) return false;
        if (street == null) { if (o.street != null) return false; } else if (!street.equals(o.street)) return false;
        return true;
    }

    // ── Display ───────────────────────────────────────────────────────────────

    /**
     * Returns a multi-line display string: title, name, street + city and
     * extra, each on its own line when non-empty.
     *
     * @return multi-line string for UI display
     */
    @Override
    public final String toString() {
        // The same four lines as in the string below; each one ends with a newline, so the result
        // is either empty or ends in a newline.
        StringBuffer sb = new StringBuffer();
        if (title != null && !"".equals(title)) {
            sb.append(title).append("\n");
        }
        if (name != null && !"".equals(name)) {
            sb.append(name).append("\n");
        }
        if (street != null && !"".equals(street)) {
            // city is printed only when street is non-empty. A null city then prints as the text
            // null.
            sb.append(street).append(" ").append(city).append("\n");
        }
        // extra is trimmed only for the emptiness check; when it is printed, the text is kept
        // untrimmed.
        if (extra != null && !"".equals(extra.trim())) {
            sb.append(extra).append("\n");
        }
        return sb.toString();
    }

    // ── Convenience accessors ─────────────────────────────────────────────────

    /** Longitude in decimal degrees. */
    public final double longitude() {
        // Example: 1340495 / 100000 = 13.40495 degrees.
        return longitudeRaw / (double) LONGITUDE_PRECISION;
    }

    /** Latitude in decimal degrees. */
    public final double latitude() {
        return latitudeRaw / (double) LONGITUDE_PRECISION;
    }

    /** Coordinate fixed-point scale: divide {@link #latitudeRaw} / {@link #longitudeRaw} by this to get decimal degrees. */
    public static final int LONGITUDE_PRECISION = 100_000;

}
