package eu.rennorex.values;

/**
 * ValueStore is a Registry which allows setting, resetting, serializing the whole container.
 */
public interface ValueStore extends Registry {

	/**
	 * Reset entry values as defined in the initialization of Entry.
	 */
	void resetAll();

	/**
	 * Sets property <name> to <value>. Overwrites the current value.
	 */
	void setValue(final String name, final Object value);
	
	/**
	 * Returns the entry names separated by ';', ending with a newline.
	 */
	String serializeNames();
	
	/**
	 * Returns the formatted entry values separated by ';', ending with a newline.
	 */
	String format();
	
}
