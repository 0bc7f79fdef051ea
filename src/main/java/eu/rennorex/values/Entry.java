package eu.rennorex.values;

/**
 * Entry to be added to the ValueStore, having a name, a format, and a default value.
 */
public final class Entry {

	/**
	 * Its value starts at the default value and returns to it on reset().
	 */
	private String name;
	private String format;
	private Object defaultValue;
	private Object value;		
	
	public Entry(String name, String format, Object defaultValue) {
		this.name = name;
		this.format = format;
		this.defaultValue = defaultValue;
		this.reset();
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getFormat() {
		return format;
	}
	
	/**
	 * Any object is accepted; it must fit the format, or String.format fails when the store
	 * formats values.
	 */
	public final void setValue(Object value) {
		this.value = value;
	}
	
	public final Object getValue() {
		return value;
	}
	
	public final void reset() {
		this.value = this.defaultValue;
	}

}
