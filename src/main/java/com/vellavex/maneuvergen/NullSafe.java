package com.vellavex.maneuvergen;

/**
 * Convenience class intended for null-safe equality comparisons.
 */
public final class NullSafe {
	
	/**
	 * Tests two objects for null-safe equality
	 * @param first One of the objects involved in the comparison
	 * @param second The other object involved in the comparison
	 * @return True if the objects are equal; false if they are not
	 */
	static public boolean safeEquals(final Object first, final Object second) {
		// Two nulls count as equal; otherwise first's own equals decides.
		return first == null ? second == null : first.equals(second);
	}

}
