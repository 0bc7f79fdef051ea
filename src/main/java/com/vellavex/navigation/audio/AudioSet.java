/*
 * Snapshot of the active audio set read from the stored audio properties: id, language, state and
 * description. The constructor and reset both look up the active entry and copy its attributes.
 * When there is no active entry, or its element is named "f", language and state are cleared,
 * except that the constructor keeps the language it was given when no entry exists.
 */
package com.vellavex.navigation.audio;

import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.RouteIdParser;
import com.priretia.util.XmlElement;

public final class AudioSet {
	public int id;
	public String language;
	public String state;
	public String description;
	public XmlElement configElement;
	
	
	public AudioSet(String language) {
		this.configElement = loadActiveElement();
		this.language = null;
		this.id = -1;

		this.language = language;
		load();
		// load cleared the language because no entry exists, so the caller's value is restored;
		// reset has no such fallback.
		if (configElement == null) {
			this.language = language;
		}
		
		Log.info(Log.AUDIOPLAYER, "audioplayer language from midlet:" + language);
	}
	

	public final void reset() {
		Log.debug(Log.AUDIOPLAYER, "AudioSet.reset()");
		configElement = loadActiveElement();
		load();
	}
	
	
	private void load() {
		Log.debug(Log.AUDIOPLAYER, "init: " + configElement);
		if (configElement != null) {
			language = configElement.getAttribute("language");
			Log.info(Log.AUDIOPLAYER, "audioplayer language from XML:" + language);
			
			description = configElement.getAttribute("d");
			Log.debug(Log.AUDIOPLAYER, "audio set description " + description);

			try {
				// An id that fails to parse becomes -1.
				id = RouteIdParser.parseRouteId(configElement);
			} catch(NumberFormatException y) {
				id = -1;
			}
			Log.debug(Log.AUDIOPLAYER, "audio set id " + id);
			
			state = configElement.name;
			Log.info(Log.AUDIOPLAYER, "active audio: " + configElement);

			// An element named "f" is treated as no set: all four fields are cleared.
			if ("f".equals(state)) {
				language = null;
				state = null;
				id = -1;
				description = null;
			}
			
		} else {
			// id and description keep whatever values they held before.
			language = null;
			state = null;
		}
	}


	private static XmlElement loadActiveElement() {
		XmlElement root = AudioDownloadManager.loadProperties();
		XmlElement activeAudioService = null;
		
		if (root != null) {
			// The root's "active" attribute names the child to use; a missing child or id "-1"
			// means no active set.
			activeAudioService = root.findChild(root.getAttributeOrDefault("active", ""));
			if(activeAudioService == null || "-1".equals(activeAudioService.getAttribute("id"))) {
				activeAudioService = null;
			}
		}

		return activeAudioService;
	}
	

	@Override
	public final String toString() {
		return ("AudioSet[#" + id + ", " + description + ", " + language + "]");
	}


}
