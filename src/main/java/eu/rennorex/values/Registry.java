package eu.rennorex.values;

/**
 *	Registry is used to add entries to a container.
 */
public interface Registry {

	/**
	 * Adds entry named <property> with default value <value> and format <format>.
	 */
	void add(final String property, final String format, final Object value);
		
}
