/*
 * Keeps one shared registry that maps a name and namespace pair to an ElementProvider for
 * extension elements and, in a separate map, to a MessagesProvider for IQ children. Registration
 * and lookup synchronize on the instance. A second registration for the same pair replaces the
 * first.
 */
package com.evriza.capptain;

import java.util.HashMap;
import java.util.Map;

/**
 * Which provider parses which extension element, and which parses which IQ child, by name and
 * namespace.
 */
public final class ExtensionRegistry {
	private static final ExtensionRegistry instance = new ExtensionRegistry();
	private final Map<String, ElementProvider> extensionProviders = new HashMap<String, ElementProvider>();
	private final Map<String, MessagesProvider> iqProviders = new HashMap<String, MessagesProvider>();

	public static ExtensionRegistry getInstance() {
		return instance;
	}

	public synchronized void addExtensionProvider(String name, String namespace, ElementProvider provider) {
		// The key joins name and namespace with a space; for example, channel plus
		// urn:evriza:ermin:0 gives "channel urn:evriza:ermin:0". Lookups build the key the same
		// way.
		extensionProviders.put(name + " " + namespace, provider);
	}

	public synchronized void addIqProvider(String name, String namespace, MessagesProvider provider) {
		iqProviders.put(name + " " + namespace, provider);
	}

	synchronized ElementProvider getExtensionProvider(String name, String namespace) {
		// Returns null when nothing is registered for the pair.
		return extensionProviders.get(name + " " + namespace);
	}

	synchronized MessagesProvider getIqProvider(String name, String namespace) {
		return iqProviders.get(name + " " + namespace);
	}
}
