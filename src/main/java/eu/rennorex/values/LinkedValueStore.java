/*
 * Keeps named entries with their format strings in insertion order. It writes them as one
 * semicolon-separated line, either of names or of formatted values.
 */
package eu.rennorex.values;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * LinkedValueStore is a ValueStore keeping its entries in insertion order.
 */
public final class LinkedValueStore implements ValueStore {

	private LinkedHashMap<String, Entry> entries;

	public LinkedValueStore() {
		entries = new LinkedHashMap<String, Entry>();
	}
	
	@Override
	public final void add(final String property, final String format, final Object value) {
		// Adding an existing name replaces its entry and takes the new value as default, but keeps
		// the original position.
		entries.put(property, new Entry(property, format, value));
	}
	
	@Override
	public final void resetAll() {
		for (String key : entries.keySet())
			entries.get(key).reset();
	}
	
	@Override
	public final void setValue(final String name, final Object value) {
		Entry entry = entries.get(name);
		// Unknown names are ignored.
		if (entry != null) entry.setValue(value);
	}
	
	@Override
	public final String serializeNames() {
		final StringBuilder list = new StringBuilder();
		final Iterator<String> iterator = entries.keySet().iterator();
		while (iterator.hasNext()) {
			final String key = iterator.next();
			list.append(entries.get(key).getName());
			if (iterator.hasNext()) list.append(";");
		}
		list.append("\n");
		return list.toString();
	}
	
	@Override
	public final String format() {
		final StringBuilder list = new StringBuilder();
		final Iterator<String> iterator = entries.keySet().iterator();
		while (iterator.hasNext()) {
			final String key = iterator.next();
			final Entry entry = entries.get(key);
			// Each value uses its own entry's format; entries %d with 5 and %s with on give
			// "5;on\n", and an empty store gives just "\n".
			list.append(String.format(entry.getFormat(), entry.getValue()));
			if (iterator.hasNext()) list.append(";");
		}
		list.append("\n");
		return list.toString();
	}
	
}
