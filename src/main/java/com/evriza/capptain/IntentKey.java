package com.evriza.capptain;

import android.content.Intent;

/**
 * An intent as a set key: two intents are equal when filterEquals says so.
 */
final class IntentKey {
	private final Intent intent;

	IntentKey(Intent intent) {
		this.intent = intent;
	}

	@Override
	public boolean equals(Object o) {
		// filterEquals ignores extras, so intents that differ only in extras count as one key.
		return o instanceof IntentKey && intent.filterEquals(((IntentKey) o).intent);
	}

	@Override
	public int hashCode() {
		return intent.filterHashCode();
	}
}
