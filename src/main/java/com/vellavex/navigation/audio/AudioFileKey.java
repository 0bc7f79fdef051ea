/*
 * Value key pairing an audio file with its format, where equality and hashing use only the file,
 * so two keys for the same file with different formats are equal.
 */
package com.vellavex.navigation.audio;

import com.vellavex.navigation.platform.audio.AudioFormat;

import java.io.File;

public final class AudioFileKey {
	public final File file;
	public final AudioFormat format;

	
	public AudioFileKey(File file, AudioFormat format) {
		super();
		this.file = file;
		this.format = format;
	}

	/** {@inheritDoc}. */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The format is left out of the hash to stay consistent with equals; a null file gives 31
		// * 1 + 0 = 31.
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	/** {@inheritDoc}. */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		AudioFileKey other = (AudioFileKey) obj;
		
		// Two null files count as equal.
		if (file == null) {
			if (other.file != null) {
				return false;
			}
			
		} else if (!file.equals(other.file)) {
			return false;
		}
		
		return true;
	}
}
