/*
 * Stores snippets, spoken phrases and generic audio in the persistent store's "audio" area and
 * keeps an in-memory set of phrase keys so isPhraseCached need not touch storage. Phrase keys
 * start with "s." and generic keys with "a."; shutdown deletes every "a." entry and
 * deleteAllPhrases every "s." entry. The key set is filled by storePhrase and reloadPhraseKeys and
 * trimmed by flushPhrasesExcept, so phrases stored in an earlier session are not seen until
 * reloadPhraseKeys runs. Apart from startup and shutdown, public instance methods are synchronized
 * on the cache.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.platform.Platform;
import com.vellavex.navigation.platform.store.PersistentStore;
import com.priretia.javax.microedition.util.Log;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PhraseCache implements Component {
	private PersistentStore storage;
	/**
	 * Keys of phrase entries known to be stored; only "s." keys are added.
	 */
	private Set<String> cachedKeys;
	
	public PhraseCache() {
		cachedKeys = new HashSet<String>();
	}

	@Override
	public final void startup(IocContainer context) {
		storage = Platform.getApi(PersistentStore.class);
	}
	
	@Override
	public final void shutdown() {
		try {
			storage.deleteByPrefix("audio", "a.");
		} catch (IOException y) {
			Log.error(Log.AUDIOPLAYER, "could not delete onboard audios");
		}
	}
	

	/**
	 * The key is used as given, with no prefix added.
	 */
	public final synchronized void saveSnippet(byte[] chunk, String key) throws IOException {
		Log.debug(Log.AUDIO_STORE, "snippet - saving '" + key + "'");
		storage.write("audio", key, chunk);
	}
	
	public final synchronized boolean snippetExists(String key) {
		boolean exists = storage.exists("audio", key);
		
		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "snippet - exists? '" + key + "' --> " + exists);
		}
		
		return exists;
	}

	
	public final synchronized int loadGeneric(String key, byte[] dest) throws IOException {
		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "generic - load '" + key + "'");
		}
		
		return storage.readInto("audio", key, dest);
	}
	
	
	public final synchronized long getGenericSize(String key) throws IOException {
		long size = storage.size("audio", key);
		
		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "generic - size '" + key + "' --> " + size);
		}
		
		return size;
	}
	
	
	public final synchronized void deleteAllPhrases() throws IOException {
		Log.debug(Log.AUDIO_STORE, "phrase - delete all");
		
		// Storage is cleared first; if deleteByPrefix throws, the in-memory set is left unchanged.
		storage.deleteByPrefix("audio", "s.");
		cachedKeys.clear();
	}
	
	
	public final synchronized void reloadPhraseKeys() {
		Log.debug(Log.AUDIO_STORE, "phrase - update");
		
		cachedKeys.clear();
		
		final String[] keys = storage.list("audio");
		// A null listing is treated as empty.
		for (String k : keys != null ? keys : new String[0]) {
			if (k.startsWith("s.")) {
				cachedKeys.add(k);
			}
		}
		
		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "phrase - updated: " + cachedKeys);
		}
	}	
	
	
	public final synchronized void flushPhrasesExcept(Collection<String> keysKept) {
		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "phrase - flush except " + keysKept);
		}
		
		// Keys to delete are cachedKeys minus keysKept, and the set shrinks before any delete, so
		// a failed delete is logged but its key is still dropped. keysKept must hold keys as built
		// by phraseKey; example: cached {s.1a, s.2b} with kept [s.2b] deletes only s.1a.
		Set<String> flaggedForDeletion = new HashSet<String>(cachedKeys);
		flaggedForDeletion.removeAll(keysKept);
		cachedKeys.retainAll(keysKept);

		String[] toDelete = new String[flaggedForDeletion.size()];
		flaggedForDeletion.toArray(toDelete);
		
		for (int i = 0; i < toDelete.length; i++) {
			String k = toDelete[i];
			
			if (Log.debugEnabled(Log.AUDIO_STORE)) {
				Log.debug(Log.AUDIO_STORE, "   deleting '" + k + "'");
			}
			
			try {
				storage.delete("audio", k);
			} catch (IOException e) {
				Log.error(Log.AUDIO_STORE, "phrase - could not delete audio '" + k + "'", e);
			}
		}

		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "phrase - flushed, now: " + cachedKeys);
		}
	}
	
	
	public final synchronized boolean isPhraseCached(String phrase) {
		String key = phraseKey(phrase);
		boolean b = cachedKeys.contains(key);
	
		if (Log.AUDIO_STORE.debugEnabled()) {
			Log.debug(Log.AUDIO_STORE, "phrase - cached? '" + phrase + "' = '" + key + "' --> " + b);
		}

		return b;
	}

	
	public final synchronized void logDownloadedPhrases() {
		Log.debug(Log.AUDIO_STORE, "phrase - downloadedAnnouncements: " + cachedKeys);
	}
	
	
	public final synchronized void storePhrase(String item, byte[] sound, int soundLength) {
		String key = phraseKey(item);
		Log.debug(Log.AUDIO_STORE, "phrase - store '" + item + "' as " + key);

		try {
			// An empty array throws an unchecked RuntimeException that the catch below does not
			// handle; only soundLength bytes are written.
			if (sound.length <= 0) {
				throw new RuntimeException();
			}
			
			storage.write("audio", key, sound, soundLength);
			
			// The key joins the set only after the write succeeds.
			cachedKeys.add(key);
			Log.debug(Log.AUDIO_STORE, "phrase - stored, now: " + cachedKeys);
			
		} catch (IOException y) {
			Log.error(Log.AUDIO_STORE, "phrase - cannot store '" + key + "'", y);
		}
	}
	

	public final synchronized String storeGenericAudio(String fileName, byte[] bytes) throws IOException {
		// The key comes from the name's String hashCode, so two names with equal hashCodes map to
		// the same key.
		String key = "a." + Integer.toHexString(fileName.hashCode());
		storage.write("audio", key, bytes, bytes.length);
		return key;
	}
	
	
	/**
	 * Builds "s." plus the hex of computeHash, then appends ASCII letters from the phrase until
	 * the key reaches 25 characters, skipping all other characters. Example: "Go" hashes 2, then
	 * 2*17531+71 = 35133, then 35133*17531+111 = 615916734, giving "s.24b624beGo".
	 */
	public static String phraseKey(String item) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("s.");
		sb.append(Integer.toHexString(computeHash(item)));
		
		int length = item.length();
		for (int i = 0; i < length && sb.length() < 25; i++) {
			char c = item.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			}
		}

		return sb.toString();
	}
	
	
	/**
	 * Seeds with the length and folds in each char with multiplier 17531, wrapping on overflow as
	 * int arithmetic does; negative results give eight hex digits.
	 */
	private static int computeHash(String item) {
		int len = item.length();
		
		int hash = len;
		for (int i = 0; i < len; i++) {
			hash = (hash * 17531) + item.charAt(i);
		}
		
		return hash;
	}
}
